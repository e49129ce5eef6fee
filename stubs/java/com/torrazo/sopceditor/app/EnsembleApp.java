// Stand-in for the platform's application base: arguments, project settings, library, editor start.
package com.torrazo.sopceditor.app;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditor;
import com.torrazo.utilities.AltArgs;

public abstract class EnsembleApp {
   private String[] originalArgs;
   private AltArgs args;

   protected void setArgs(String[] argv) {
      originalArgs = argv.clone();
      args = new AltArgs(argv);
   }

   protected AltArgs getArgs() {
      return args;
   }

   protected String[] getOriginalArgs() {
      return originalArgs.clone();
   }

   protected ProjectProperties createProjectProperties() {
      return new ProjectProperties(args);
   }

   /** The system editor sets up its own windows here; the launcher's windows need nothing. */
   protected void initializeUi() {
   }

   /** The application shows the text on its splash window; the stand-in has no splash of its own. */
   protected void setSplashMessage(String text) {
   }

   protected Conan createLibrary(IMessageLogger logger, ProjectProperties properties) {
      return LibraryFactory.createLibrary(getOriginalArgs(), properties.getQuartusRootdir(),
         properties.getProjectDirectory().getAbsolutePath(), logger);
   }

   protected Ensemble createEnsemble(Conan library, ProjectProperties properties, IMessageLogger logger) {
      return Ensemble.create();
   }

   /** The system editor runs a start-up script of the user's here; the launcher has none. */
   protected void runScript(EnsembleModel model, IMessageLogger logger) {
   }

   protected abstract IEditor<EnsembleModel> getEditor(EnsembleModel model);

   protected abstract boolean isCommandLineOnly();

   /** Creates the editor for the model and starts it. */
   protected IEditor<EnsembleModel> runGui(EnsembleModel model) {
      IEditor<EnsembleModel> editor = getEditor(model);
      editor.start();
      return editor;
   }
}
