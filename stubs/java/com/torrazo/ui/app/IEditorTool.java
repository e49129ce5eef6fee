// Stand-in for the platform's editor tool: a part of an editor that works on its model.
package com.torrazo.ui.app;

public interface IEditorTool<M> {
   M getModel();

   IEditor<M> getEditor();

   void setEditor(IEditor<M> editor);
}
