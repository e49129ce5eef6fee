// Stand-in for the wizard framework's page: a holder for one page's Swing panel.
package com.torrazo.megawizard2.view;

import javax.swing.JPanel;

public class MWPanel {
   private final JPanel panel = new JPanel();

   public MWPanel() {
   }

   public JPanel getJPanel() {
      return panel;
   }
}
