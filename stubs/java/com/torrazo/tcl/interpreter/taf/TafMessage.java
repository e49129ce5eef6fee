// Stand-in for the platform's TAF message entry.
package com.torrazo.tcl.interpreter.taf;

/**
 * A message of a TAF package: an id, a severity and a java.text.MessageFormat text.
 */
public class TafMessage {
   public enum Severity {
      ERROR, WARNING, INFO
   }

   private final String id;
   private final Severity severity;
   private final String text;

   public TafMessage(String id, Severity severity, String text) {
      this.id = id;
      this.severity = severity;
      this.text = text;
   }

   public String getId() {
      return id;
   }

   public Severity getSeverity() {
      return severity;
   }

   public String getText() {
      return text;
   }
}
