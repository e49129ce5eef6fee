// Stand-in for the wizard framework's theme manager: selects the cross-platform look and feel.
package com.torrazo.megawizard2.theme;

import javax.swing.UIManager;

public class JRMWThemeManager {
   public static void initializeLookAndFeel(boolean mwLookAndFeel, boolean mwNavigation) {
      try {
         UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
