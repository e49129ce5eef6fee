// Stand-in for the platform's message factory.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.util.Message;

public class Messages {
   public static IMessage create(EMessageLevel level, String text) {
      Message message = Message.create(EMessageID.Generic);
      message.setLevel(level);
      message.setProblemDescription(text);
      return message;
   }

   public static IMessage createError(String text) {
      return create(EMessageLevel.Error, text);
   }

   public static IMessage createWarning(String text) {
      return create(EMessageLevel.Warning, text);
   }

   public static IMessage createInfo(String text) {
      return create(EMessageLevel.Info, text);
   }

   public static IMessage createDebug(String text) {
      return create(EMessageLevel.Debug, text);
   }
}
