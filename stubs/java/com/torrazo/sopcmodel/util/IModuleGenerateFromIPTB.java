// Stand-in for the platform's generator extension that also writes the CAD tool's extra files.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.util.Collection;

public interface IModuleGenerateFromIPTB extends IModuleGenerateHDL {
   enum EIPTBFileType {
      SYMBOL, BLACKBOX, COMPONENT, REPORT
   }

   void setFilesToGenerate(Collection<EIPTBFileType> selectedFiles);

   void setQuartusProject(File project);

   void setQuartusRootdir(File rootDir);

   void setSimulationOutput(boolean genModel, HDLLanguage language);
}
