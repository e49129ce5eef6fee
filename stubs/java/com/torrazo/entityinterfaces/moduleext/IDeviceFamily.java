// Stand-in for the platform's device family interface.
package com.torrazo.entityinterfaces.moduleext;

public interface IDeviceFamily {
   enum EDeviceFamily {
      UNKNOWN, SAMPLE_A, SAMPLE_B
   }

   EDeviceFamily getDeviceFamily();

   String getDisplayName();
}
