/*
 * Generates the output files for one IP variation. It writes the variation file, runs synthesis
 * generation through GenerationManager unless the IP is deferred, generates every fileset that has
 * a display name, and then handles each requested FileSetType with its own private method. The
 * symbol, legacy simulation and grey-box steps all work the same way: they copy the variation file
 * into a "<outputName>_debug" work directory, write a Tcl script, run quartus_sh to build a
 * project, run quartus_map (and quartus_eda for grey box), and move the result into the variant
 * directory. All steps read the module, device family, properties and language that are fixed at
 * construction.
 */
package com.torrazo.iplauncher.generate;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.IFileSet;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.genman.GenerationManager;
import com.torrazo.genman.GenerationManager.Options;
import com.torrazo.iplauncher.utilities.RunQuartusCommandHelperUtils;
import com.torrazo.sopceditor.app.megawizard.MegaWizardProperties;
import com.torrazo.sopceditor.app.megawizard.MegaWizardVariationFile;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.utilities.AltFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * GenerateFileSetImpl performs the generation of IP.
 */
public class GenerateFileSetImpl implements IGenerateFileSet
{

   /**
    * Module being generated; its IModuleGenerateFileSets extension supplies every fileset, and its
    * element class name names the donated outputs and filters the .hex files.
    */
   private IModule module;
   /**
    * Only its display name is used: as the FAMILY assignment in the simgen and grey-box Tcl
    * scripts, and in the simgen debug message.
    */
   private IDeviceFamily deviceFamily;
   /**
    * Source of the variant path, output directory, language, debug flag, Quartus root and project
    * file for every generation step.
    */
   private MegaWizardProperties megaProperties;
   /**
    * Language read once from megaProperties; the legacy simgen setup and all addProjectFile calls
    * use this copy.
    */
   private HDLLanguage hdllanguage;
   //global control variable
   private static boolean firstInstance = true;

   /**
    * Constructor
    * @param megaProperties - variation file properties
    * @param deviceFamily - The set dev family.
    * @param module - The system module being generated
    */
   public GenerateFileSetImpl(MegaWizardProperties megaProperties, IDeviceFamily deviceFamily, IModule module)
   {
      this.module = module;
      this.deviceFamily = deviceFamily;
      this.megaProperties = megaProperties;
      // Later calls on megaProperties are not reflected here, while other methods call
      // getVariantLanguage again each time.
      this.hdllanguage = megaProperties.getVariantLanguage();
   }


   /**
    * Generate files in the output dir
    *
    * @param outputName - The output name
    * @param listFStype - The list of files to generate
    * @param logger - The message log to leverage when logging.
    * @throws Exception
    */
   public void generateFileSet(String outputName, List<FileSetType> listFStype, IMessageLogger logger) throws Exception
   {
      // Any language whose toString is not "VERILOG" (case ignored) is reported as VHDL in this
      // message.
      Message info = Message.create(EMessageID.GenerationRelated);
      info.setLevel(EMessageLevel.Info);
      info.setProblemDescription(megaProperties.getVariantRoot() + ": Variation language : " + ((megaProperties.getVariantLanguage().toString().equalsIgnoreCase("VERILOG")) ? "Verilog" : "VHDL"));
      logger.receiveMessage(info);

      info = Message.create(EMessageID.GenerationRelated);
      info.setLevel(EMessageLevel.Info);
      info.setProblemDescription(megaProperties.getVariantRoot() + ": Output directory : " + megaProperties.getVariantDirectory());

      logger.receiveMessage(info);

      // Write the variation file that is used by the do early generation
      File variationFile = new File(megaProperties.getVariantName());
      // The variation file path is getVariantName used as-is, the same path the Quartus-based
      // steps later copy from.
      info = Message.create(EMessageID.GenerationRelated);
      info.setLevel(EMessageLevel.Info);
      info.setProblemDescription(megaProperties.getVariantRoot() + ": Generating variation file " + variationFile.getPath());
      logger.receiveMessage(info);

      // The variation file must exist before early generation, which passes it as an extra source,
      // and before the symbol, simgen and grey-box steps, which copy it into their work
      // directories.
      MegaWizardVariationFile.writeVariationFile(this.module, variationFile, megaProperties.getVariantLanguage(), logger);


      // Deferred IP skips only synthesis generation; donated filesets and the requested types
      // below still run.
      if (!megaProperties.isDeferredIp(module))
      {
         this.doEarlyGeneration(variationFile, logger);
      }
      // Donated filesets are generated on every call, before any of the requested types.
      this.generateDonatedFiles(logger);

      // Requested types run in list order. A duplicate entry runs its step again, and a type with
      // no branch here is ignored. The symbol, simgen and grey-box steps share the
      // "<outputName>_debug" directory and each deletes it before use, so they do not see each
      // other's leftovers.
      for (FileSetType filesettype : listFStype)
      {
         if (filesettype.equals(FileSetType.SYMBOL))
         {
            // Produces <variantDir>/<outputName>.bsf through quartus_map --generate_symbol.
            generateSymbol(outputName, logger, megaProperties);
         }
         else if (filesettype.equals(FileSetType.COMPONENT_DECLERATION))
         {
            // Writes a VHDL .cmp component declaration named after the variation file.
            generateComponentDecleration(outputName, logger, megaProperties);
         }
         else if (filesettype.equals(FileSetType.BLACK_BOX))
         {
            // Writes a Verilog "_bb.v" black-box declaration named after the variation file.
            generateBlackBox(outputName, logger, megaProperties);
         }
         else if (filesettype.equals(FileSetType.REPORT))
         {
            generateReport(outputName, logger, megaProperties);
         }
         else if (filesettype.equals(FileSetType.GREYBOX))
         {
            generateGreyBoxModel(outputName, logger, megaProperties);
         }
         else if (filesettype.equals(FileSetType.SIMULATION))
         {
            // CUSP IP always takes the quartus_map --simgen path; other IP first looks for a
            // simulation fileset of the matching language.
            if (megaProperties.isCuspIp())
            {
               //Old style simulation model
               //Used for the old CUSPS.
               generateSimulationModel(outputName, logger, megaProperties);
            }
            else
            {
               this.generateAppropiateSimulationModel(outputName, logger, megaProperties);
            }
         }
         else if (filesettype.equals(FileSetType.QIP))
         {
            // Writes <outputName>.qip referencing the variation file.
            generateQIP(outputName, logger, megaProperties);
         }
      }
   }


   /**
    * This method will go over the filesets and will pick the appropiate language fileset for simulation.
    * @param outputName  - The project name
    * @param logger - The message logger
    * @param megaProperties -The megawizard properties.
    * @throws Exception
    */
   private void generateAppropiateSimulationModel(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
      // The module must provide the IModuleGenerateFileSets extension; the result is used without
      // a null check.
      IModuleGenerateFileSets gensets = this.module.getExtension(IModuleGenerateFileSets.class);
      List<IFileSet> filesets = gensets.getAvailableFilesets();
      // Verilog simulation is the default purpose; only a VHDL variant selects SIM_VHDL.
      EFilesetPurpose purpose = EFilesetPurpose.SIM_VERILOG;

      if (this.megaProperties.getVariantLanguage().equals(IModuleGenerateHDL.HDLLanguage.VHDL))
      {
         purpose = EFilesetPurpose.SIM_VHDL;
      }
      IFileSet simFileset = null;
      // The loop never breaks, so when several filesets list the purpose, the last one in list
      // order is the one generated. Filesets with a null purpose collection are skipped.
      for (IFileSet fileset : filesets)
      {
         Collection<EFilesetPurpose> pursets = fileset.getPurpose();
         if (pursets == null)
         {
            continue;
         }

         for (EFilesetPurpose purset : pursets)
         {
            if (purset.equals(purpose))
            {
               simFileset = fileset;
            }
         }
      }
      // Now we have the file, invoke the generate API.
      if (null != simFileset)
      {
         // Callbacks rooted at the variant directory, so the fileset writes its files beside the
         // variation file.
         SimpleGenerateCallbacks callbacks = new SimpleGenerateCallbacks(megaProperties.getVariantDirectory(), null, false);
         Message info = Message.create(EMessageID.GenerationRelated);
         info.setLevel(EMessageLevel.Info);
         info.setProblemDescription(megaProperties.getVariantRoot() + ": Generating simulation model");
         logger.receiveMessage(info);
         simFileset.generate(outputName, logger, callbacks);
      }
      else
      {
         //Do cusp legacy simulation
         if (this.megaProperties.isCuspIp())
         {
            // Non-CUSP IP with no matching simulation fileset gets no simulation model and no
            // message.
            this.generateSimulationModel(outputName, logger, megaProperties);
         }
      }
   }

   /**
    * Generate the legacy cusp simgen model.
    *
    * @param outputName - The ip core output name
    * @param logger - The message logger
    * @param megaProperties -The megawizard properties.
    *
    * @throws Exception
    */
   private void generateSimulationModel(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
      // Defaults cover the Verilog case: the message text, the CBX_HDL_LANGUAGE parameter for
      // quartus_map, and the ".vo" extension of the output file.
      String SIMGEN_MODEL_DESCRIPTION = "Verilog HDL IP functional simulation model";
      String m_szQuartusLanguage = "CBX_HDL_LANGUAGE=VERILOG";
      String m_szSimgenExt = ".vo";


      // Compared by toString with case ignored; a VHDL variant switches all three values, giving
      // the ".vho" output.
      if (hdllanguage.toString().equalsIgnoreCase(IModuleGenerateHDL.HDLLanguage.VHDL.toString()))
      {
         SIMGEN_MODEL_DESCRIPTION = "VHDL IP functional simulation model";
         m_szQuartusLanguage = "CBX_HDL_LANGUAGE=VHDL";
         m_szSimgenExt = ".vho";
      }


      // Reduces the variant path to its file name, e.g. "C:\ip\my_fifo.v" becomes
      // "C:/ip/my_fifo.v" and then "my_fifo.v".
      String varName = megaProperties.getVariantName().replace('\\', '/');
      if (varName.indexOf("/") != -1)
      {
         varName = varName.substring(varName.lastIndexOf("/") + 1);
      }
      // The work directory is <variantDir>/<outputName>_debug. Deleting it first keeps stale
      // project files from an earlier run out of the new Quartus project.
      File workDir = new File(megaProperties.getVariantDirectory() + "/" + outputName + "_debug");
      if (workDir.exists())
      {
         RunQuartusCommandHelperUtils.delete(workDir);
      }
      workDir.mkdirs();

      String szDestFile = new File(workDir, varName).getPath();
      // This copy of the variation file is the only source added to the Quartus project.
      AltFile.copyFile(megaProperties.getVariantName(), szDestFile);
      File[] files = new File[1];
      files[0] = new File(szDestFile);


      IMessage message = Messages.createInfo("" + megaProperties.getVariantRoot() + ": Generating " + SIMGEN_MODEL_DESCRIPTION + " ...");
      logger.receiveMessage(message);

      // Debug output also names the device family used.
      if (megaProperties.getDebug())
      {
         message = Messages.createDebug("Generating " + SIMGEN_MODEL_DESCRIPTION + " using device family " + deviceFamily.getDisplayName() + " ...");
         logger.receiveMessage(message);
      }

      String tclWorkingDir = null;
      try
      {
         // The helper creates a "simgen" working directory under workDir, where the script, the
         // project and quartus_map outputs live. On failure the method logs the error and returns
         // before any Quartus step runs.
         tclWorkingDir = RunQuartusCommandHelperUtils.createTclWorkDir(workDir, "simgen");
      }
      catch (IOException e)
      {
         message = Messages.createError("Failed to create temp directory.");
         logger.receiveMessage(message);
         return;
      }

      // Create the quartus_shell file
      //
      int result = 0;
      // The script opens or creates the project named outputName, sets the family, compiler and
      // simulator settings, adds the copied file, sets DEVICE to AUTO and closes the project.
      File tclFile = new File(tclWorkingDir, "quartus_simgen.tcl");
      try (BufferedOutputStream outFile = new BufferedOutputStream(new FileOutputStream(tclFile)))
      {
         PrintWriter tcl = new PrintWriter(outFile, true);
         tcl.println("package require ::quartus::project");
         // We don't have to open the project since it does not exist yet.
         tcl.println("set project_name " + outputName);
         // If the project already exists, open it, otherwise create it.
         tcl.println("if [catch {project_open $project_name}] {");
         tcl.println("        project_new $project_name");
         tcl.println("}");

         //TODO pass in the device as well.
         tcl.println("set_global_assignment -name \"FAMILY\" \"" + deviceFamily.getDisplayName() + "\"");

         tcl.println("export_assignments");
         tcl.println("set_global_assignment -name \"COMPILER_SETTINGS\" \"" + outputName + "\"");
         tcl.println("set_global_assignment -name \"SIMULATOR_SETTINGS\" \"" + outputName + "\"");

         if (null != files)
         {
            for (int i = 0; i < files.length; i++)
            {
               String szFileDir = "";
               File file = files[i];
               // The loop runs once, because files holds only the copied variation file. That file
               // is added by name relative to workDir's canonical path.
               RunQuartusCommandHelperUtils.addProjectFile(tcl, file.getName(), workDir.getCanonicalPath(), hdllanguage, logger);
            }
         }
         //Speed OPT
         tcl.println("set_global_assignment -name \"STRATIX_OPTIMIZATION_TECHNIQUE\" \"SPEED\"");

         // Set the default "device" back to irrelevant.  Not going to compile for actual
         // hardware.
         tcl.println("set_global_assignment -name \"DEVICE\" \"AUTO\";");

         tcl.println("project_close");

         outFile.flush();
         tcl.close();

      }
      catch (Exception ex)
      {
         // If writing the script fails in any way, the error is logged and the method returns; the
         // work directory is left in place.
         message = Messages.createError("IP Functional Simulation Model Creation Failed.  Failed to create file: " + "quartus_simgen" + ".tcl.");
         logger.receiveMessage(message);
         return;
      }

      //
      // Get the calling process commands
      //
      String szQuartusRootdir = null;
      try
      {
         // A null root from the helper shows up as a NullPointerException from getCanonicalPath,
         // so it is caught here too. The error text shows the variant directory, not the Quartus
         // path.
         szQuartusRootdir = RunQuartusCommandHelperUtils.getQuartusRootdir().getCanonicalPath();
      }
      catch (IOException | NullPointerException e)
      {
         message = Messages.createError("Failed to resolve Quartus Root diretory path : " + megaProperties.getVariantDirectory().getPath());
         logger.receiveMessage(message);
         return;
      }

      //
      // Run the project creation command
      //
      try
      {
         // The relative script name resolves because runQuartusTcl is given tclWorkingDir as the
         // working directory, which is where the script was written.
         String[] szQuartusCmd = {szQuartusRootdir + "/bin/quartus_sh", "-t", "quartus_simgen.tcl"};
         result = RunQuartusCommandHelperUtils.runQuartusTcl(szQuartusCmd, new File(tclWorkingDir), logger, megaProperties.getDebug());
      }
      catch (Exception ex)
      {
         // A thrown exception becomes -1, so it takes the same error path as a nonzero exit code.
         result = -1;
      }

      if (result != 0)
      {
         message = Messages.createError("Simulation model project creation failed: quartus_sh -t quartus_simgen.tcl");
         logger.receiveMessage(message);
         // In debug mode the work directory is kept for inspection; otherwise it is deleted before
         // returning.
         if (!megaProperties.getDebug())
         {
            RunQuartusCommandHelperUtils.delete(workDir);
         }
         return;
      }

      //
      // Run the simgen command
      //
      String[] szQuartusMapCmd = {szQuartusRootdir + "/bin/quartus_map", outputName, "--simgen", "--simgen_parameter=" + m_szQuartusLanguage};

      try
      {
         // For example, with outputName "my_fifo" and VHDL, this runs "quartus_map my_fifo
         // --simgen --simgen_parameter=CBX_HDL_LANGUAGE=VHDL" in the simgen directory, where it is
         // expected to write my_fifo.vho.
         result = RunQuartusCommandHelperUtils.runQuartusTcl(szQuartusMapCmd, new File(tclWorkingDir), logger, megaProperties.getDebug());
      }
      catch (Exception ex)
      {
         result = -1;
      }

      if (result != 0)
      {
         message = Messages.createError(" Simulation model map command failed: " + String.join(" ", szQuartusMapCmd));
         logger.receiveMessage(message);
         if (!megaProperties.getDebug())
         {
            RunQuartusCommandHelperUtils.delete(workDir);
         }
         return;
      }

      // Move Simgen result files to variation directory
      //
      try
      {
         // The destination is <variantDir>/<outputName><ext>, e.g. my_fifo.vo. Any existing copy
         // is deleted first so renameTo does not meet an existing target.
         File projectResult = new File(megaProperties.getVariantDirectory(), outputName + m_szSimgenExt);

         // Make sure we delete any existing output file
         if ( projectResult.exists() )
         {
            RunQuartusCommandHelperUtils.delete( projectResult );
         }

         File simgenResult = new File(tclWorkingDir, outputName + m_szSimgenExt);
         if (simgenResult.exists())
         {
            simgenResult.renameTo(projectResult);

            File simgenDir = new File(tclWorkingDir);
            File simgenDbDir = new File(simgenDir, "db");
            if (simgenDbDir.exists())
            {
               // Any .hex files in the simgen "db" folder that pass HexFileFilter are moved into
               // the variant directory beside the model.
               File[] hexList = simgenDbDir.listFiles(new HexFileFilter());
               if (hexList != null)
               {
                  for (File hexFile : hexList)
                  {
                     File hexResult = new File(megaProperties.getVariantDirectory(), hexFile.getName());
                     hexFile.renameTo(hexResult);
                  }
               }
            }
         }
         else
         {
            // A missing model is logged as an error, but cleanup below still runs.
            message = Messages.createError("IP Functional Simulation Model Creation Failed.  Simulation file " + simgenResult.getName() + " not found");
            logger.receiveMessage(message);
         }
         // Without debug, the work directory is removed whether or not the model was found.
         if (!megaProperties.getDebug())
         {
            RunQuartusCommandHelperUtils.delete(workDir);
         }
      }
      catch (Exception ex)
      {
         message = Messages.createError("IP Functional Simulation Model Creation Failed.  Failed to move simulation model file to project directory.");
         logger.receiveMessage(message);
      }
   }

   /**
    * generateSymbol creates the black box symbol file for the variation
    * @param outputName - The name of the ip component
    * @param logger - The message log to populate as needed.
    * @throws Exception
    */
   private void generateSymbol(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
      // Keep only the file name of the variant path
      String varName = megaProperties.getVariantName().replace('\\', '/');
      // Same file-name reduction as the simgen step, e.g. "dir\sub\x.v" becomes "x.v".
      if (varName.indexOf("/") != -1)
      {
         varName = varName.substring(varName.lastIndexOf("/") + 1);
      }

      // Create a debug directory
      File workDir = new File(megaProperties.getVariantDirectory() + "/" + outputName + "_debug");
      // Wiping the shared debug directory keeps files from earlier steps out of the symbol
      // project.
      if (workDir.exists())
      {
         RunQuartusCommandHelperUtils.delete(workDir);
      }
      workDir.mkdirs();

      //copy the hdl file over to the directory.
      String szDestFile = new File(workDir, varName).getPath();
      AltFile.copyFile(megaProperties.getVariantName(), szDestFile);

      File[] files = new File[1];
      files[0] = new File(szDestFile);

      IMessage message;
      if (megaProperties.getDebug())
      {
         message = Messages.createDebug("Generating symbol ...");
         logger.receiveMessage(message);
      }
      String tclWorkingDir = null;
      try
      {
         // Uses a "symbol" working directory under workDir; the project file and the generated
         // .bsf are both expected there.
         tclWorkingDir = RunQuartusCommandHelperUtils.createTclWorkDir(workDir, "symbol");
      }
      catch (IOException e)
      {
         message = Messages.createError("Failed to create temp directory.");
         logger.receiveMessage(message);
         return;
      }

      // Create the save as shell file
      // We will use it to create a project behind the scenes.
      File tclFile = new File(tclWorkingDir, "symbol_project.tcl");
      // The project has the fixed name "tempproject" with no family set, only the copied file and
      // DEVICE AUTO. quartus_map below reads its tempproject.qsf.
      try (BufferedOutputStream outFile = new BufferedOutputStream(new FileOutputStream(tclFile)))
      {
         PrintWriter tcl = new PrintWriter(outFile, true);
         tcl.println("package require ::quartus::project");
         tcl.println("set project_name tempproject");

         // If the project already exists, open it, otherwise create it.
         tcl.println("if [catch {project_open $project_name}] {");
         tcl.println("        project_new $project_name");
         tcl.println("}");
         tcl.println("export_assignments");
         if (null != files)
         {
            for (int i = 0; i < files.length; i++)
            {
               File file = files[i];
               RunQuartusCommandHelperUtils.addProjectFile(tcl, file.getName(), workDir.getCanonicalPath(), hdllanguage, logger);
            }
         }

         // Set the default "device" back to irrelevant.  Not going to compile for actual
         // hardware.
         tcl.println("set_global_assignment -name \"DEVICE\" \"AUTO\";");
         tcl.println("project_close");

         outFile.flush();
         tcl.close();
      }
      catch (Exception ex)
      {
         // The method returns after logging, so no Quartus command runs without a script.
         message = Messages.createError("Symbol creation failed.  Failed to create file: symbol_project.tcl.");
         logger.receiveMessage(message);
         return;
      }

      //
      // Get the calling process commands
      //
      String szQuartusRootdir = null;
      int result = 0;
      try
      {
         szQuartusRootdir = RunQuartusCommandHelperUtils.getQuartusRootdir().getCanonicalPath();
      }
      catch (IOException | NullPointerException e)
      {
         message = Messages.createError("Failed to resolve Quartus Root diretory path : " + megaProperties.getVariantDirectory().getPath());
         logger.receiveMessage(message);
         return;
      }

      //
      // Run the project creation command
      //
      try
      {
         String[] szQuartusCmd = {szQuartusRootdir + "/bin/quartus_sh", "-t", "symbol_project.tcl"};
         // The project is created by running the script in the symbol directory; exceptions and
         // nonzero exits are both treated as failure below.
         result = RunQuartusCommandHelperUtils.runQuartusTcl(szQuartusCmd, new File(tclWorkingDir), logger, megaProperties.getDebug());

      }
      catch (Exception ex)
      {
         result = -1;
      }

      // Generation failed
      //
      if (result != 0)
      {
         message = Messages.createError("Symbol generation project creation failed: quartus_sh -t symbol_project.tcl");
         logger.receiveMessage(message);
         if (!megaProperties.getDebug())
            RunQuartusCommandHelperUtils.delete(workDir);
         return;
      }

      //
      // Run the symbol generation command
      //
      String[] szQuartusMapCmd = {szQuartusRootdir + "/bin/quartus_map", "--generate_symbol=" + megaProperties.getVariantDirectory().getCanonicalPath() + "/" + outputName + "_debug/" + varName, new File(tclWorkingDir).getCanonicalPath() + File.separator + "tempproject.qsf"};
      try
      {
         // The --generate_symbol argument names the copied variation file by absolute path, e.g.
         // "/proj/ip/my_fifo_debug/my_fifo.v", and the project is given by the canonical path of
         // tempproject.qsf.
         result = RunQuartusCommandHelperUtils.runQuartusTcl(szQuartusMapCmd, new File(tclWorkingDir), logger, megaProperties.getDebug());
      }
      catch (Exception ex)
      {
         result = -1;
      }

      // Generation failed
      //
      if (result != 0)
      {
         message = Messages.createError("Symbol generation  map command failed: " + String.join(" ", szQuartusMapCmd));
         logger.receiveMessage(message);
         if (!megaProperties.getDebug())
            RunQuartusCommandHelperUtils.delete(workDir);
         return;
      }
      // Move the symbol file to the variation directory
      //
      try
      {
         // The result is <outputName>.bsf in the variant directory; any old copy is deleted before
         // the new one is moved in.
         File projectResult = new File(megaProperties.getVariantDirectory(), outputName + ".bsf");
         if (projectResult.exists())
            RunQuartusCommandHelperUtils.delete(projectResult);
         File symbolResult = new File(tclWorkingDir, outputName + ".bsf");
         // If quartus_map wrote no .bsf, nothing is moved and no error is logged.
         if (symbolResult.exists())
            symbolResult.renameTo(projectResult);
         if (!megaProperties.getDebug())
         {
            RunQuartusCommandHelperUtils.delete(workDir);
         }
      }
      catch (Exception ex)
      {
         message = Messages.createError("Symbol creation failed.  Failed to move symbol  file to project directory.");
         logger.receiveMessage(message);
      }
   }

   /**
    * generateGreyBoxModel creates the grey box model of the ip
    * @param outputName - The name of the ip component
    * @param logger - The message log to populate as needed.
    * @throws Exception
    */
   private void generateGreyBoxModel(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
// Keep only the file name of the variant path
      String varName = megaProperties.getVariantName().replace('\\', '/');
      // Same file-name reduction as the other Quartus-based steps.
      if (varName.indexOf("/") != -1)
      {
         varName = varName.substring(varName.lastIndexOf("/") + 1);
      }

      // Create a debug directory
      File workDir = new File(megaProperties.getVariantDirectory() + "/" + outputName + "_debug");
      if (workDir.exists())
      {
         RunQuartusCommandHelperUtils.delete(workDir);
      }
      // mkdir creates only the last path level, so the variant directory must already exist.
      workDir.mkdir();

      // The same path as new File(workDir, varName), written here as a string.
      String szDestFile = new File(megaProperties.getVariantDirectory() + "/" + outputName + "_debug/" + varName).getPath();
      AltFile.copyFile(megaProperties.getVariantName(), szDestFile);
      File[] files = new File[1];
      files[0] = new File(szDestFile);

      // Logged at info level whether or not debug is on, unlike the symbol step.
      IMessage message = Messages.createInfo("" + megaProperties.getVariantRoot() + ": Generating third-party timing and resource estimation model ...");
      logger.receiveMessage(message);

      String tclWorkingDir = null;
      try
      {
         // Uses a "greybox" working directory under workDir for the script, the project and the
         // netlist.
         tclWorkingDir = RunQuartusCommandHelperUtils.createTclWorkDir(workDir, "greybox");
      }
      catch (IOException e)
      {
         message = Messages.createError("Failed to create temp directory.");
         logger.receiveMessage(message);
         return;
      }

      // Create the quartus_shell file
      //
      int result = 0;
      // This script matches the simgen script: the project is named outputName, with the same
      // family, settings, source file and DEVICE AUTO.
      File tclFile = new File(tclWorkingDir, "quartus_greybox.tcl");
      try (BufferedOutputStream outFile = new BufferedOutputStream(new FileOutputStream(tclFile)))
      {
         PrintWriter tcl = new PrintWriter(outFile, true);
         tcl.println("package require ::quartus::project");
         // We don't have to open the project since it does not exist yet.
         tcl.println("set project_name " + outputName);

         // If the project already exists, open it, otherwise create it.
         tcl.println("if [catch {project_open $project_name}] {");
         tcl.println("        project_new $project_name");
         tcl.println("}");

         //TODO pass in the device as well.
         tcl.println("set_global_assignment -name \"FAMILY\" \"" + deviceFamily.getDisplayName() + "\"");

         tcl.println("export_assignments");
         tcl.println("set_global_assignment -name \"COMPILER_SETTINGS\" \"" + outputName + "\"");
         tcl.println("set_global_assignment -name \"SIMULATOR_SETTINGS\" \"" + outputName + "\"");

         if (null != files)
         {
            for (int i = 0; i < files.length; i++)
            {
               File file = files[i];
               RunQuartusCommandHelperUtils.addProjectFile(tcl, file.getName(), workDir.getCanonicalPath(), hdllanguage, logger);
            }
         }
         //Speed OPT
         tcl.println("set_global_assignment -name \"STRATIX_OPTIMIZATION_TECHNIQUE\" \"SPEED\"");

         // Set the default "device" back to irrelevant.  Not going to compile for actual
         // hardware.
         tcl.println("set_global_assignment -name \"DEVICE\" \"AUTO\";");

         tcl.println("project_close");

         outFile.flush();
         tcl.close();

      }
      catch (Exception ex)
      {
         message = Messages.createError("Third-party timing and resource estimation model creation failed.  Failed " + "to create file: quartus_greybox.tcl.");
         logger.receiveMessage(message);
      }

      //
      // Get the calling process commands
      //
      String szQuartusRootdir = null;
      try
      {
         szQuartusRootdir = RunQuartusCommandHelperUtils.getQuartusRootdir().getCanonicalPath();
      }
      catch (IOException | NullPointerException e)
      {
         message = Messages.createError("Failed to resolve Quartus Root diretory path : " + megaProperties.getVariantDirectory().getPath());
         logger.receiveMessage(message);
         return;
      }

      //
      // Run the project creation command
      //
      try
      {
         String[] szQuartusCmd = {szQuartusRootdir + "/bin/quartus_sh", "-t", "quartus_greybox.tcl"};
         // A thrown exception and a nonzero exit both end here with an error and, outside debug
         // mode, deletion of the work directory.
         result = RunQuartusCommandHelperUtils.runQuartusTcl(szQuartusCmd, new File(tclWorkingDir), logger, megaProperties.getDebug());
      }
      catch (Exception ex)
      {
         result = -1;
      }

      if (result != 0)
      {
         message = Messages.createError("Third-party timing and resource estimation model project creation failed: " + "quartus_sh -t quartus_greybox.tcl");
         logger.receiveMessage(message);
         if (!megaProperties.getDebug())
         {
            RunQuartusCommandHelperUtils.delete(workDir);
         }
         return;
      }

      //
      // Run the map command
      //
      String[] szQuartusMapCmd = {szQuartusRootdir + "/bin/quartus_map", outputName};
      // quartus_eda writes the grey-box Verilog netlist "<outputName>_gb.v" (e.g. my_fifo_gb.v)
      // into the greybox directory.
      String[] szGreyboxEdaCmd = {szQuartusRootdir + "/bin/quartus_eda", outputName, "--greybox", "--netlist=" + outputName + "_gb.v"};
      int edaResult = 0;
      try
      {
         // quartus_eda runs after quartus_map whatever map returned. If map throws, eda is skipped
         // and edaResult stays 0, but result is -1, so the error below still fires.
         result = RunQuartusCommandHelperUtils.runQuartusTcl(szQuartusMapCmd, new File(tclWorkingDir), logger, megaProperties.getDebug());
         edaResult = RunQuartusCommandHelperUtils.runQuartusTcl(szGreyboxEdaCmd, new File(tclWorkingDir), logger, megaProperties.getDebug());
      }
      catch (Exception ex)
      {
         result = -1;
      }

      // Either a nonzero map or a nonzero eda result produces one error message, which names only
      // the map command.
      if (result != 0 || edaResult != 0)
      {
         message = Messages.createError("Third-party timing and resource estimation model map command failed: " + String.join(" ", szQuartusMapCmd));
         logger.receiveMessage(message);
         if (!megaProperties.getDebug())
         {
            RunQuartusCommandHelperUtils.delete(workDir);
         }
      }

      try
      {
         // The netlist is moved to <variantDir>/<outputName>_gb.v after any existing copy is
         // deleted.
         File projectResult = new File(megaProperties.getVariantDirectory(), outputName + "_gb.v");
         if (projectResult.exists())
         {
            RunQuartusCommandHelperUtils.delete(projectResult);
         }
         File greyboxResult = new File(tclWorkingDir, outputName + "_gb.v");
         if (greyboxResult.exists())
         {
            // If the netlist is absent, no file is moved and no error is logged here.
            greyboxResult.renameTo(projectResult);
         }
         if (!megaProperties.getDebug())
         {
            RunQuartusCommandHelperUtils.delete(workDir);
         }
      }
      catch (Exception ex)
      {
         message = Messages.createError("Third-party timing and resource estimation model Creation Failed.  Failed to " + "move model file to project directory.");
         logger.receiveMessage(message);
      }
   }

   /**
    * Writes a component declaration in VHDL whatever the variant language, e.g.
    * "C:\ip\my_fifo.vhd" gives "my_fifo" and <variantDir>/my_fifo.cmp. The extension is stripped
    * only inside the branch taken when the path has a separator.
    */
   private void generateComponentDecleration(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
      String varName = megaProperties.getVariantName().replace('\\', '/');
      if (varName.indexOf("/") != -1)
      {
         varName = varName.substring(varName.lastIndexOf("/") + 1, varName.lastIndexOf("."));
      }
      MegaWizardVariationFile.writeComponentDeclerationFile(module, new File(megaProperties.getVariantDirectory() + "/" + varName + ".cmp"), HDLLanguage.VHDL, logger);
   }

   /**
    * Uses the same declaration writer in Verilog, e.g. "C:\ip\my_fifo.vhd" gives
    * <variantDir>/my_fifo_bb.v.
    */
   private void generateBlackBox(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
      String varName = megaProperties.getVariantName().replace('\\', '/');
      if (varName.indexOf("/") != -1)
      {
         varName = varName.substring(varName.lastIndexOf("/") + 1, varName.lastIndexOf("."));
      }
      MegaWizardVariationFile.writeComponentDeclerationFile(module, new File(megaProperties.getVariantDirectory() + "/" + varName + "_bb.v"), HDLLanguage.VERILOG, logger);
   }

   private void generateReport(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
      // Report generation is not implemented.
   }

   /**
    * Create the QIP file listing the variation file
    *@param outputName - The name of the ip component
    *@param logger - The message logger
    *@param megaProperties - The megawizard properties.
    *@throws Exception
    */
   private void generateQIP(String outputName, IMessageLogger logger, MegaWizardProperties megaProperties) throws Exception
   {
      // Keeps the extension, e.g. "C:\ip\my_fifo.v" gives "my_fifo.v", because the QIP entry
      // points at the variation file itself.
      String varName = megaProperties.getVariantName().replace('\\', '/');
      if (varName.indexOf("/") != -1)
      {
         varName = varName.substring(varName.lastIndexOf("/") + 1, varName.length());
      }

      // The QIP file type follows the variant language: VHDL_FILE for VHDL, VERILOG_FILE
      // otherwise.
      String fileType = "VERILOG_FILE";
      if (HDLLanguage.VHDL.equals(megaProperties.getVariantLanguage()))
      {
         fileType = "VHDL_FILE";
      }

      // Now create the qip file
      try (FileWriter lineWriter = new FileWriter(new File(megaProperties.getVariantDirectory().getCanonicalPath(), outputName + ".qip"), false))
      {
         // For example: set_global_assignment -name VERILOG_FILE [file join $::quartus(qip_path)
         // "my_fifo.v"]. The path is resolved relative to the QIP file's own location, and any
         // existing QIP is overwritten (append is false).
         lineWriter.write("set_global_assignment -name " + fileType + " [file join $::quartus(qip_path) \"" + varName + "\"]\n");
         lineWriter.flush();
      }
   }

   /**
    * Do the early generation: generate the synthesis fileset for the variation language
    * through the generation manager.
    *
    * @param variationFile - file to pass when running the generation tool
    * @param logger - The message log to populate as needed.
    */
   private void doEarlyGeneration(File variationFile, IMessageLogger logger)
   {
      // The module name is the variant name handed to GenerationManager.generate.
      String variantName = this.module.getName();
      IModuleGenerateFileSets gensets = this.module.getExtension(IModuleGenerateFileSets.class);
      java.util.List<IFileSet> filesets = gensets.getAvailableFilesets();
      // The primary purpose is synthesis in the variant language; Verilog is the default.
      EFilesetPurpose purpose = EFilesetPurpose.SYNTH_VERILOG;

      if (this.megaProperties.getVariantLanguage().equals(IModuleGenerateHDL.HDLLanguage.VHDL))
      {
         purpose = EFilesetPurpose.SYNTH_VHDL;
      }

      IFileSet synthFileset = null;
      // The break ends only the inner loop. The outer loop continues, so a later fileset listing
      // the purpose replaces an earlier one.
      for (IFileSet fileset : filesets)
      {
         Collection<EFilesetPurpose> pursets = fileset.getPurpose();
         if (pursets == null)
         {
            continue;
         }

         for (EFilesetPurpose purset : pursets)
         {
            if (purset.equals(purpose))
            {
               synthFileset = fileset;
               break;
            }
         }
      }

      // There may be no synthesis fileset for the variation language;
      // if we cannot find it then simply try the other language.
      if (synthFileset == null)
      {
         // The fallback flips the purpose to the other language; the flipped value is also the
         // purpose passed in the options below.
         if (purpose.equals(EFilesetPurpose.SYNTH_VERILOG))
         {
            purpose = EFilesetPurpose.SYNTH_VHDL;
         }
         else
         {
            purpose = EFilesetPurpose.SYNTH_VERILOG;
         }

         for (IFileSet fileset : filesets)
         {
            Collection<EFilesetPurpose> pursets = fileset.getPurpose();
            if (pursets == null)
            {
               continue;
            }

            for (EFilesetPurpose purset : pursets)
            {
               if (purset.equals(purpose))
               {
                  // With no break here either, the last fileset listing the fallback purpose is
                  // kept.
                  synthFileset = fileset;
               }
            }
         }
      }

      // One message object is created, and its level and text are set by whichever branch runs.
      Message info = Message.create(EMessageID.GenerationRelated);
      // Now we have the file, invoke the generate API.
      if (null != synthFileset)
      {
         info.setLevel(EMessageLevel.Info);
         info.setProblemDescription(megaProperties.getVariantRoot() + ": Generating synthesis files");
         logger.receiveMessage(info);

         // The located fileset only decides whether to proceed. Generation runs through
         // GenerationManager with the Quartus root, the project file and the chosen purpose.
         Options options = new GenerationManager.Options(megaProperties.getQuartusRootDir());
         options.setProjectFile(megaProperties.getProjectFile());
         options.setPurpose(purpose);

         // The variation file written by generateFileSet is the only extra source passed.
         Vector<File> extraSources = new Vector<File>();
         extraSources.add(variationFile);
         options.setExtraSources(extraSources);

         // An empty map is passed as the second argument.
         GenerationManager.generate(variantName, new HashMap<>(), options, logger);
      }
      else
      {
         // Reached only when neither synthesis language has a fileset; nothing is generated.
         info.setLevel(EMessageLevel.Error);
         info.setProblemDescription(megaProperties.getVariantRoot() + ": Failed to generate synthesis files");
         logger.receiveMessage(info);
      }
   }

   /**
    * This method iterates through the file sets and generates each one that has a display name.
    *
    * @param logger -- the logger
    *
    */
   private void generateDonatedFiles( IMessageLogger logger)
   {
      // Donated files are named after the element class name, not after the outputName given to
      // generateFileSet.
      String outputName = this.module.getElementClass().getName();
      // Callbacks rooted at the variant directory, as in the simulation fileset step.
      SimpleGenerateCallbacks callbacks = new SimpleGenerateCallbacks(megaProperties.getVariantDirectory(), null, false);
      IModuleGenerateFileSets gensets = this.module.getExtension(IModuleGenerateFileSets.class);
      java.util.List<IFileSet> filesets = gensets.getAvailableFilesets();
      Message info ;
      for (IFileSet fileset : filesets)
      {
         // Filesets without a display name are skipped. A displayed fileset that also has a
         // simulation purpose can be generated again later by generateAppropiateSimulationModel.
         if (fileset.getDisplayName() != null)
         {
            info = Message.create(EMessageID.GenerationRelated);
            info.setLevel(EMessageLevel.Info);
            info.setProblemDescription(megaProperties.getVariantRoot() + ": " + "Generating file(s) " + fileset.getDisplayName());
            logger.receiveMessage(info);
            fileset.generate(outputName, logger, callbacks);
         }
      }

   }


   /**
    * Accepts .hex files whose names start with the module's element class name.
    */
   protected class HexFileFilter implements FileFilter
   {
      /**
       * Lowercases the file name, then requires it to end with ".hex" and to start with the
       * element class name. For example, "my_fifo_rom.hex" is accepted for class "my_fifo".
       */
      public boolean accept(File pathname)
      {
         if (pathname.getName().toLowerCase().endsWith(".hex") &&
                 pathname.getName().toLowerCase().startsWith(module.getElementClass().getName()))
         {
            return true;
         }
         return false;
      }
   }
}
