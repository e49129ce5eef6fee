// Stand-in for the platform's interactive Tcl console.
package com.torrazo.tcl.interpreter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

/**
 * Reads Tcl commands from standard input, one per line, until end of input.
 */
public class SimpleTCLConsole implements Runnable {
   private final TafTclInterpreter interp;
   private final boolean echo;

   public SimpleTCLConsole(TafTclInterpreter interp, boolean echo) {
      this.interp = interp;
      this.echo = echo;
   }

   @Override
   public void run() {
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      try {
         while (true) {
            System.out.print("% ");
            System.out.flush();
            String line = in.readLine();
            if (line == null) {
               System.out.println();
               return;
            }
            if (echo) {
               System.out.println(line);
            }
            interp.evalScript(line);
            if (!interp.isSuccess()) {
               System.out.println("Error: " + interp.getErrorString());
            } else if (!interp.getResult().isEmpty()) {
               System.out.println(interp.getResult());
            }
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
