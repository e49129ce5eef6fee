// Stand-in for the editor's base property editor: runs a module's edit window and waits for it.
package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.ui.app.IEditorTool;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;

public abstract class AbstractPropertyEditor {
   private final IEditorTool<EnsembleModel> tool;
   private final IModule module;
   private final Map<String, String> originalValues = new LinkedHashMap<>();
   private final CountDownLatch finished = new CountDownLatch(1);
   private Window dialog;
   private volatile boolean changesSaved;

   public AbstractPropertyEditor(IEditorTool<EnsembleModel> tool, IModule module) {
      this.tool = tool;
      this.module = module;
      for (IParameterDescriptor p : module.getParameterDescriptors()) {
         originalValues.put(p.getName(), module.getValueString(p.getName()));
      }
   }

   public IEditorTool<EnsembleModel> getTool() {
      return tool;
   }

   public IModule getModule() {
      return module;
   }

   protected void revertToOriginalProperties() {
      for (Map.Entry<String, String> e : originalValues.entrySet()) {
         if (!Objects.equals(e.getValue(), module.getValueString(e.getKey()))) {
            module.setValueString(e.getKey(), e.getValue());
         }
      }
   }

   protected void saveChangedProperties() {
      module.validate(new ConsoleMessageLogger());
   }

   protected void setDialog(Window dialog) {
      this.dialog = dialog;
   }

   protected void closeWindow() {
      if (dialog != null) {
         dialog.setVisible(false);
         dialog.dispose();
      }
   }

   protected void moveFrameToFront(JFrame frame) {
      frame.addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent e) {
            frame.setExtendedState(Frame.NORMAL);
            frame.toFront();
            frame.requestFocus();
         }
      });
   }

   protected void centerFrame(JFrame frame) {
      frame.setLocationRelativeTo(null);
   }

   protected void setChangesSavedOnClose(boolean saved) {
      changesSaved = saved;
   }

   protected void editorFinished() {
      finished.countDown();
   }

   protected abstract void createDialog(Window owner, boolean parentIsFrame);

   /** Must not be called on the Swing event thread: it waits for the window to finish. */
   public boolean runEditorAndWait(boolean parentIsFrame) {
      try {
         EventQueue.invokeAndWait(() -> createDialog(null, parentIsFrame));
         EventQueue.invokeLater(() -> {
            if (dialog != null) {
               dialog.setVisible(true);
            }
         });
         finished.await();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      return changesSaved;
   }
}
