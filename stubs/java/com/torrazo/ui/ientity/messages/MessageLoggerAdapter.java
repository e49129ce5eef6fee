// Stand-in for the platform's message logger that writes to a java.util.logging logger.
package com.torrazo.ui.ientity.messages;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class MessageLoggerAdapter implements IMessageLogger {
   private final Logger logger;

   public MessageLoggerAdapter(Logger logger) {
      this.logger = logger;
   }

   /** Logs the message at its level, carrying the message itself as the record's parameter. */
   public void receiveMessage(IMessage message) {
      Level level;
      switch (message.getLevel()) {
         case Error:
            level = Level.SEVERE;
            break;
         case Warning:
            level = Level.WARNING;
            break;
         case Info:
            level = Level.INFO;
            break;
         default:
            level = Level.FINE;
            break;
      }
      LogRecord record = new LogRecord(level, message.getProblemDescription());
      record.setParameters(new Object[] {message});
      record.setLoggerName(logger.getName());
      logger.log(record);
   }
}
