// Stand-in for the platform's module interface: an element with ports and an HDL generator.
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.util.List;

public interface IModule extends IElement {
   List<IConnectionPoint> getConnectionPoints();

   /** The module's own HDL generator, or null. */
   IModuleGenerateHDL getGenerator();
}
