// Stand-in for the platform's file and resource helpers.
package com.torrazo.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class AltFile {
   private AltFile() {
   }

   public static String readFile(String path) {
      try {
         return Files.readString(Paths.get(path), StandardCharsets.UTF_8);
      } catch (IOException | RuntimeException e) {
         return null;
      }
   }

   public static String readResource(Class<?> c, String name) {
      try (InputStream in = c.getResourceAsStream(name)) {
         if (in == null) {
            return null;
         }
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException e) {
         return null;
      }
   }

   public static void writeFile(String path, String text) {
      try {
         Path p = Paths.get(path).toAbsolutePath();
         if (p.getParent() != null) {
            Files.createDirectories(p.getParent());
         }
         Files.writeString(p, text, StandardCharsets.UTF_8);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public static void copyFile(String src, String dst) {
      try {
         Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public static boolean isExistingFile(String path) {
      return path != null && !path.isEmpty() && Files.isRegularFile(Paths.get(path));
   }
}
