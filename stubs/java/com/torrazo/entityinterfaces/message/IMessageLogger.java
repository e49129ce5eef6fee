// Stand-in for the platform's message sink.
package com.torrazo.entityinterfaces.message;

public interface IMessageLogger {
   void receiveMessage(IMessage message);
}
