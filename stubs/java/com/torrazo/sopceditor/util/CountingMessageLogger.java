// Stand-in for the platform's logger that counts errors and passes every message on.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class CountingMessageLogger implements IMessageLogger {
   private final IMessageLogger next;
   private int errorCount;

   public CountingMessageLogger(IMessageLogger next) {
      this.next = next;
   }

   public void receiveMessage(IMessage message) {
      if (message.getLevel() == EMessageLevel.Error) {
         errorCount++;
      }
      next.receiveMessage(message);
   }

   public int getErrorCount() {
      return errorCount;
   }
}
