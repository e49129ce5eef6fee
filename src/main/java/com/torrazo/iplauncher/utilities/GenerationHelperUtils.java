/*
 * Generates a module's output files from MegaWizard settings, choosing one of two paths. A module
 * with the file-set extension gets a list of file-set types built from the properties flags,
 * always ending in QIP, which GenerateFileSetImpl turns into files before the variation file is
 * written. Any other module uses its HDL generator, or its IPTB extension set up from the same
 * flags when limit-files is on. After either path completes, AltSystem.exit(0) is called; only the
 * file-set path catches exceptions, logging them and calling AltSystem.exit(-1).
 */
package com.torrazo.iplauncher.utilities;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.iplauncher.generate.GenerateFileSetImpl;
import com.torrazo.iplauncher.generate.IGenerateFileSet;
import com.torrazo.sopceditor.app.megawizard.MegaWizardProperties;
import com.torrazo.sopceditor.app.megawizard.MegaWizardVariationFile;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;
import com.torrazo.utilities.AltSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Helper class encapsulating the logic to generate a module's output files.
 * 
 */
public class GenerationHelperUtils {

	/**
	 * Generates the module's output files from the MegaWizard settings, then ends the process with
	 * exit code 0, or -1 when the file-set generation failed.
	 */
	public static void generate (IModule module,
			MegaWizardProperties megaProperties, 
			IMessageLogger logger, IDeviceFamily deviceFamily
			)	 {
		
		
		
		// The module name is the output name passed to every generator call below.
		String name = module.getName();


		if (module.hasExtension(IModuleGenerateFileSets.class)) 
		{
			GenerateFileSetImpl fileSet = null;
			// Types go in the order of the flag checks, with QIP last: limit-files with sim
			// netlist and report set gives [SIMULATION, REPORT, QIP].
			List<IGenerateFileSet.FileSetType> listFStype = new Vector<IGenerateFileSet.FileSetType>();            
			try {
				// With limit-files off none of the optional types are requested, so the list ends
				// up holding only QIP.
				if (megaProperties.isLimitFiles()) {
					if (megaProperties.isSimNetlist()) {
						// Each null check builds the file set at most once, with the same three
						// arguments, however many flags are set.
						if (fileSet == null) {
							fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);
						}
						listFStype.add(IGenerateFileSet.FileSetType.SIMULATION);  
					}
					if (megaProperties.isSynthNetlist()) {
						if (fileSet == null) {
							fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);
						}
						listFStype.add(IGenerateFileSet.FileSetType.GREYBOX);
					}
					if (megaProperties.isBlackbox()) {
						if (fileSet == null) {
							fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);
						}
						listFStype.add(IGenerateFileSet.FileSetType.BLACK_BOX);    
					}
					if (megaProperties.isComponent()) {
						if (fileSet == null) {
							fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);
						}
						listFStype.add(IGenerateFileSet.FileSetType.COMPONENT_DECLERATION);	     
					}

					if (megaProperties.isReport()) {
						if (fileSet == null) {
							fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);
						}
						listFStype.add(IGenerateFileSet.FileSetType.REPORT);	    
					}
					// Symbol and CEF both map to the single SYMBOL type, which is added once even
					// when both flags are set.
					if (megaProperties.isSymbol() || megaProperties.isCef()) {
						if (fileSet == null) {
							fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);
						}
						listFStype.add(IGenerateFileSet.FileSetType.SYMBOL);
					}

				}
				// make sure we always add QIP
				if (fileSet == null) {
					// Reached with a null file set when limit-files is off or no optional flag was
					// set, so generateFileSet always has a target.
					fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);

				}
				listFStype.add(IGenerateFileSet.FileSetType.QIP);		    
				fileSet.generateFileSet(name, listFStype, logger);
				// now serialize the variation file
				File variationFile = new File(megaProperties.getVariantName());
				// Runs only if file-set generation threw nothing, and writes in the variant
				// language to the path given by the variant name.
				MegaWizardVariationFile.writeVariationFile(module, variationFile, megaProperties.getVariantLanguage(), logger);

			} catch (Exception e) {
				// Failures are reported through the logger and end the process with exit code -1,
				// the code of a failed Tcl command.
				IMessage message =  Messages.createError(e.getMessage());
				logger.receiveMessage(message);
				e.printStackTrace();
				AltSystem.exit(-1);
			}
		} else {
			// Fetched up front because it serves both the no-IPTB case and the IPTB case with
			// limit-files off.
			IModuleGenerateHDL generator = module.getGenerator();

			// does the generator support files only generation
			if (module.hasExtension(IModuleGenerateFromIPTB.class)) {
				IModuleGenerateFromIPTB iptbGenerator = module.getExtension(IModuleGenerateFromIPTB.class);
				// The IPTB generator is set up and used only when limit-files is on; otherwise the
				// plain generator produces its full output.
				if (megaProperties.isLimitFiles()) {
					ArrayList<IModuleGenerateFromIPTB.EIPTBFileType> list = new ArrayList<IModuleGenerateFromIPTB.EIPTBFileType>();

					if (megaProperties.isSimNetlist()) {
						// Simulation output is switched on in the variant language; when the flag
						// is clear this setter is not called at all.
						iptbGenerator.setSimulationOutput(true, megaProperties.getVariantLanguage());
					} 

					// Greybox is enabled only when the module also has the IPTB2 extension;
					// without it the synth-netlist flag has no effect here.
					if (megaProperties.isSynthNetlist() && module.hasExtension(IModuleGenerateFromIPTB2.class)) {
						IModuleGenerateFromIPTB2 iptbGenerator2 = module.getExtension(IModuleGenerateFromIPTB2.class);
						iptbGenerator2.enableGreybox(true);
					}

					if (megaProperties.isSymbol() || megaProperties.isCef()) {
						list.add(IModuleGenerateFromIPTB.EIPTBFileType.SYMBOL);
					} 

					if (megaProperties.isBlackbox()) {
						list.add(IModuleGenerateFromIPTB.EIPTBFileType.BLACKBOX);
					}

					if (megaProperties.isComponent()) {
						list.add(IModuleGenerateFromIPTB.EIPTBFileType.COMPONENT);
					}

					if (megaProperties.isReport())  {
						list.add(IModuleGenerateFromIPTB.EIPTBFileType.REPORT);
					} 

					// With only sim or synth flags set the list stays empty, and
					// setFilesToGenerate is not called.
					if (list.size() > 0) {
						iptbGenerator.setFilesToGenerate(list);
					}

					iptbGenerator.generateHDL(name, logger, null);
				} else {
					generator.generateHDL(name, logger, null);
				}

			} else {
				generator.generateHDL(name, logger, null);
			}
		}
		// Requested after either branch finishes without an exception escaping.
		AltSystem.exit(0);
	}



}
