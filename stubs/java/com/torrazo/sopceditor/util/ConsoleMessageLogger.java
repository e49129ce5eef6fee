// Stand-in for the platform's console logger: errors to standard error, the rest to standard output.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;

public class ConsoleMessageLogger implements IMessageLogger {
   private boolean debug;

   public void setDebug(boolean debug) {
      this.debug = debug;
   }

   /** Debug messages only in debug mode; progress messages never. */
   public void receiveMessage(IMessage message) {
      EMessageLevel level = message.getLevel();
      if (level == EMessageLevel.Progress || (level == EMessageLevel.Debug && !debug)) {
         return;
      }
      String text = MessageLoggerUtils.formatErrorMessage(message, false);
      if (level == EMessageLevel.Error) {
         System.err.println(text);
      } else {
         System.out.println(text);
      }
   }
}
