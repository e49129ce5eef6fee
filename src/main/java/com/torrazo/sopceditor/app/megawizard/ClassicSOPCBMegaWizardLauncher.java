/*
 * Runs a parameter wizard for one module of a system PTF file and writes the edited settings back
 * into that file. start reads the switches first, because they supply the module library directory
 * and the system PTF path. It then takes the wizard name from class.ptf and the module's saved
 * WIZARD_SCRIPT_ARGUMENTS from the system PTF, and runs the GUI on a new ensemble through a
 * MegaWizardEditor that receives those saved values. Afterwards the ensemble is turned back into
 * PTF, and its module section and clocks are spliced into the loaded system tree, which is then
 * written out. A missing switch or file prints a message and calls AltSystem.exit(2).
 */
package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.sopceditor.app.EnsembleApp;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.DeviceFamilyUtil;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.ui.app.IEditor;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeException;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.util.HashMap;
import java.util.Map;

public class ClassicSOPCBMegaWizardLauncher extends EnsembleApp
{
   MegaWizardProperties megaProperties;
   private AltNode systemPtf;
   /**
    * Comes from switch "1" and selects the system's section named "MODULE " followed by this
    * value, both when reading and when replacing.
    */
   private Object variantName;
   private AltNode modulePtf;
   /**
    * Key/value pairs read from the module's WIZARD_SCRIPT_ARGUMENTS and handed to the editor as
    * its starting values.
    */
   private Map<String, String> restoredParameters;
   private boolean silent;
   private String systemPtfFilename;
   private String moduleDirectory;
   private AltNode classPtf;
   private String wizardName;

   public static void main(String[] argv)
   {
      ClassicSOPCBMegaWizardLauncher app = new ClassicSOPCBMegaWizardLauncher();
      app.start(argv);
   }
   
   public void start(String[] argv)
   {
      IMessageLogger logger = new ConsoleMessageLogger();
      // Created before restoreParametersFromSystemPtf fills it.
      restoredParameters = new HashMap<String, String>();
      setArgs(argv);
      AltArgs args = getArgs();
      megaProperties = new MegaWizardProperties();
      megaProperties.parseCommandLine(args);
      
      processCommandLineSwtches(args);
      
      // get wizard name 
      getWizardFromClassPtf();
      restoreParametersFromSystemPtf();
      
      initializeUi();
      
      ProjectProperties properties = createProjectProperties();
      Conan library = createLibrary(logger, properties);
      Ensemble ensemble = createEnsemble(library, properties, logger);
      EnsembleModel model = new EnsembleModel(ensemble, library, properties);
      runGui(model);
      
      // save the parameters back to the original system.ptf file.
      if (silent)
         // exit signalling that a module has been configured.
         AltSystem.exit(MegaWizardEditor.WIZARD_FINISH_RETURN_CODE);
      saveParametersToSystemPtf(logger, ensemble);
      AltSystem.exit(MegaWizardEditor.WIZARD_FINISH_RETURN_CODE);
   }

   private void saveParametersToSystemPtf(IMessageLogger logger, Ensemble ensemble)
   {
      // module is the first in the list of modules
      IModule m = ensemble.getModules().get(0);
      AltNode[] clockList = new AltNode[0];
      
      // Produces a fresh system PTF tree from the edited ensemble, from which the module section
      // and the clock list are taken.
      AltNode sysPtf = ensemble.getExtension(IElementGeneratePTF.class).generatePTF(logger);
      AltNode modPtf = sysPtf.getChild("MODULE " + this.variantName);
      AltNode wsaPtf = sysPtf.getChild("WIZARD_SCRIPT_ARGUMENTS");
      AltNode clocks = wsaPtf.getChild("CLOCKS");
      clockList = clocks.getChildren("CLOCK");  

      AltNode.Builder builder = new AltNode.Builder(modPtf);
      // Writes a new WIZARD_SCRIPT_ARGUMENTS section holding every parameter descriptor's current
      // value as a string.
      builder.beginSection("WIZARD_SCRIPT_ARGUMENTS");
      for (IParameterDescriptor pd : m.getParameterDescriptors())
      {
         String pName = pd.getName();
         builder.addAssignment(pName, m.getValueString(pName));
      }
      builder.endSection();
      // class and class_version are copied from the module section originally read, so the
      // generated section keeps the class it came from.
      modPtf.setValue("class", this.modulePtf.getValue("class"));
      modPtf.setValue("class_version", this.modulePtf.getValue("class_version"));
      
      modPtf.setValue("SYSTEM_BUILDER_INFO/Do_Not_Generate", "0");
      
      AltNode realSystemPtf = systemPtf.getChild("SYSTEM");
      // now we need to modify the system.ptf
      // replace the original module section in the system.ptf
      int index = realSystemPtf.getChildIndex(this.modulePtf);
      // The index is read before the removal, so the new section goes back into the same slot and
      // the order of the other modules is kept.
      realSystemPtf.removeChild(this.modulePtf);
      // add the generated module section at the same position.
      realSystemPtf.addChild(modPtf, index);
      // now add the clocks as well.
      AltNode clocksNode = realSystemPtf.getChild("WIZARD_SCRIPT_ARGUMENTS/CLOCKS");
      // Each generated clock first removes any existing child "CLOCK <value>" from the original
      // clocks, so a clock of the same name is replaced rather than added twice.
      for (AltNode clockPtf : clockList)
      {
         clocksNode.removeChild("CLOCK " + clockPtf.getValue());
         clocksNode.addChild(clockPtf);
      }

      // Finally, write out the file.
      AltFile.writeFile(systemPtfFilename, AltNodePTF.toPTFString(systemPtf));
      
   }

   private void restoreParametersFromSystemPtf() throws AltNodeException
   {
      systemPtf = AltNodePTF.ptfFromFileOrURL(systemPtfFilename);
      if (systemPtf == null)
      {
         System.out.println("System PTF file not found: " + systemPtfFilename);
         AltSystem.exit(2);
      }
      
      // Looks for the module under SYSTEM, as "SYSTEM/MODULE <variantName>".
      modulePtf = systemPtf.getChild("SYSTEM/MODULE " + variantName);
      if (modulePtf == null)
      {
         System.out.println("Module not found.");
         AltSystem.exit(2);
      }
      
      // now get all parameters
      AltNode Wsa = modulePtf.getChild("WIZARD_SCRIPT_ARGUMENTS");
      if (Wsa != null)
      {
         // Every child of the section is copied as key and value; a repeated key keeps the value
         // it had last.
         for (int i=0; i<Wsa.getChildCount(); i++)
         {
            AltNode p = Wsa.getChild(i);
            restoredParameters.put(p.getKey(), p.getValue());
         }
      }
   }

   private void getWizardFromClassPtf() throws AltNodeException
   {
      
      classPtf = AltNodePTF.ptfFromFileOrURL(moduleDirectory + "/class.ptf");
      if (classPtf == null)
      {
         System.out.println("Class PTF file not found: " + moduleDirectory + "/class.ptf");
         AltSystem.exit(2);
      }
      // The wizard name is read from the path CLASS/MEGACORE_GENERATOR/wizard_name.
      wizardName = classPtf.getValue("CLASS/MEGACORE_GENERATOR/wizard_name");
      if (wizardName == null)
      {
         System.out.println("Wizard name not found in class.ptf file.");
         AltSystem.exit(2);
      }
   }

   private void processCommandLineSwtches(AltArgs args)
   {
      variantName = args.getSwitch("1");
      silent = args.getSwitchBoolean("silent", false);
      
      moduleDirectory = args.getSwitch("module_lib_dir");
      if (moduleDirectory == null)
      {
         System.out.println("Missing required argument: module_lib_dir.");
         AltSystem.exit(2);
      }
      
      String systemDirectory = args.getSwitch("system_directory");
      if (systemDirectory == null)
      {
         System.out.println("Missing required argument: system directory.");
         AltSystem.exit(2);
      }
      String systemName = args.getSwitch("system_name");
      if (systemName == null)
      {
         System.out.println("Missing required argument: system name.");
         AltSystem.exit(2);
      }
      // Builds the system PTF path from the two switches, e.g. system_directory "/work" and
      // system_name "top" give "/work/top.ptf".
      systemPtfFilename = systemDirectory+"/"+systemName+".ptf";
   }

   protected IEditor<EnsembleModel> getEditor(EnsembleModel model)
   {
      // Silent runs open the editor in the STANDALONE tool context, and all others in the
      // SOPC_BUILDER context.
      if (silent)
         return new MegaWizardEditor(model, megaProperties, IMegaWizard.EToolContext.STANDALONE, restoredParameters, wizardName);
      else
         return new MegaWizardEditor(model, megaProperties, IMegaWizard.EToolContext.SOPC_BUILDER, restoredParameters, wizardName);
   }
   
   protected boolean isCommandLineOnly()
   {
      return false;
   }

   protected Ensemble createEnsemble(Conan library, ProjectProperties properties, IMessageLogger logger)
   {
      Ensemble e = Ensemble.create();
      e.setQuartusRootDir(properties.getQuartusRootdir());
      e.setProjectName(properties.getQuartusProject());
      e.setProjectDirectory(properties.getProjectDirectory());
      String quartusDeviceFamily = properties.getQuartusDeviceFamily();
      // Maps the Quartus family name from the project properties to the ensemble's device family
      // id.
      IDeviceFamily.EDeviceFamily familyId = DeviceFamilyUtil.getQuartusDeviceFamily(quartusDeviceFamily);
      e.setDeviceFamily(familyId);
      return e;
   }
}
