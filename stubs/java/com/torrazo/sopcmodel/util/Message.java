// Stand-in for the platform's message: a level and a text.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class Message implements IMessage {
   private final EMessageID id;
   private EMessageLevel level = EMessageLevel.Info;
   private String problemDescription = "";

   private Message(EMessageID id) {
      this.id = id;
   }

   public static Message create(EMessageID id) {
      return new Message(id);
   }

   public EMessageID getId() {
      return id;
   }

   public EMessageLevel getLevel() {
      return level;
   }

   public void setLevel(EMessageLevel level) {
      this.level = level;
   }

   public String getProblemDescription() {
      return problemDescription;
   }

   public void setProblemDescription(String text) {
      this.problemDescription = text;
   }

   @Override
   public String toString() {
      return level + ": " + problemDescription;
   }
}
