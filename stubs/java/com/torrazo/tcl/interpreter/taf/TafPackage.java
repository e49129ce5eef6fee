// Stand-in for the platform's TAF package entry.
package com.torrazo.tcl.interpreter.taf;

import java.util.List;
import java.util.Map;

/**
 * A TAF package: a helper class, the Tcl commands bound to its methods and its messages.
 */
public class TafPackage {
   private final String name;
   private final String helperClassName;
   private final Map<String, String> commands;
   private final List<TafMessage> messages;

   public TafPackage(String name, String helperClassName, Map<String, String> commands, List<TafMessage> messages) {
      this.name = name;
      this.helperClassName = helperClassName;
      this.commands = commands;
      this.messages = messages;
   }

   public String getName() {
      return name;
   }

   public String getHelperClassName() {
      return helperClassName;
   }

   /**
    * Tcl command name to helper method name, in file order.
    */
   public Map<String, String> getCommands() {
      return commands;
   }

   public List<TafMessage> getMessages() {
      return messages;
   }
}
