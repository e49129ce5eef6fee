// Stand-in for the platform's localized string lookup for enum keys.
package com.torrazo.utilities;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringResource {
   private StringResource() {
   }

   public static String getResourceString(Enum<?> e) {
      Class<?> c = e.getDeclaringClass();
      try {
         ResourceBundle bundle = ResourceBundle.getBundle(c.getName(), java.util.Locale.getDefault(), c.getClassLoader());
         return bundle.getString(e.name());
      } catch (MissingResourceException x) {
         return e.name();
      }
   }
}
