// Stand-in for the wizard library's own variant of the CAD-tool generator extension.
package com.torrazo.megawizard2.utilities;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;

public interface IModuleGenerateFromIPTB {
   void setQuartusProject(File project);

   void setQuartusRootdir(File rootDir);

   void setSimulationOutput(boolean genModel, IModuleGenerateHDL.HDLLanguage language);
}
