// Stand-in for the editor's property editor for modules that bring their own edit form.
package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.ui.app.IEditorTool;

import java.awt.Window;

public class ExternalPropertyEditor extends AbstractPropertyEditor {
   private final IExternalModuleEditor editor;
   private final IMessageLogger logger;
   private final boolean newModule;

   public ExternalPropertyEditor(IEditorTool<EnsembleModel> tool, IModule module, IExternalModuleEditor editor,
         IMessageLogger logger, boolean newModule) {
      super(tool, module);
      this.editor = editor;
      this.logger = logger;
      this.newModule = newModule;
   }

   protected void createDialog(Window owner, boolean parentIsFrame) {
   }

   public boolean runEditorAndWait(boolean parentIsFrame) {
      boolean accepted = editor.editModule(null, getModule(), newModule, logger);
      if (!accepted) {
         revertToOriginalProperties();
      }
      setChangesSavedOnClose(accepted);
      return accepted;
   }
}
