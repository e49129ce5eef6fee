// Stand-in for the platform's extension of modules that generate file sets.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;
import java.util.List;

public interface IModuleGenerateFileSets {
   enum EFilesetPurpose {
      SYNTH_VERILOG, SYNTH_VHDL, SIM_VERILOG, SIM_VHDL
   }

   interface IFileSet {
      /** A name to show, or null for the file sets that have a purpose instead. */
      String getDisplayName();

      Collection<EFilesetPurpose> getPurpose();

      void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks);
   }

   List<IFileSet> getAvailableFilesets();
}
