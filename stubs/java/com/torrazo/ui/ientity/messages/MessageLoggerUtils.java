// Stand-in for the platform's message formatting.
package com.torrazo.ui.ientity.messages;

import com.torrazo.entityinterfaces.message.IMessage;

public class MessageLoggerUtils {
   public static String formatErrorMessage(IMessage message, boolean html) {
      return formatErrorMessage(message, html, true);
   }

   /** "Error: text" (the level only with withLevel), escaped and wrapped in html tags with html. */
   public static String formatErrorMessage(IMessage message, boolean html, boolean withLevel) {
      String text = (withLevel ? message.getLevel() + ": " : "") + message.getProblemDescription();
      if (html) {
         text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</html>";
      }
      return text;
   }
}
