// Stand-in for the wizard framework's message list entry.
package com.torrazo.megawizard2.container;

import com.torrazo.entityinterfaces.message.EMessageLevel;

public class MessageItem {
   private final String text;
   private final String source;
   private final EMessageLevel type;
   private final String help;

   public MessageItem(String text, String source, EMessageLevel type, String help) {
      this.text = text;
      this.source = source;
      this.type = type;
      this.help = help;
   }

   public String getText() {
      return text;
   }

   public String getSource() {
      return source;
   }

   public EMessageLevel getType() {
      return type;
   }

   public String getHelp() {
      return help;
   }

   public String toString() {
      return type + ": " + text;
   }
}
