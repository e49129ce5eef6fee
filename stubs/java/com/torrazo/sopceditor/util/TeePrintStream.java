// Stand-in for the platform's print stream that writes to two streams.
package com.torrazo.sopceditor.util;

import java.io.PrintStream;

public class TeePrintStream extends PrintStream {
   private final PrintStream second;

   public TeePrintStream(PrintStream first, PrintStream second) {
      super(first, true);
      this.second = second;
   }

   @Override
   public void write(int b) {
      super.write(b);
      second.write(b);
   }

   @Override
   public void write(byte[] buf, int off, int len) {
      super.write(buf, off, len);
      second.write(buf, off, len);
   }

   @Override
   public void flush() {
      super.flush();
      second.flush();
   }
}
