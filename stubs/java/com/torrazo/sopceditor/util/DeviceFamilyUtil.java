// Stand-in for the platform's device family look-ups.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceFamilyUtil {
   /** The family of a CAD-tool family name ("Sample A" or SAMPLE_A); UNKNOWN for null or no match. */
   public static IDeviceFamily.EDeviceFamily getQuartusDeviceFamily(String name) {
      IDeviceFamily.EDeviceFamily family = DeviceFamily.find(name);
      return family == null ? IDeviceFamily.EDeviceFamily.UNKNOWN : family;
   }

   /** Every known family; the stand-in's tool installation holds all of them. */
   public static Collection<IDeviceFamily> getInstalledDeviceFamilies(File dir) {
      List<IDeviceFamily> families = new ArrayList<IDeviceFamily>();
      for (IDeviceFamily.EDeviceFamily f : IDeviceFamily.EDeviceFamily.values()) {
         if (f != IDeviceFamily.EDeviceFamily.UNKNOWN) {
            families.add(DeviceFamily.getDeviceFamily(f));
         }
      }
      return families;
   }
}
