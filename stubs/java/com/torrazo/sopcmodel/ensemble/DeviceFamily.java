// Stand-in for the platform's device family list (two sample families and UNKNOWN).
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.Locale;

public class DeviceFamily implements IDeviceFamily {
   private final EDeviceFamily family;

   private DeviceFamily(EDeviceFamily family) {
      this.family = family;
   }

   public static DeviceFamily getDeviceFamily(EDeviceFamily family) {
      return new DeviceFamily(family == null ? EDeviceFamily.UNKNOWN : family);
   }

   /** The family whose name or display name matches, ignoring case, spaces and '_'; null if none. */
   public static DeviceFamily getDeviceFamily(String name) {
      EDeviceFamily family = find(name);
      return family == null ? null : new DeviceFamily(family);
   }

   public static EDeviceFamily find(String name) {
      if (name == null) {
         return null;
      }
      String key = normalize(name);
      for (EDeviceFamily f : EDeviceFamily.values()) {
         if (normalize(f.name()).equals(key)) {
            return f;
         }
      }
      return null;
   }

   private static String normalize(String name) {
      return name.replaceAll("[\\s_]", "").toUpperCase(Locale.ROOT);
   }

   public EDeviceFamily getDeviceFamily() {
      return family;
   }

   /** "Sample A" for SAMPLE_A. */
   public String getDisplayName() {
      String[] words = family.name().toLowerCase(Locale.ROOT).split("_");
      StringBuilder sb = new StringBuilder();
      for (String w : words) {
         sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
      }
      return sb.toString();
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof DeviceFamily && ((DeviceFamily) o).family == family;
   }

   @Override
   public int hashCode() {
      return family.hashCode();
   }

   @Override
   public String toString() {
      return getDisplayName();
   }
}
