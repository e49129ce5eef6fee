/*
 * Writes a module's current parameter values as a Tcl script, one set_parameter_value line per
 * parameter descriptor, through MegaWizardVariationFile.writeDataFile.
 */
package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class MegaWizardTCLFile {

   public static void writeTclFile(final IModule module, final File file,
      final IMessageLogger logger) {
      final Collection<IParameterDescriptor> collection = module.getParameterDescriptors();
      // A module with no descriptors writes no file at all.
      if ((collection == null) || (collection.size() <= 0)) {
         return;
      }
      final StringBuffer szBuffer = new StringBuffer(2 * 1024);
      for (final IParameterDescriptor param : collection) {
         // Parameter WIDTH with value 8 gives set_parameter_value "WIDTH" "8" followed by the NL
         // separator.
         szBuffer.append("set_parameter_value \"" + param.getName() + "\" \""
            + module.getValueString(param.getName()) + "\"" + MegaWizardVariationFile.NL);
      }
      try {
         MegaWizardVariationFile.writeDataFile(szBuffer.toString(), file);
      } catch (final IOException e) {
         // A write failure is logged as an error and not rethrown, so callers get no failure
         // signal.
         logger.receiveMessage(Messages.createError("Failed to create file: " + file.getPath()));
         e.printStackTrace();
      }
   }
}
