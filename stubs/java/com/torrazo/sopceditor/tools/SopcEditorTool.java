// Stand-in for the platform's system-editor tool base.
package com.torrazo.sopceditor.tools;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;

public abstract class SopcEditorTool implements IEditorTool<EnsembleModel> {
   private IEditor<EnsembleModel> editor;

   public EnsembleModel getModel() {
      return editor == null ? null : editor.getModel();
   }

   public IEditor<EnsembleModel> getEditor() {
      return editor;
   }

   public void setEditor(IEditor<EnsembleModel> editor) {
      this.editor = editor;
   }
}
