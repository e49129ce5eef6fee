// Stand-in for the platform's extension of modules that take a device family.
package com.torrazo.entityinterfaces.moduleext;

public interface ISetDeviceFamily {
   void setDeviceFamily(IDeviceFamily family);
}
