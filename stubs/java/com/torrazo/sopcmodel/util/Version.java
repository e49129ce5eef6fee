// Stand-in for the platform's version value.
package com.torrazo.sopcmodel.util;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Version implements IVersion {
   private final int[] numbers;

   public Version(int... numbers) {
      this.numbers = numbers.clone();
   }

   public static String toString(IVersion version) {
      return version == null ? "" : version.getShortString();
   }

   public int[] getNumbers() {
      return numbers.clone();
   }

   public String getShortString() {
      return Arrays.stream(numbers).mapToObj(String::valueOf).collect(Collectors.joining("."));
   }

   @Override
   public String toString() {
      return getShortString();
   }
}
