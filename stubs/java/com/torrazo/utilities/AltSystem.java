// Stand-in for the platform's process exit helper.
package com.torrazo.utilities;

public class AltSystem {
   private AltSystem() {
   }

   public static void exit(int code) {
      System.exit(code);
   }
}
