// Stand-in for the editor's generic module property editor: a parameter table with OK and Cancel.
package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ModulePropertyEditor extends AbstractPropertyEditor {
   public ModulePropertyEditor(IEditorTool<EnsembleModel> tool, IModule module) {
      super(tool, module);
   }

   protected void createDialog(Window owner, boolean parentIsFrame) {
      String title = getModule().getName();
      Window window;
      if (parentIsFrame) {
         JFrame frame = new JFrame(title);
         frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
         window = frame;
      } else {
         JDialog d = UiUtils.createDialog(getTool().getEditor(), title, true);
         d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
         window = d;
      }
      setDialog(window);

      JButton ok = new JButton("OK");
      JButton cancel = new JButton("Cancel");
      ok.addActionListener(e -> finish(true));
      cancel.addActionListener(e -> finish(false));
      window.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            finish(false);
         }
      });

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(ok);
      buttons.add(cancel);
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new BasicElementEditor(getModule()).getComponent(), BorderLayout.CENTER);
      panel.add(buttons, BorderLayout.SOUTH);

      if (window instanceof JFrame) {
         JFrame frame = (JFrame) window;
         frame.getContentPane().add(panel);
         moveFrameToFront(frame);
         frame.pack();
         centerFrame(frame);
      } else {
         JDialog d = (JDialog) window;
         d.getContentPane().add(panel);
         d.pack();
         d.setLocationRelativeTo(null);
      }
   }

   private void finish(boolean save) {
      if (save) {
         saveChangedProperties();
      } else {
         revertToOriginalProperties();
      }
      closeWindow();
      setChangesSavedOnClose(save);
      editorFinished();
   }
}
