// Stand-in for the platform's bridge from java.util.logging to a message logger.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class MessageLogger {

   /**
    * A handler that hands each record to the logger: a record that carries an IMessage as its
    * first parameter passes it on as it is, any other record becomes a message of its level.
    */
   public static Handler getHandler(final IMessageLogger logger) {
      return new Handler() {
         @Override
         public void publish(LogRecord record) {
            Object[] params = record.getParameters();
            if (params != null && params.length > 0 && params[0] instanceof IMessage) {
               logger.receiveMessage((IMessage) params[0]);
               return;
            }
            Message message = Message.create(EMessageID.Generic);
            message.setLevel(toMessageLevel(record.getLevel()));
            message.setProblemDescription(record.getMessage());
            logger.receiveMessage(message);
         }

         @Override
         public void flush() {
         }

         @Override
         public void close() {
         }
      };
   }

   static EMessageLevel toMessageLevel(Level level) {
      if (level.intValue() >= Level.SEVERE.intValue()) {
         return EMessageLevel.Error;
      } else if (level.intValue() >= Level.WARNING.intValue()) {
         return EMessageLevel.Warning;
      } else if (level.intValue() >= Level.INFO.intValue()) {
         return EMessageLevel.Info;
      }
      return EMessageLevel.Debug;
   }
}
