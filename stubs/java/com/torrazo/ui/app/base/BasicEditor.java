// Stand-in for the platform's editor base: holds the model and the tools added to it.
package com.torrazo.ui.app.base;

import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTool;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicEditor<M> implements IEditor<M> {
   private final M model;
   private final List<IEditorTool<M>> tools = new ArrayList<IEditorTool<M>>();

   protected BasicEditor(M model) {
      this.model = model;
   }

   public M getModel() {
      return model;
   }

   public void addTool(IEditorTool<M> tool) {
      tool.setEditor(this);
      tools.add(tool);
   }
}
