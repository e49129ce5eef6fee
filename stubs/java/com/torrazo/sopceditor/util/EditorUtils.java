// Stand-in for the platform's editor helpers over the system model.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.basic.BasicParameter;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.io.File;

public class EditorUtils {
   public static final String SORT_INDEX = "sort_index";

   public static IModule getModule(Ensemble ensemble, String name) {
      for (IModule module : ensemble.getModules()) {
         if (module.getName() != null && module.getName().equals(name)) {
            return module;
         }
      }
      return null;
   }

   /** The descriptor of the element's parameter of that name; null for no element or no such parameter. */
   public static IParameterDescriptor getAttribute(IElement element, String name) {
      if (element == null) {
         return null;
      }
      for (IParameterDescriptor pd : element.getParameterDescriptors()) {
         if (pd.getName().equals(name)) {
            return pd;
         }
      }
      return null;
   }

   /**
    * The text as a value of the parameter's type, or null when it has no such form (the caller then
    * sets the text itself).
    */
   public static Object convertValue(Ensemble ensemble, IParameterDescriptor pd, String text) {
      try {
         return text == null ? null : BasicParameter.parse(pd.getType(), text);
      } catch (IllegalArgumentException e) {
         return null;
      }
   }

   public static Object getBonusData(Ensemble ensemble, IModule module, String key) {
      return ensemble.getBonusData(module, key);
   }

   public static void setBonusData(Ensemble ensemble, IModule module, String key, Object value) {
      ensemble.setBonusData(module, key, value);
   }

   /** Orders the module after the ones already in the system. */
   public static void setDefaultSortIndex(Ensemble ensemble, IModule module) {
      setBonusData(ensemble, module, SORT_INDEX, ensemble.getModules().indexOf(module));
   }

   /**
    * The system editor passes the library's paths on to the older system-builder processes it
    * starts; the launcher starts none of them.
    */
   public static void updateEnvironmentForLegacySopcBuilderProcesses(Conan library, File projectDir) {
   }
}
