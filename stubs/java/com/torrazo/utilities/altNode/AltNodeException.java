// Stand-in for the platform's error type for PTF tree reading.
package com.torrazo.utilities.altNode;

public class AltNodeException extends RuntimeException {
   public AltNodeException(String message) {
      super(message);
   }

   public AltNodeException(String message, Throwable cause) {
      super(message, cause);
   }
}
