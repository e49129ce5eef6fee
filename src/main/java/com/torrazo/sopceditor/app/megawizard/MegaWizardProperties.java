/*
 * Parses and holds the IP launcher's command-line options: the wizard and variant names, an
 * optional script, project and Quartus locations, look-and-feel and navigation choices, a set of
 * boolean generation switches, and leftover name=value arguments. parseCommandLine must run before
 * the getters, which only read what it stored. It ends the process with status 2 when no script is
 * given and either the wizard name or the variant file is missing. The variant getters derive a
 * directory, a root name and an HDL language from the one variant path.
 */
package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltSystem;

import java.io.File;
import java.util.HashMap;

public class MegaWizardProperties {

   private boolean newVariant;
   private File variantFile;
   private File wizardFile = null;
   private String wizardName;
   private String familyParameter;
   private String projectName;
   private String projectPath;
   private String quartusRootDir;
   private boolean mwLookAndFeel;
   private boolean mwNavigation;
   private boolean silentMode;
   private boolean earlyGen = false; // hidden --early_gen boolean
   private boolean cuspIp = false; // hidden --cusp_ip boolean
   private boolean limitfiles = false; // hidden --limitfiles boolean
   private boolean symbol = false; // hidden --symbol boolean
   private boolean component = false; // hidden --component boolean
   private boolean blackbox = false; // hidden --blackbox boolean
   private boolean report = false; // hidden --report boolean
   private boolean sim_netlist = false; // hidden --sim_netlist boolean
   private boolean synth_netlist = false; // hidden --synth_netlist boolean
   private boolean cef = false; // hidden --cef boolean
   /**
    * Filled from leftover --param.NAME=VALUE arguments, keyed by NAME.
    */
   private HashMap<String, String> guiParameters = new HashMap<String, String>();
   /**
    * Filled from other leftover NAME=VALUE arguments after one or two leading dashes are removed.
    */
   private HashMap<String, String> nongui_unusedParameters = new HashMap<String, String>();

   private boolean debug;

   private String scriptFileName = null;
   /**
    * Kept so getSwitchValue can read switches later; null until parseCommandLine runs.
    */
   private AltArgs commandLineSwitches = null;

   public MegaWizardProperties() {
   }

   public void parseCommandLine(final AltArgs args) {
      commandLineSwitches = args;

      final String wizardName = args.getSwitch("wizard");
      final String scriptFileName = args.getSwitch("script", "");

      this.scriptFileName = scriptFileName;
      // A wizard name is required only when no non-blank script is given; an empty --wizard=
      // passes this check but leaves wizardName null.
      if (((this.scriptFileName == null) || this.scriptFileName.trim().equalsIgnoreCase("")) && (wizardName == null)) {
         System.out.println("Missing required argument for wizard (element class) name");
         showCommandHelpAndExit();
      }

      if (wizardName != null && wizardName.length() > 0) {
         this.wizardName = wizardName;
      }

      final String szWizardFile = args.getSwitch("wizard_file", null);
      if ((szWizardFile != null) && (szWizardFile.trim().length() > 0)) {
         wizardFile = new File(szWizardFile.trim());
      }
      familyParameter = args.getSwitch("familyParameter");

      newVariant = args.getSwitchBoolean("n", false);

      // The laf and nav switches ask for the legacy behaviour, so the stored flags are their
      // inverse: no --laf means the MegaWizard look and feel.
      final boolean legacyLookAndFeel = args.getSwitchBoolean("laf", false);
      mwLookAndFeel = !legacyLookAndFeel;

      final boolean legacyNavigation = args.getSwitchBoolean("nav", false);
      mwNavigation = !legacyNavigation;

      silentMode = args.getSwitchBoolean("silent", false);

      debug = args.getSwitchBoolean("debug", false);

      projectName = args.getSwitch("projectname");
      // A blank value or the literal text null counts as not given.
      if ((projectName == null) || (projectName.trim().length() < 1) || projectName.equals("null")) {
         projectName = null;
      }

      projectPath = args.getSwitch("projectpath");
      if ((projectPath == null) || (projectPath.trim().length() < 1) || projectPath.equals("null")) {
         projectPath = null;
      }

      quartusRootDir = args.getSwitch("quartus_rootdir");
      // Falls back to the QUARTUS_ROOTDIR environment variable when the switch is absent or blank.
      if ((quartusRootDir == null) || (quartusRootDir.trim().length() < 1)) {
         quartusRootDir = System.getenv("QUARTUS_ROOTDIR");
      }

      earlyGen = args.getSwitchBoolean("early_gen", false);
      cuspIp = args.getSwitchBoolean("cusp_ip", false);
      limitfiles = args.getSwitchBoolean("limitfiles", false);
      symbol = args.getSwitchBoolean("symbol", false);
      component = args.getSwitchBoolean("component", false);
      blackbox = args.getSwitchBoolean("blackbox", false);
      report = args.getSwitchBoolean("report", false);
      sim_netlist = args.getSwitchBoolean("sim_netlist", false);
      synth_netlist = args.getSwitchBoolean("synth_netlist", false);
      cef = args.getSwitchBoolean("cef", false);

      // The first positional argument names the variant file; it is required unless a script name
      // is given.
      final String variantName = args.getSwitch("1");
      if (((scriptFileName == null) || scriptFileName.equalsIgnoreCase("")) && (variantName == null)) {
         System.out.println("Missing required argument for variant name");
         AltSystem.exit(2);
      }

      if (variantName != null) {
         variantFile = new File(variantName);
      }

      final String[] unusedargs = args.getUnusedArgumentsAsArray();
      if (unusedargs != null) {
         for (String arg : unusedargs) {
            // Example: --param.width=a=b stores width to a=b; the first eight characters,
            // --param., are cut off and only the first = separates name from value.
            if (arg.matches("--param\\..+=.*")) {
               arg = arg.substring(8);
               final String[] nv = arg.split("=", 2);
               guiParameters.put(nv[0], nv[1]);
            } else { // collect non-gui IP parameters
               if (arg.startsWith("--")) {
                  arg = arg.substring(2);
               } else if (arg.startsWith("-")) {
                  arg = arg.substring(1);
               }

               // Splits on every =, so depth=16 gives depth to 16, x=a=b keeps only x to a, and an
               // argument without = is dropped.
               final String[] nv = arg.split("=");
               if (nv.length > 1) {
                  nongui_unusedParameters.put(nv[0], nv[1]);
               }
            }
         }
      }
   }

   // Display command usage information and exit
   public void showCommandHelpAndExit() {
      System.out.println("Syntax: java -jar com.torrazo.iplauncher.jar --wizard=<entity-name> <variation-file-name>\n");
      AltSystem.exit(2);
   }

   public boolean getNewVariant() {
      return newVariant;
   }

   public boolean getDebug() {
      return debug;
   }

   /**
    * This and the other variant getters need a variant name to have been given; in a script run
    * without one, variantFile stays null.
    */
   public String getVariantName() {
      return variantFile.getPath();
   }

   public File getVariantDirectory() {
      // A bare file name has no parent, so foo.v maps to the current directory . while out/foo.v
      // maps to out.
      final String parentDir = variantFile.getParent();
      if (parentDir == null) {
         return new File(".");
      }
      return new File(parentDir);
   }

   public String getVariantRoot() {
      final String rootName = variantFile.getName();
      // Only the last extension is removed: my.core.vhd gives my.core, and a name with no dot is
      // returned whole.
      final int extensionIdx = rootName.lastIndexOf('.');
      if (extensionIdx < 0) {
         return rootName;
      }
      return rootName.substring(0, extensionIdx);
   }

   public IModuleGenerateHDL.HDLLanguage getVariantLanguage() {
      final String variantName = variantFile.getPath();
      // The last dot is searched in the whole path, so for dir.x/top the extension is x/top, which
      // falls through to Verilog.
      final int extensionIdx = variantName.lastIndexOf('.');
      if (extensionIdx < 0) {
         return IModuleGenerateHDL.HDLLanguage.VERILOG;
      }
      final String extension = variantName.substring(extensionIdx + 1);
      // Only vhd or vhdl, in any letter case, select VHDL; v, sv and everything else give Verilog.
      if (extension.equalsIgnoreCase("vhd") || extension.equalsIgnoreCase("vhdl")) {
         return IModuleGenerateHDL.HDLLanguage.VHDL;
      }
      return IModuleGenerateHDL.HDLLanguage.VERILOG;
   }

   public String getWizardName() {
      return wizardName;
   }

   public File getWizardFile() {
      return wizardFile;
   }

   public String getFamilyParameter() {
      return familyParameter;
   }

   public File getProjectFile() {
      // Both name and path are needed; name top with path work gives work/top.qpf.
      if ((projectName == null) || (projectPath == null)) {
         return null;
      }
      return new File(projectPath, projectName + ".qpf");
   }

   public File getQuartusRootDir() {
      // A blank value, left when neither the switch nor the environment variable had content,
      // yields null.
      if ((quartusRootDir == null) || (quartusRootDir.trim().length() <= 0)) {
         return null;
      }
      return new File(quartusRootDir);
   }

   public boolean isMWLookAndFeel() {
      return mwLookAndFeel;
   }

   public boolean isMWNavigation() {
      return mwNavigation;
   }

   public boolean isSilentMode() {
      return silentMode;
   }

   /**
    * Returns the live map, so changes made by callers change the stored parameters.
    */
   public HashMap<String, String> getGUIParameters() {
      return (guiParameters);
   }

   public HashMap<String, String> getNonGUIUnusedParameters() {
      return nongui_unusedParameters;
   }

   public String getScriptFileName() {
      return scriptFileName;
   }

   public boolean isCuspIp() {
      return cuspIp;
   }

   public boolean isEarlyGen() {
      return earlyGen;
   }

   /**
    * A module is deferred when it provides IModuleGenerateFileSets and --early_gen was not given.
    */
   public boolean isDeferredIp(final IModule module) {
      return (module.hasExtension(IModuleGenerateFileSets.class) && !isEarlyGen());
   }

   public boolean isLimitFiles() {
      return limitfiles;
   }

   public boolean isSymbol() {
      return symbol;
   }

   public boolean isComponent() {
      return component;
   }

   public boolean isBlackbox() {
      return blackbox;
   }

   public boolean isReport() {
      return report;
   }

   public boolean isSimNetlist() {
      return sim_netlist;
   }

   public boolean isSynthNetlist() {
      return synth_netlist;
   }

   public boolean isCef() {
      return cef;
   }

   /**
    * Reads straight from the stored AltArgs, so parseCommandLine must have run first.
    */
   public String getSwitchValue(final String switchName) {
      return (commandLineSwitches.getSwitch(switchName));
   }

   public AltArgs getCommandLineSwitches() {
      return (commandLineSwitches);
   }

}
