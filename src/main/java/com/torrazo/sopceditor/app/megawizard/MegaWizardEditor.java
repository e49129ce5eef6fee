/*
 * Runs one wizard session for a single module from start to process exit. start() creates the
 * module, either from the library by wizard name or from a wizard file. initModule() then restores
 * saved parameters and builds the preference map, and initializeModule() sets up the generators
 * from that map. After that, start() chooses the device family, applies command-line parameters,
 * adds the module to the ensemble and validates it. In silent mode it generates files and exits.
 * Otherwise it opens a property editor and may open a generation dialog. The fields module, prefs,
 * generator and iptbGenerator are shared by these steps, so the call order in start() matters.
 */
package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.iplauncher.generate.GenerateFileSetImpl;
import com.torrazo.iplauncher.generate.IGenerateFileSet;
import com.torrazo.iplauncher.generate.WrappedModule;
import com.torrazo.iplauncher.widgets.GenerationDialog;
import com.torrazo.iplauncher.widgets.MegaWizardPropertyEditor;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.megawizard2.theme.JRMWThemeManager;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.DeviceFamilyUtil;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopceditor.util.TeePrintStream;
import com.torrazo.sopceditor.widgets.AbstractPropertyEditor;
import com.torrazo.sopceditor.widgets.ExternalPropertyEditor;
import com.torrazo.sopceditor.widgets.ModulePropertyEditor;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.base.BasicEditor;
import com.torrazo.ui.components.IMessageIconProvider;
import com.torrazo.ui.ientity.messages.MessageIconProvider;
import com.torrazo.utilities.AltSystem;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Edits an EnsembleModel through the BasicEditor base. Each instance handles exactly one module,
 * kept in the module field.
 */
public class MegaWizardEditor extends BasicEditor<EnsembleModel>
{

   /**
    * The wizard to load. It comes from the explicit wizard argument or from the properties.
    * createModule matches it against catalog card names ignoring case.
    */
   private String core;
   /**
    * Path of the variant wrapper file. initModule opens it as a File to find saved parameters.
    */
   private String variant;

   /**
    * Command-line options. Mode flags, language, directories and file selections are all read from
    * here.
    */
   private MegaWizardProperties megaProperties;

   /**
    * Set only by initializeModule, and only when the module has the IPTB extension. When it is
    * non-null, silent generation takes the IPTB branch in start.
    */
   private IModuleGenerateFromIPTB iptbGenerator;
   /**
    * Taken from module.getGenerator(), or from the IModuleGenerateHDL extension when that returns
    * null. It is used for the default silent generation.
    */
   private IModuleGenerateHDL generator;

   /**
    * When this is SOPC_BUILDER, start returns after the editor closes instead of exiting the
    * process.
    */
   private IMegaWizard.EToolContext toolContext;
   /**
    * Parameters injected by the caller. When non-null, initModule applies them instead of reading
    * any wrapper file.
    */
   private Map<String, String> defaultParams;

   /**
    * Preference map. setPreferences replaces it, initializeModule reads the simgen keys from it,
    * and start reads "intended_family" from it.
    */
   private Map<String, String> prefs;
   /**
    * May be null. The progress and remove helpers do nothing in that case.
    */
   private MegaWizardSplash splashScreen;

   /* The return code when the user clicks the finish button of the wizard. */
   public final static int WIZARD_FINISH_RETURN_CODE = 4;

   /* The return code when the user clicks the cancel button of the wizard */
   public final static int WIZARD_CANCEL_RETURN_CODE = 2;

   /**
    * The module being edited. start sets it, and initModule may replace it with the single child
    * of a deferred system.
    */
   IModule module;

   /**
    * Console logger used unless a caller passes a different one to a method.
    */
   private IMessageLogger logger;

   /**
    * Constructs a new MegaWizardEditor.
    *
    * @param model - The EnsembleModel used by this <code>MegaWizardEditor</code>.
    * @param megaProperties - The properties specified by the command line.
    * @param splashWindow - The initial splash screen window from opening.
    */
   public MegaWizardEditor(EnsembleModel model, MegaWizardProperties megaProperties, MegaWizardSplash splashWindow) {
      // Standalone launch: no injected parameters, and the wizard name comes from the properties.
      this(model, megaProperties, IMegaWizard.EToolContext.STANDALONE, null, null);
      // Assigned after delegating so progress updates reach the splash. The logger created by the
      // delegated constructor is replaced by a fresh console logger.
      this.splashScreen = splashWindow;
      this.logger = new ConsoleMessageLogger();
   }


   /**
    * Constructs a new MegaWizardEditor.
    *
    * @param model - The EnsembleModel used by this <code>MegaWizardEditor</code>.
    * @param megaProperties - The properties specified by the command line for the master MegaWizard Entry
    * @param context - The context within which the wizard is running
    * @param parameters - A set of parameters passed in from the invoking UI, or null
    * @param wizard - The identifier of the wizard to invoke, or null to use the one from the properties
    */
   public MegaWizardEditor(EnsembleModel model, MegaWizardProperties megaProperties, IMegaWizard.EToolContext context,
         Map<String,String> parameters, String wizard)
   {
      super(model);
      // A null wizard falls back to the wizard name from the properties.
      if (wizard == null) {
         core = megaProperties.getWizardName();
      } else {
         core = wizard;
      }
      variant = megaProperties.getVariantName();
      this.megaProperties = megaProperties;
      toolContext = context;
      // Stored as given, including null. initModule uses null to mean "restore from files
      // instead".
      defaultParams = parameters;
      // Starts empty so that start and initializeModule read missing keys as null. This matters on
      // the path where defaultParams is used, because setPreferences is never called there.
      prefs = new HashMap<String, String>();
      logger = new ConsoleMessageLogger();
   }

   /**
    * Restore the parameters set in the wizard.
    *
    * @param wrapper - The wizard with parameters.
    *
    * @return boolean True if the parameters were restored successful.
    */
   private boolean restoreParameters(File wrapper)
   {
      // Parses the wrapper using the family parameter from the properties. A null result skips
      // parameter restoration, but preferences are still built below.
      MegaWizardLegacyDocument document = MegaWizardLegacyDocument.createDocumentFromWrapper(wrapper, megaProperties.getFamilyParameter(), logger);
      if (document != null)
      {
         Map<String, String> params = document.getMegaWizardParameters();
         // Applies each saved parameter separately. A RuntimeException from the module drops only
         // that parameter, with a warning, and the loop continues.
         for (String name : params.keySet())
         {
            String text = "Setting parameter - " + name + "=" + params.get(name);
            IMessage message = Messages.createDebug(text);
            logger.receiveMessage(message);
            try
            {
               module.setValueString(name, params.get(name));
            } catch (RuntimeException e)
            {
               text = "There was a problem setting parameter " + name + " to " + params.get(name) + ".  " +
                  "This parameter setting is being ignored.";
               message = Messages.createWarning(text);
               logger.receiveMessage(message);
            }
         }
      }
      // Called even when document is null, so command-line generation settings still reach the
      // preferences. The result is always true.
      return setPreferences(document);
   }


   /**
    * Set the MegaWizard GUI Preferences from the legacy document and the command line options.
    *
    * @param document - The legacy MegaWizard document
    * @return Always true.
    */
   private boolean setPreferences (MegaWizardLegacyDocument document)
   {

      // The map is reset first. When a document exists, its preference map becomes the current
      // one, and the entries below are added to that map.
      prefs = new HashMap<String, String>();

      if (document != null) {
        prefs = document.getMegawizardPreferences();
      }

      //The following preference are being set to use with non-GUI mode
      if (megaProperties.isLimitFiles()) {
         if (megaProperties.isSimNetlist()) {
            prefs.put(MWLauncherResource.SIMGEN_ENABLED_PREFERENCE.toString(),"1");
            // initializeModule later reads the leading characters of this value to pick VHDL or
            // Verilog simulation output.
            prefs.put(MWLauncherResource.SIMGEN_LANGUAGE_PREFERENCE.toString(),megaProperties.getVariantLanguage().toString());
         } else {
            prefs.put(MWLauncherResource.SIMGEN_ENABLED_PREFERENCE.toString(),"0");
         }
         if(megaProperties.isSynthNetlist()) {
            prefs.put(MWLauncherResource.GENERATION_GREYBOX_PREFERENCE.toString(),"1");
         }else {
            prefs.put(MWLauncherResource.GENERATION_GREYBOX_PREFERENCE.toString(),"0");
         }
         if(megaProperties.isSymbol()) {
            prefs.put(MWLauncherResource.GENERATION_SYMBOL_PREFERENCE.toString(),"1");
         }else {
            prefs.put(MWLauncherResource.GENERATION_SYMBOL_PREFERENCE.toString(),"0");
         }
         if(megaProperties.isBlackbox()) {
            prefs.put(MWLauncherResource.GENERATION_BLACKBOX_PREFERENCE.toString(),"1");
         }else {
            prefs.put(MWLauncherResource.GENERATION_BLACKBOX_PREFERENCE.toString(),"0");
         }
         if(megaProperties.isComponent()) {
            prefs.put(MWLauncherResource.GENERATION_COMPONENT_PREFERENCE.toString(),"1");
         }else {
            prefs.put(MWLauncherResource.GENERATION_COMPONENT_PREFERENCE.toString(),"0");
         }
         if(megaProperties.isReport()) {
            prefs.put(MWLauncherResource.GENERATION_REPORT_PREFERENCE.toString(),"1");
         }else {
            prefs.put(MWLauncherResource.GENERATION_REPORT_PREFERENCE.toString(),"0");
         }
      }

      // when cef option has been chosen force generation of symbol files
      if (megaProperties.isCef() || megaProperties.isSymbol()) {
         prefs.put(MWLauncherResource.GENERATION_FORCE_SYMBOL_PREFERENCE.toString(),"1");
      }

      // when debug option has been chosen set debug preference to true
      if (megaProperties.getDebug() == true) {
         prefs.put(MWLauncherResource.DEBUG_PREFERENCE.toString(),"1");
      }

      // put language in hash table
      prefs.put(MWLauncherResource.GENERATION_LANGUAGE_PREFERENCE.toString(),
           megaProperties.getVariantLanguage().toString());

      // getCanonicalPath can throw IOException. The stack trace is then printed, and the copy of
      // unused parameters below is skipped because it sits in the same try.
      try {

         // put generation directory in hash table
         prefs.put(MWLauncherResource.GENERATION_DIRECTORY_PREFERENCE.toString(),
             megaProperties.getVariantDirectory().getCanonicalPath());

         // Each unused non-GUI parameter is copied as its string value. It overwrites any earlier
         // entry with the same key.
         if (megaProperties.getNonGUIUnusedParameters() != null) {
            Iterator nondefaultit = megaProperties.getNonGUIUnusedParameters().keySet().iterator();
            while (nondefaultit.hasNext()) {
               String key = nondefaultit.next().toString();
               prefs.put(key, megaProperties.getNonGUIUnusedParameters().get(key).toString());
            }
         }
      } catch (IOException f) {
         f.printStackTrace();
      }

      // Stored as the map's toString form, "{key=value, ...}", under the module in the ensemble.
      // updateFileSetTypeList parses that string back, so the module must already be set when this
      // runs.
      EditorUtils.setBonusData(getModel().getEnsemble(), module, MegaWizardPropertyEditor.MEGAWIZARD_UIPREFERENCES, prefs.toString());

      return true;

   }

   /**
    * Entry point of a session. Every path ends in AltSystem.exit with the finish or cancel code,
    * except the SOPC builder context, which returns after the editor closes.
    */
   public void start()
   {
      // An empty anonymous SopcEditorTool is registered with the editor and later passed to
      // whichever property editor is chosen.
      IEditorTool<EnsembleModel> tool = new SopcEditorTool()
      {
      };
      // The splash advances through 25, 40, 60, 90 and 100 as the stages below complete.
      updateSplashProgressValue(25);
      addTool(tool);

      // Debug takes precedence over silent mode. In debug plus silent mode, output is teed to the
      // log and the console inside redirectOutputToDebugLog.
      if(megaProperties.getDebug()) {
         //redirect the stdout and stderr to the debug log file.
         redirectOutputToDebugLog();
      } else if (megaProperties.isSilentMode()) {
         redirectOutputToStdOut();
      }


      try {
         // Without a wizard file, the module comes from the library by core name. With one, the
         // file is analysed and a matching catalog card is instantiated.
         if (megaProperties.getWizardFile() == null) {
            // Attempt to get the module from the Library.
            module = EditorLibrary.createModule(getModel().getLibrary(), core);
         } else {
            module = createModule(getModel().getLibrary(), megaProperties.getWizardFile(), core, logger);
         }
         // A missing module is reported as not found, and the process exits with the cancel code.
         if (module == null)
         {
            String format = MWLauncherResource.WIZARD_NOT_FOUND.toString();
            String text = MessageFormat.format(format, core);
            IMessage message = Messages.createError(text);
            logger.receiveMessage(message);
            AltSystem.exit(MegaWizardEditor.WIZARD_CANCEL_RETURN_CODE);
         }
         // Only library-created modules are wrapped, passing the debug flag and whether the module
         // is deferred IP. Modules from a wizard file are used as is.
         if (megaProperties.getWizardFile() == null)
         {
            module = new WrappedModule(module, megaProperties.getDebug(), megaProperties.isDeferredIp(module));
         }
      } catch (RuntimeException e) {
         String format = MWLauncherResource.WIZARD_NOT_FOUND.toString();
         String text = MessageFormat.format(format, core);
         IMessage message = Messages.createError(text);
         logger.receiveMessage(message);
         e.printStackTrace();
         AltSystem.exit(MegaWizardEditor.WIZARD_CANCEL_RETURN_CODE);
      }
      updateSplashProgressValue(40);

      // Initial standalone values are set before initModule, so parameters restored from a wrapper
      // or injected map override them.
      if(module.hasExtension(IModuleSetInitialParameterValues.class))
      {
         IModuleSetInitialParameterValues setInitialVals = module.getExtension(IModuleSetInitialParameterValues.class);
         setInitialVals.setInitialParameterValues(IModuleSetInitialParameterValues.EToolContext.STANDALONE);
      }



      // Must run before the family is chosen, because the "intended_family" lookup below reads the
      // prefs that initModule builds.
      initModule(module);

      // The family starts as the ensemble's own. It is also the family used for generation when
      // the module cannot take a family.
      IDeviceFamily deviceFamily = DeviceFamily.getDeviceFamily(getModel().getEnsemble().getDeviceFamily());
      File quartusRootdir = getModel().getProjectProperties().getQuartusRootdir();
      File quartusProjdir = getModel().getProjectProperties().getProjectDirectory();
      Collection<IDeviceFamily> deviceFamilies = null;
      // Installed families are looked up in the project directory when one is configured,
      // otherwise in the Quartus root. The result is only passed to MegaWizardPropertyEditor.
      if (quartusProjdir != null)
      {
         deviceFamilies=DeviceFamilyUtil.getInstalledDeviceFamilies(quartusProjdir);
      } else
      {
         deviceFamilies=DeviceFamilyUtil.getInstalledDeviceFamilies(quartusRootdir);
      }

      // A family is applied only when the module supports ISetDeviceFamily.
      if (module.hasExtension(ISetDeviceFamily.class))
      {
         ISetDeviceFamily moduleSetDevice = module.getExtension(ISetDeviceFamily.class);

         // Comes from the legacy document's preferences or from command-line unused parameters
         // copied into prefs.
         String deviceFamilyString = prefs.get("intended_family");
         // In GUI mode a recorded intended family overrides the ensemble's family. In silent mode
         // the ensemble's family is kept unless its name is "unknown" in any case. Then the
         // recorded family is used, or the process exits with an error when none is recorded.
         if(!megaProperties.isSilentMode() && deviceFamilyString != null) {
            deviceFamily = DeviceFamily.getDeviceFamily( DeviceFamilyUtil.getQuartusDeviceFamily(deviceFamilyString));
         } else if(deviceFamily.getDeviceFamily().toString().equalsIgnoreCase("unknown")){
            if(deviceFamilyString != null) {
               deviceFamily = DeviceFamily.getDeviceFamily( DeviceFamilyUtil.getQuartusDeviceFamily(deviceFamilyString));
            } else {
               String text = "Invalid device family \"UNKNOWN\", please specify a valid device family";
               IMessage message = Messages.createError(text);
               logger.receiveMessage(message);
               AltSystem.exit(MegaWizardEditor.WIZARD_CANCEL_RETURN_CODE);
            }

         }
         // If translating the recorded name still gives UNKNOWN, the upper-cased raw string is
         // tried as a family name.
         if (deviceFamily.getDeviceFamily().equals(IDeviceFamily.EDeviceFamily.UNKNOWN) && deviceFamilyString!=null)
         {
            deviceFamily = DeviceFamily.getDeviceFamily(deviceFamilyString.toUpperCase());
         }
         // Falls back to the UNKNOWN family object when the lookups above returned null.
         if(deviceFamily==null) { //If device family was not specfied in gui or in command line
            deviceFamily = DeviceFamily.getDeviceFamily(IDeviceFamily.EDeviceFamily.UNKNOWN);
         }
         moduleSetDevice.setDeviceFamily(deviceFamily);
         // The ensemble is updated as well, so its family matches the module's.
         getModel().getEnsemble().setDeviceFamily(deviceFamily);
      }

      // Apply GUI parameters
      applyCmdGUIParameters(module);

      // Associate the module with an SOPC ensemble.
      getModel().getEnsemble().addElement(module);
      // From here the module is part of the ensemble, so its bonus data can be read there.
      updateSplashProgressValue(60);

      // validation messages are only reported in silent mode or when debugging
      IMessageLogger validationLogger;
      // Messages are discarded in GUI mode unless the project is in debug mode.
      if(!megaProperties.isSilentMode() && !getModel().getProjectProperties().getDebug()) {
         validationLogger = new NullMessageLogger();

      } else {
         validationLogger = logger;
      }
      module.validate(validationLogger);

      updateSplashProgressValue(90);

      // Silent operation
      if (megaProperties.isSilentMode())
      {
         // The name was set from the variant root by initModule and initializeModule.
         String name = module.getName();

         // Precedence: deferred IP uses file-set generation. Otherwise a module with the IPTB
         // extension and limit-files generates the selected file types. Anything else calls
         // generateHDL on the plain generator.
         if (megaProperties.isDeferredIp(module)) // Deferred generation case
         {
            generateHDLFiles(name, deviceFamily, logger);
         } else if (iptbGenerator != null) // IPTB
         {
            if (megaProperties.isLimitFiles())
            {
               // Collects the requested IPTB file types. The list is passed on only when it has at
               // least one entry.
               ArrayList<IModuleGenerateFromIPTB.EIPTBFileType> list = new ArrayList<IModuleGenerateFromIPTB.EIPTBFileType>();
               if (megaProperties.isSimNetlist())
               {
                  // Simulation output uses the variant language, the same value recorded as the
                  // simgen language in setPreferences.
                  iptbGenerator.setSimulationOutput(true, megaProperties.getVariantLanguage());
               }
               if (megaProperties.isSynthNetlist() && module.hasExtension(IModuleGenerateFromIPTB2.class))
               {
                  // This local variable hides the field. Greybox is enabled on the IPTB2 extension
                  // only when a synth netlist is requested.
                  IModuleGenerateFromIPTB2 iptbGenerator = module
                        .getExtension(IModuleGenerateFromIPTB2.class);
                  iptbGenerator.enableGreybox(true);
               }
               // Cef implies a symbol here, as it does for the force-symbol preference.
               if (megaProperties.isSymbol() || megaProperties.isCef())
               {
                  list.add(IModuleGenerateFromIPTB.EIPTBFileType.SYMBOL);
               }
               if (megaProperties.isBlackbox())
               {
                  list.add(IModuleGenerateFromIPTB.EIPTBFileType.BLACKBOX);
               }
               if (megaProperties.isComponent())
               {
                  list.add(IModuleGenerateFromIPTB.EIPTBFileType.COMPONENT);
               }
               if (megaProperties.isReport())
               {
                  list.add(IModuleGenerateFromIPTB.EIPTBFileType.REPORT);
               }
               if (list.size() > 0)
                  iptbGenerator.setFilesToGenerate(list);
               iptbGenerator.generateHDL(name, logger, null);
            } else // Generate all files
            {
               // Without limit-files, IPTB modules generate all files through the plain generator.
               generator.generateHDL(name, logger, null);
            }
         } else // Default generation
         {
            generator.generateHDL(name, logger, null);
         }
         // The silent path always ends the process with the finish code after generation, even if
         // generation logged errors.
         AltSystem.exit(MegaWizardEditor.WIZARD_FINISH_RETURN_CODE);
      } else

      // MegaWizard IP
      {
         // Look and feel is set before any editor window is built.
         JRMWThemeManager.initializeLookAndFeel(megaProperties.isMWLookAndFeel(), megaProperties.isMWNavigation());
         AbstractPropertyEditor propertyEditor = null;
         // Editor choice: MegaWizardPropertyEditor for IMegaWizard modules, then
         // ExternalPropertyEditor for modules with external editor hooks, else the generic
         // ModulePropertyEditor.
         if (module.hasExtension(IMegaWizard.class))
         {
            propertyEditor = new MegaWizardPropertyEditor(tool, module, deviceFamily, deviceFamilies,toolContext, megaProperties);

         }
         // Load a legacy ip if it has the hooks
         else if (module.hasExtension(IExternalModuleEditor.class))
         {
            IExternalModuleEditor extEditor = module
                  .getExtension(IExternalModuleEditor.class);
            propertyEditor = new ExternalPropertyEditor(tool, module, extEditor, logger,megaProperties.getNewVariant());
         }

         if (propertyEditor == null)
         {
            propertyEditor = new ModulePropertyEditor(tool, module);
         }

         // The splash completes and is removed just before the blocking editor appears.
         updateSplashProgressValue(100);
         removeSplashWindow();

         // Blocks until the editor closes. The argument is false only in the SOPC builder context.
         // The result tells whether the user finished rather than cancelled.
         boolean bWizardStatus = propertyEditor.runEditorAndWait(!IMegaWizard.EToolContext.SOPC_BUILDER.equals(toolContext));

         // In the SOPC builder context start simply returns, leaving the module in the ensemble
         // and the process running.
         if (!IMegaWizard.EToolContext.SOPC_BUILDER.equals(toolContext))
         {
            if (bWizardStatus == true)
            {
               // Modules with file sets generate through a dialog whose event handler ends the
               // process. Other modules exit at once with the finish code.
               if (module.hasExtension(IModuleGenerateFileSets.class))
               {
                  triggerGUITimeGeneration(module.getName(), deviceFamily, logger);
               } else
               {
                  AltSystem.exit(MegaWizardEditor.WIZARD_FINISH_RETURN_CODE);
               }
            } else
            {
               AltSystem.exit(MegaWizardEditor.WIZARD_CANCEL_RETURN_CODE);
            }
         }
      }
   }


   /**
    * Returns null when the file does not exist, when no card name matches coreName ignoring case,
    * or when the card carries no element class. Otherwise it returns a new instance of the matched
    * class.
    */
   private IModule createModule(Conan library, File wizardFile, String coreName, final IMessageLogger messageLogger)
   {
      if (wizardFile.exists())
      {
         // Forwards every message except Progress-level ones, comparing level names ignoring case.
         IMessageLogger libraryLogger = new IMessageLogger()
         {

            @Override
            public void receiveMessage(IMessage message)
            {
               //suppress chatty progress messages
               if (!message.getLevel().toString().equalsIgnoreCase(EMessageLevel.Progress.toString()))
                  messageLogger.receiveMessage(message);

            }
         };
         List<ICatalogCard> cards = library.analyse(wizardFile, true,libraryLogger);
         ICatalogCard wizardCard = null;
         Iterator<ICatalogCard> iter = cards.iterator();
         while (iter.hasNext())
         {
            ICatalogCard card = iter.next();
            // The loop does not stop at a match, so when several cards match, the last one is
            // used.
            if (card.getName().equalsIgnoreCase(coreName))
            {
               wizardCard = card;
            }
         }
         if (wizardCard != null)
         {
            @SuppressWarnings("unchecked")
            IElementClass<? extends IElement> elementClass = wizardCard.getObject(IElementClass.class);
            if (elementClass == null)
            {
               return null;
            }
            // An instance that is not an IModule throws ClassCastException. start catches that and
            // reports the wizard as not found.
            return (IModule) elementClass.newInstance();
         }
      }
      return null;
   }

   /**
    * Shows the generation dialog and hands it a task that generates the file sets. The event
    * handler ends the process when the dialog reports Finished or Canceled.
    */
   private void triggerGUITimeGeneration(String outputName, IDeviceFamily deviceFamily, IMessageLogger logger)
   {
      IMegaWizardEventHandler eventHandler = new IMegaWizardEventHandler()
      {

         @Override
         public void processEvent(IMegaWizardEvent event)
         {
            // States other than Finished and Canceled are ignored, so the dialog stays open.
            EMegaWizardState state = event.getState();
            switch (state)
            {
               case Finished:
                  AltSystem.exit(MegaWizardEditor.WIZARD_FINISH_RETURN_CODE);
               case Canceled:
                  AltSystem.exit(MegaWizardEditor.WIZARD_CANCEL_RETURN_CODE);
                  break;
               default:
                  break;
            }

         }
      };
      // The dialog is built around the module field, not around a parameter.
      final GenerationDialog generationDialog = new GenerationDialog(module, eventHandler, megaProperties.getDebug(), logger);
      // iconify and restore to bring the dialog to the user's attention
      generationDialog.setExtendedState(Frame.ICONIFIED);
      generationDialog.setExtendedState(Frame.NORMAL);
      generationDialog.setVisible(true);
      generationDialog.toFront();

      // The task logs through the dialog's own logger so messages appear in the dialog. Any
      // exception prints a cancel notice and a stack trace, and updateButtons is then skipped.
      Runnable runnable = new Runnable()
      {

         @Override
         public void run()
         {
            try
            {
               IMessageLogger guiLogger = generationDialog.getGUILogger();
               generateHDLFiles(outputName, deviceFamily, guiLogger);
               generationDialog.updateButtons();
            } catch (Exception e)
            {
               System.out.print("Cancel operation triggered ...");
               e.printStackTrace();
            }
         }
      };
      // The dialog runs the task; generation starts only from this call.
      generationDialog.triggerGeneration(runnable);
   }

   /**
    * Helper method to generate the selected file sets of the module.
    */
   private void generateHDLFiles(String name, IDeviceFamily deviceFamily, IMessageLogger logger)
   {

      // Errors are reported with the exception's message and not rethrown, so callers continue;
      // the silent path still exits with the finish code.
      try
      {
         // Filled with the preference-derived types first, then QIP.
         Vector<IGenerateFileSet.FileSetType> listFStype = new Vector<IGenerateFileSet.FileSetType>();

         // Vector will be populated based on user prefrences supplied through command line option etc.
         updateFileSetTypeList(listFStype);

         // We always create a QIP file and add it to the list of filesets to generate
         listFStype.add(IGenerateFileSet.FileSetType.QIP);

         // Construct the file generator ...
         GenerateFileSetImpl fileSet = new GenerateFileSetImpl(megaProperties, deviceFamily, module);

         // Generate the files ...
         fileSet.generateFileSet(name, listFStype, logger);

      } catch (Exception e)
      {
         IMessage message = Messages.createError(e.getMessage());
         logger.receiveMessage(message);
         e.printStackTrace();
      }
   }

   /**
    * 
    * @param listFStype Vector of FileSetType will be updated based on user's preferences received from command line options or the wrappers.
    */
   protected void updateFileSetTypeList(Vector<IGenerateFileSet.FileSetType> listFStype)
   {
      // Three cases. Silent mode adds types only with limit-files, so without it only the caller's
      // QIP is generated. CUSP IP in GUI mode reads the stored preference string. Any other GUI
      // mode uses a fixed set. Example: silent with limit-files, sim netlist and report gives
      // SIMULATION, REPORT, and the caller then adds QIP.
      if (megaProperties.isSilentMode())
      {
         if (megaProperties.isLimitFiles())
         {
            if (megaProperties.isSimNetlist())
            {
               listFStype.add(IGenerateFileSet.FileSetType.SIMULATION);
            }
            if (megaProperties.isSynthNetlist())
            {
               listFStype.add(IGenerateFileSet.FileSetType.GREYBOX);
            }
            if (megaProperties.isSymbol() || megaProperties.isCef())
            {
               listFStype.add(IGenerateFileSet.FileSetType.SYMBOL);
            }
            if (megaProperties.isBlackbox())
            {
               listFStype.add(IGenerateFileSet.FileSetType.BLACK_BOX);
            }
            if (megaProperties.isComponent())
            {
               listFStype.add(IGenerateFileSet.FileSetType.COMPONENT_DECLERATION);
            }
            if (megaProperties.isReport())
            {
               listFStype.add(IGenerateFileSet.FileSetType.REPORT);
            }
         }
      } else if (megaProperties.isCuspIp())
      {
         Map<String, String> userPrefrences = new HashMap<String, String>();
         // The string setPreferences stored via the map's toString.
         Object objPrefs = EditorUtils.getBonusData(getModel().getEnsemble(), module, MegaWizardPropertyEditor.MEGAWIZARD_UIPREFERENCES);

         if (objPrefs instanceof String)
         {
            // parse the "{key=value, ...}" form written by setPreferences
            String prefs = (String)objPrefs;
            // Strips the braces. Example: "{symbol=1, report=0}" becomes "symbol=1, report=0",
            // which splits into "symbol=1" and "report=0", so only SYMBOL is added.
            prefs = prefs.substring(1, prefs.length()-1);

            // Splitting on ", " and the first "=" assumes that no key contains those characters. A
            // part without "=" (the rest of a value holding ", ") is skipped.
            String[] parts = prefs.split(", ");

            // An empty stored map, "{}", leaves one empty part with no "=", so nothing is added.
            if (parts[0].indexOf("=")!= -1){
               for (int i = 0; i<parts.length; i++){
                  String entry[] = parts[i].split("=", 2);
                  if (entry.length > 1)
                     userPrefrences.put(entry[0], entry[1]);
               }

               // Each key counts only when its value is "1" in any case. Missing keys add nothing.
               if (userPrefrences != null && userPrefrences.get("simgen_enabled") != null && userPrefrences.get("simgen_enabled").equalsIgnoreCase("1")){
                  listFStype.add(IGenerateFileSet.FileSetType.SIMULATION);
               }
               if (userPrefrences != null && userPrefrences.get("greybox_enabled") != null && userPrefrences.get("greybox_enabled").equalsIgnoreCase("1")){
                  listFStype.add(IGenerateFileSet.FileSetType.GREYBOX);
               }
               if (userPrefrences != null && userPrefrences.get("symbol") != null && userPrefrences.get("symbol").equalsIgnoreCase("1")){
                  listFStype.add(IGenerateFileSet.FileSetType.SYMBOL);
               }
               if (userPrefrences != null && userPrefrences.get("blackbox") != null && userPrefrences.get("blackbox").equalsIgnoreCase("1")){
                  listFStype.add(IGenerateFileSet.FileSetType.BLACK_BOX);
               }
               if (userPrefrences != null && userPrefrences.get("component") != null && userPrefrences.get("component").equalsIgnoreCase("1")){
                  listFStype.add(IGenerateFileSet.FileSetType.COMPONENT_DECLERATION);
               }
               if (userPrefrences != null && userPrefrences.get("report") != null && userPrefrences.get("report").equalsIgnoreCase("1")){
                  listFStype.add(IGenerateFileSet.FileSetType.REPORT);
               }
            }
         }
      } else
      {
         // GUI mode
         listFStype.add(IGenerateFileSet.FileSetType.SYMBOL);
         if (IModuleGenerateHDL.HDLLanguage.VHDL.equals(megaProperties.getVariantLanguage()))
         {
            listFStype.add(IGenerateFileSet.FileSetType.COMPONENT_DECLERATION);
         } else
         {
            listFStype.add(IGenerateFileSet.FileSetType.BLACK_BOX);
         }
         listFStype.add(IGenerateFileSet.FileSetType.REPORT);
         listFStype.add(IGenerateFileSet.FileSetType.SIMULATION);
      }
   }

   private void applyCmdGUIParameters(IModule targetModule)
   {
      HashMap<String, String> params = megaProperties.getGUIParameters();
      // An empty map skips validation as well as setting.
      if (params.size() > 0)
      {
         for (String key : params.keySet())
         {
            try
            {
               // Parameters the module rejects are reported as a warning and ignored. Validation
               // then runs once after all of them are set.
               targetModule.setValueString(key, params.get(key));
            } catch (Exception e)
            {
               logger.receiveMessage(Messages.createWarning("There was a problem setting parameter " + key + " to "
                  + params.get(key) + ".  This parameter setting is being ignored."));
            }
         }
         targetModule.validate(logger);
      }
   }

   /**
    * Restore the parameters generated programmatically.
    */
   private void restoreParametersFromHash()
   {
      // Not guarded, so a RuntimeException from setValueString propagates out of initModule.
      // restoreParameters, by contrast, catches it per parameter.
      for (String name : defaultParams.keySet())
      {
         module.setValueString(name, defaultParams.get(name));
      }
   }

   /**
    * Names the module, finds its generator, and sets the generator's language and destination
    * directories. It then configures either IPTB extension the same way: Quartus root, project,
    * and simulation output from prefs.
    */
   void initializeModule(IMessageLogger messageLogger)
   {
      // Named again because initModule may have replaced the module with a deferred system's child
      // after naming the first one.
      module.setName(megaProperties.getVariantRoot());


      generator = module.getGenerator();
      if (generator == null && module.hasExtension(IModuleGenerateHDL.class))
      {
         generator = module.getExtension(IModuleGenerateHDL.class);
      }
      if (generator != null)
      {
         generator.setGenerationLanguage(megaProperties.getVariantLanguage());
         // Reports and output both go to the variant directory when one is given, otherwise to the
         // project directory.
         File reportDir = getModel().getProjectProperties().getProjectDirectory();
         File outputDir = getModel().getProjectProperties().getProjectDirectory();
         if (megaProperties.getVariantDirectory() != null)
         {
            reportDir = megaProperties.getVariantDirectory();
            outputDir = megaProperties.getVariantDirectory();
         }
         generator.setDestinationPaths(reportDir, outputDir);
      }
      if (module.hasExtension(IModuleGenerateFromIPTB.class))
      {
         iptbGenerator = module.getExtension(IModuleGenerateFromIPTB.class);
         File quartusRootdir = getModel().getProjectProperties().getQuartusRootdir();
         // A missing Quartus root is logged as an error, but setup continues.
         if (quartusRootdir == null)
         {
            IMessage message = Messages.createError(MWLauncherResource.NO_QUARTUS_ROOTDIR_DEFINED.toString());
            logger.receiveMessage(message);
         } else
         {
            iptbGenerator.setQuartusRootdir(quartusRootdir);
         }
         
         File quartusProjdir = getModel().getProjectProperties().getProjectDirectory();
         // A missing project directory falls back to the process working directory, with a
         // warning.
         if (quartusProjdir == null)
         {
            IMessage message = Messages.createWarning(MWLauncherResource.NO_PROJECT_DIRCTORY_DEFINED.toString());
            logger.receiveMessage(message);
            quartusProjdir = new File(System.getProperty("user.dir"));
         }

         String quartusProjname = getModel().getProjectProperties().getQuartusProject();
         // A null or empty project name only warns, and no project is set on the generator.
         if (quartusProjname == null || quartusProjname.equals(""))
         {
            IMessage message = Messages.createWarning(MWLauncherResource.NO_PROJECT_NAME_DEFINED.toString());
            logger.receiveMessage(message);
         } else
         {
            File quartusProject = new File(quartusProjdir, quartusProjname);
            iptbGenerator.setQuartusProject(quartusProject);
         }

         // Simulation output is enabled only when both preferences exist and enabled is "1". The
         // language is chosen by prefix: a value starting with "vhdl" selects VHDL, and one
         // starting with "verilog" selects VERILOG, ignoring case.
         String simgenEnabled = prefs.get(MWLauncherResource.SIMGEN_ENABLED_PREFERENCE.toString());
         String simgenLanguage = prefs.get(MWLauncherResource.SIMGEN_LANGUAGE_PREFERENCE.toString());
         if (simgenEnabled != null && simgenLanguage != null)
         {

            if (simgenEnabled.equals("1") && simgenLanguage.substring(0,4).equalsIgnoreCase("vhdl"))
            {
               iptbGenerator.setSimulationOutput(true, IModuleGenerateHDL.HDLLanguage.VHDL);
            } else if (simgenEnabled.equals("1") && simgenLanguage.substring(0,7).equalsIgnoreCase("verilog"))
            {
               iptbGenerator.setSimulationOutput(true, IModuleGenerateHDL.HDLLanguage.VERILOG);
            }
         }
      }

      // The megawizard2 IPTB interface gets the same setup. Its local variable hides the field,
      // which is not changed here.
      if (module.hasExtension(com.torrazo.megawizard2.utilities.IModuleGenerateFromIPTB.class))
      {
         com.torrazo.megawizard2.utilities.IModuleGenerateFromIPTB iptbGenerator = module
            .getExtension(com.torrazo.megawizard2.utilities.IModuleGenerateFromIPTB.class);
         File quartusRootdir = getModel().getProjectProperties().getQuartusRootdir();
         if (quartusRootdir == null)
         {
            IMessage message = Messages.createError(MWLauncherResource.NO_QUARTUS_ROOTDIR_DEFINED.toString());
            logger.receiveMessage(message);
         } else
         {
            iptbGenerator.setQuartusRootdir(quartusRootdir);
         }
         
         File quartusProjdir = getModel().getProjectProperties().getProjectDirectory();
         if (quartusProjdir == null)
         {
            IMessage message = Messages.createWarning(MWLauncherResource.NO_PROJECT_DIRCTORY_DEFINED.toString());
            logger.receiveMessage(message);
            quartusProjdir = new File(System.getProperty("user.dir"));
         }

         String quartusProjname = getModel().getProjectProperties().getQuartusProject();
         if (quartusProjname == null || quartusProjname.equals(""))
         {
            IMessage message = Messages.createWarning(MWLauncherResource.NO_PROJECT_NAME_DEFINED.toString());
            logger.receiveMessage(message);
         } else
         {
            File quartusProject = new File(quartusProjdir, quartusProjname);
            iptbGenerator.setQuartusProject(quartusProject);
         }

         String simgenEnabled = prefs.get(MWLauncherResource.SIMGEN_ENABLED_PREFERENCE.toString());
         String simgenLanguage = prefs.get(MWLauncherResource.SIMGEN_LANGUAGE_PREFERENCE.toString());
         if (simgenEnabled != null && simgenLanguage != null)
         {

            if (simgenEnabled.equals("1") && simgenLanguage.substring(0,4).equalsIgnoreCase("vhdl"))
            {
               iptbGenerator.setSimulationOutput(true, IModuleGenerateHDL.HDLLanguage.VHDL);
            } else if (simgenEnabled.equals("1") && simgenLanguage.substring(0,7).equalsIgnoreCase("verilog"))
            {
               iptbGenerator.setSimulationOutput(true, IModuleGenerateHDL.HDLLanguage.VERILOG);
            }
         }
      }
   }

   protected IMessageIconProvider getMessageIconProvider()
   {
      // Icons come from the shared MessageIconProvider instance.
      return MessageIconProvider.getInstance();
   }

   public void setSplashscreen(MegaWizardSplash window)
   {
      this.splashScreen = window;
   }

   protected void updateSplashProgressValue(int x)
   {
      // Does nothing when no splash was given.
      if (splashScreen != null)
      {
         splashScreen.setProgressValue(x);
      }
   }

   protected void removeSplashWindow()
   {
      if (splashScreen != null)
      {
         splashScreen.removeSplashWindow();
      }
   }

   /**
    * Writes standard output and standard error to iplauncher_debug.log in the variant directory,
    * replacing any earlier file. In silent mode both are also teed to the original console
    * streams. An IOException leaves the streams unchanged.
    */
   private void redirectOutputToDebugLog()
   {
      try
      {
         File debugFile = new File(megaProperties.getVariantDirectory(), "iplauncher_debug.log");
         FileOutputStream debugStream = new FileOutputStream(debugFile);
         if (debugStream != null)
         {
            PrintStream debugOut = new PrintStream(debugStream);
            // Output and error share one file stream, so their text interleaves in the log.
            PrintStream debugErr = new PrintStream(debugStream);

            if (megaProperties.isSilentMode())
            {
               debugOut = new TeePrintStream(debugOut, System.out);
               debugErr = new TeePrintStream(debugErr, System.err);
            }

            System.setOut(debugOut);
            System.setErr(debugErr);

         }
      } catch (IOException e)
      {

      }
   }

   private void redirectOutputToStdOut()
   {
      // Wraps the current System.out and System.err in new PrintStreams and installs them.
      PrintStream outStream = new PrintStream(System.out);
      PrintStream errStream = new PrintStream(System.err);
      System.setOut(outStream);
      System.setErr(errStream);
   }

   // Initialise by library available on the EnsembleModel available at the time of the method
   // call
   public void initModule(IModule initialModule)
   {
      if (module == null)
      {
         module = initialModule;
      }
      module.setName(megaProperties.getVariantRoot());
      
      // Interpreted as the path of the variant's wrapper file.
      File wrapper = new File(variant);

      if (defaultParams != null)
      {
         restoreParametersFromHash();
      } else if (!megaProperties.getNewVariant())
      {
         // Removes the last extension. Example: "top/my_pll.v" gives leafname "my_pll" and
         // instanceXml "top/my_pll.xml".
         String leafname = wrapper.getName().replaceFirst("\\.\\w+\\z", "");
         File instanceXml = new File(wrapper.getParentFile(), leafname + ".xml");
         if (wrapper.exists())
         {
            if (megaProperties.isDeferredIp(module))
            {
               boolean loaded = false;
               // Analysed with a null logger, so no analysis messages are passed on.
               Collection<ICatalogCard> cards = getModel().getLibrary().analyse(wrapper, true, null);
               if (cards != null)
               {
                  for (ICatalogCard card : cards)
                  {
                     // Only module element classes whose name equals leafname exactly,
                     // case-sensitive, are considered.
                     if (card.getType() == IElementClass.class && card.getSubtype() == IModule.class
                           && leafname.equals(card.getName()))
                     {
                        @SuppressWarnings("unchecked")
                        IElementClass<IModule> cardObject = card.getObject(IElementClass.class);
                        // This local module is the loaded system. The field is replaced only when
                        // the system has exactly one child, and the last qualifying card wins.
                        IModule module = cardObject.newInstance();
                        IModuleSystem2 system = module.getExtension(IModuleSystem2.class);
                        Collection<IModule> children = system.getModules();
                        if (children != null && children.size() == 1)
                        {
                           IModule child = children.iterator().next();
                           this.module = child;
                           
                        }
                     }
                  }
               }
               // When no preferences are stored under the current module, they are built from the
               // command line alone.
               Object objPrefs = EditorUtils.getBonusData(getModel().getEnsemble(), this.module, MegaWizardPropertyEditor.MEGAWIZARD_UIPREFERENCES);
               if (objPrefs == null) setPreferences(null);
            } else
            {
               // Restores a legacy wrapper's parameters and preferences.
               restoreParameters(wrapper);
            }
         } else if (instanceXml.exists())
         {
            restoreParameters(instanceXml);
            // The instance XML is deleted after restoring from it.
            instanceXml.delete();
         }
      } else
      {
         // New variants take preferences from the command line only.
         setPreferences(null);
      }
      // Runs last because it reads the simgen preferences that the branches above set.
      initializeModule(logger);
   }
}
