// Stand-in for the platform's editor helpers used by the launcher.
package com.torrazo.sopceditor.util;

import com.torrazo.utilities.AltSystem;

public class EditorUiUtils {
   /** Ends the process with the code. */
   public static void exit(int code) {
      AltSystem.exit(code);
   }
}
