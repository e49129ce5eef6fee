// Stand-in for the platform's message icon provider: the look and feel's option pane icons.
package com.torrazo.ui.ientity.messages;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.ui.components.IMessageIconProvider;

import javax.swing.Icon;
import javax.swing.UIManager;

public class MessageIconProvider implements IMessageIconProvider {
   private static final MessageIconProvider INSTANCE = new MessageIconProvider();

   public static MessageIconProvider getInstance() {
      return INSTANCE;
   }

   public Icon getIcon(EMessageLevel level) {
      if (level == null) {
         return null;
      }
      switch (level) {
         case Error:
            return UIManager.getIcon("OptionPane.errorIcon");
         case Warning:
            return UIManager.getIcon("OptionPane.warningIcon");
         default:
            return UIManager.getIcon("OptionPane.informationIcon");
      }
   }
}
