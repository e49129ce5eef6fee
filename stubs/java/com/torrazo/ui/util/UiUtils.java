// Stand-in for the platform's Swing helpers: default font name and dialog creation.
package com.torrazo.ui.util;

import com.torrazo.ui.app.IEditor;

import java.awt.Frame;

import javax.swing.JDialog;

public class UiUtils {
   public static String getDefaultSansSerifFontName() {
      return "SansSerif";
   }

   public static JDialog createDialog(IEditor<?> editor, String title, boolean modal) {
      return new JDialog((Frame) null, title, modal);
   }
}
