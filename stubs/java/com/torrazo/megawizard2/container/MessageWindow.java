// Stand-in for the wizard framework's message window: a list of messages with level icons.
package com.torrazo.megawizard2.container;

import com.torrazo.ui.components.IMessageIconProvider;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

public class MessageWindow extends JList {
   public MessageWindow(ListModel model, IMessageIconProvider icons) {
      super(model);
      setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value, int index,
               boolean selected, boolean focused) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focused);
            if (icons != null && value instanceof MessageItem) {
               label.setIcon(icons.getIcon(((MessageItem) value).getType()));
            }
            return label;
         }
      });
   }
}
