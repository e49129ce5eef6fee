// Stand-in for the platform's module base: an element whose ports come from its values.
package com.torrazo.sopcmodel.basic;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.util.Collections;
import java.util.List;

public class BasicModule extends BasicElement implements IModule {

   public BasicModule(IElementClass elementClass, List<BasicParameter> parameters) {
      super(elementClass, parameters);
   }

   public List<IConnectionPoint> getConnectionPoints() {
      return Collections.emptyList();
   }

   public IModuleGenerateHDL getGenerator() {
      return null;
   }
}
