/*
 * Entry point that parses the command line into MegaWizardProperties, builds a component library
 * and an Ensemble model from the project properties, and then either opens the editor or runs Tcl
 * script commands. start picks the path: the editor path is taken unless silent mode or a script
 * file name was given. Both paths build things in the same order: library, then ensemble, then
 * EnsembleModel, then the inherited runScript. Only the GUI path creates and keeps the splash
 * window, which getEditor later hands to the editor.
 */
package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.iplauncher.tcl.IPLauncherTclInterpreter;
import com.torrazo.sopceditor.app.EnsembleApp;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.DeviceFamilyUtil;
import com.torrazo.sopceditor.util.EditorUiUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MegaWizardLauncher extends EnsembleApp {

   /**
    * Filled by start from the command line; its values pick the path, and the same instance is
    * passed to the editor and to the Tcl interpreter.
    */
   MegaWizardProperties megaProperties = new MegaWizardProperties();
   /**
    * Stays null unless the GUI path in runGui created it; getEditor passes whatever it holds at
    * that moment.
    */
   MegaWizardSplash splashScreen = null;
   Conan librarian = null;

   public static void main(final String argv[]) {
      final MegaWizardLauncher app = new MegaWizardLauncher();
      app.start(argv);
   }

   /**
    * checks for -silent parameter
    * and runs Editor or command-line ( with -script )
    *
    * @param argv
    */
   public void start(final String[] argv) {
      // Must come first, because getArgs and every later getSwitch or getUnusedSwitch call read
      // the stored arguments.
      setArgs(argv);
      final AltArgs args = getArgs();
      // Must run before isCommandLineOnly, isScriptFlow and getDebug, which only read what it
      // stored; it can end the process when a required argument is missing.
      megaProperties.parseCommandLine(args);

      // The editor runs only when neither --silent nor a non-empty script name was given; --silent
      // alone still goes to runCommandLine.
      final boolean runGui = !isCommandLineOnly() && !isScriptFlow();

      final ConsoleMessageLogger logger = new ConsoleMessageLogger();
      logger.setDebug(megaProperties.getDebug());
      final ProjectProperties properties = createProjectProperties();

      if (runGui) {
         runGui(logger, properties);
      } else { // command-line
         runCommandLine(logger, properties);
      }
   }

   private void runCommandLine(final ConsoleMessageLogger logger, final ProjectProperties properties) {
      // Same setup order as the GUI path, but no splash window is created.
      final Conan library = createLibrary(logger, properties);
      final Ensemble ensemble = createEnsemble(library, properties, logger);
      final EnsembleModel model = new EnsembleModel(ensemble, library, properties);
      runScript(model, logger);

      if (isScriptFlow()) {
         final String scriptFilename = getArgs().getSwitch("script", "");
         String command = getArgs().getSwitch("cmd", "");

         // Nothing is evaluated unless a script name or --cmd text was given.
         if ((scriptFilename.length() > 0) || (command.length() > 0)) {
            setSplashMessage(EditorResource.SPLASH_RUNNING_SCRIPT.toString());

            // convert input cmd into script lines
            command = command.replaceAll(";", "\n");
            String script = "";
            // A script name that is not an existing file is skipped without a message, leaving
            // only the --cmd lines.
            if (AltFile.isExistingFile(scriptFilename)) {
               script = AltFile.readFile(scriptFilename);
            }

            // The --cmd lines run before the file contents: --cmd=a;b with a file holding c gives
            // the script a, b, c on three lines.
            script = command + "\n" + script;

            final IPLauncherTclInterpreter tcl = new IPLauncherTclInterpreter(model, megaProperties);
            tcl.addHandler(MessageLogger.getHandler(logger));
            tcl.evalScript(script);

            // A failed evaluation logs the interpreter's error and ends the process with status
            // -1.
            if (!tcl.isSuccess()) {
               final IMessage m = Messages.createError(tcl.getErrorString());
               logger.receiveMessage(m);
               EditorUiUtils.exit(-1);
            }
         }
      } else {
         // Silent mode without a script still hands the model to the inherited runGui overload.
         runGui(model);
      }
   }

   /**
    * The UI is initialised and the splash shown before the library is created, so the window is
    * already up while the library loads.
    */
   protected IEditor<EnsembleModel> runGui(final IMessageLogger logger, final ProjectProperties properties) {
      initializeUi();
      splashScreen = new MegaWizardSplash();
      splashScreen.createSplashWindow();
      librarian = createLibrary(logger, properties);
      final Ensemble ensemble = createEnsemble(librarian, properties, logger);
      final EnsembleModel model = new EnsembleModel(ensemble, librarian, properties);
      runScript(model, logger);
      return runGui(model);
   }

   protected IEditor<EnsembleModel> getEditor(final EnsembleModel model) {
      return new MegaWizardEditor(model, megaProperties, splashScreen);
   }

   protected boolean isCommandLineOnly() {
      return megaProperties.isSilentMode();
   }

   /**
    * True for any non-empty script name, compared without trimming, so a name made only of spaces
    * counts as a script.
    */
   protected boolean isScriptFlow() {
      return ((megaProperties.getScriptFileName() != null) && !megaProperties.getScriptFileName()
         .equalsIgnoreCase(""));
   }

   protected Ensemble createEnsemble(final Conan library, final ProjectProperties properties,
      final IMessageLogger logger) {
      final Ensemble e = Ensemble.create();
      e.setQuartusRootDir(properties.getQuartusRootdir());
      e.setProjectName(properties.getQuartusProject());
      e.setProjectDirectory(properties.getProjectDirectory());

      // The project's device-family string is converted to an EDeviceFamily value through
      // DeviceFamilyUtil.
      final String quartusDeviceFamily = properties.getQuartusDeviceFamily();
      final IDeviceFamily.EDeviceFamily familyId = DeviceFamilyUtil.getQuartusDeviceFamily(quartusDeviceFamily);
      e.setDeviceFamily(familyId);
      return e;
   }

   @Override
   protected Conan createLibrary(final IMessageLogger logger, final ProjectProperties properties) {
      setSplashMessage(EditorResource.SPLASH_INITIALIZING_LIBRARY.toString());

      // Messages raised while the library loads are formatted and shown as splash text instead of
      // going to the console logger.
      final IMessageLogger splashLogger = new IMessageLogger() {
         public void receiveMessage(final IMessage message) {
            final String text = MessageLoggerUtils.formatErrorMessage(message, false, true);
            setSplashMessage(text);
         }
      };

      final List<String> libraryInitializers = new ArrayList<String>();
      String libraryPath;
      // Gathers every --library occurrence, each split on colons: --library=a:b --library=c yields
      // a, b, c; the loop ends only when getUnusedSwitch returns null.
      while ((libraryPath = getArgs().getUnusedSwitch("library")) != null) {
         for (String path : libraryPath.split(":")) {
            libraryInitializers.add(path);
         }
      }
      final String projectDir = properties.getProjectDirectory().getAbsolutePath();
      MWLibraryFactory.addLibraryInitializers(libraryInitializers);

      // Sets a static field, so the value holds for every later use of MWLibraryFactory in this
      // process; it is true when --librarian is absent.
      MWLibraryFactory.useILibrarian = properties.getCommandLineArgs().getSwitchBoolean("librarian", true);

      final File quartusRootDir = properties.getQuartusRootdir();
      // The factory gets the original argument array rather than the parsed AltArgs.
      final String[] primordialArgs = getOriginalArgs();
      return MWLibraryFactory.createLibrary(primordialArgs, quartusRootDir, projectDir, splashLogger);
   }

}
