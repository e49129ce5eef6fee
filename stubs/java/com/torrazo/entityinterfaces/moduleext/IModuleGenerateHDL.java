// Stand-in for the platform's HDL generator extension of a module.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;

public interface IModuleGenerateHDL {
   enum HDLLanguage {
      VERILOG, VHDL
   }

   void setDestinationPaths(File reportDir, File outputDir);

   void setGenerationLanguage(HDLLanguage language);

   void generateHDL(String outputName, IMessageLogger messageLogger, IQuartusSynthLink quartusSynthLink);
}
