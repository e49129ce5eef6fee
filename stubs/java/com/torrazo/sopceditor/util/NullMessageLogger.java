// Stand-in for the platform's logger that drops every message.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class NullMessageLogger implements IMessageLogger {
   public void receiveMessage(IMessage message) {
   }
}
