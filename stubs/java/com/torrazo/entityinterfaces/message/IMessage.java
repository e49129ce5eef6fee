// Stand-in for the platform's message interface.
package com.torrazo.entityinterfaces.message;

public interface IMessage {
   EMessageLevel getLevel();

   String getProblemDescription();
}
