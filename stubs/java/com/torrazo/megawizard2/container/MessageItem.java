// Stand-in for the wizard framework's message list entry.
package com.torrazo.megawizard2.container;

import com.torrazo.entityinterfaces.message.EMessageLevel;

public class MessageItem {
   private final String text;
   private final EMessageLevel type;

   public MessageItem(String text, String source, EMessageLevel type, String help) {
      this.text = text;
      this.type = type;
   }

   public EMessageLevel getType() {
      return type;
   }

   public String toString() {
      return type + ": " + text;
   }
}
