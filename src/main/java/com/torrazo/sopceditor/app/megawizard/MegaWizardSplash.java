/*
 * Shows an undecorated window centred on the screen, with a message and a progress bar, while the
 * editor starts. createSplashWindow builds and shows it and must run before removeSplashWindow,
 * which disposes it. setProgressValue does nothing until the bar exists. Layout uses nested
 * BorderLayout panels, with struts padding the edges around the label and the bar.
 */
package com.torrazo.sopceditor.app.megawizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public class MegaWizardSplash {

   /**
    * Null until createSplashWindow runs.
    */
   private JWindow splashWindow = null;
   private JProgressBar progressBar;

   /**
    * This method creates the window for a simple application splashscreen that will load until
    * the main Editor window opens up
    */
   public void createSplashWindow() {
      final Color backgroundColor = new Color(20, 60, 120);
      splashWindow = new JWindow();
      // The bar's range is 0 to 100, so setProgressValue takes a percentage directly.
      progressBar = new JProgressBar(0, 100);
      final JPanel mainSplashPanel = new JPanel(new BorderLayout(5, 0));
      mainSplashPanel.setBackground(backgroundColor);
      mainSplashPanel.setBorder(BorderFactory.createRaisedBevelBorder());

      final JPanel labelPanel = new JPanel(new BorderLayout(5, 0));
      labelPanel.setBackground(backgroundColor);
      final JLabel label = new JLabel(MWLauncherResource.SPLASH_MESSAGE.toString());
      label.setForeground(Color.white);
      progressBar.setBorderPainted(false);
      progressBar.setBackground(Color.white);
      progressBar.setForeground(backgroundColor);
      labelPanel.add(label, BorderLayout.CENTER);
      labelPanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

      mainSplashPanel.add(labelPanel, BorderLayout.CENTER);
      mainSplashPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
      mainSplashPanel.add(progressBar, BorderLayout.SOUTH);
      mainSplashPanel.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
      mainSplashPanel.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

      splashWindow.getContentPane().add(mainSplashPanel);
      // pack runs before the size is read, so the centring below uses the laid-out size.
      splashWindow.pack();
      final Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
      final Dimension dFrame = splashWindow.getPreferredSize();
      // The difference is cast to int before halving, so a 1920-wide screen and a 401-wide window
      // give x = 759.
      final int locationX = (int) (dScreen.getWidth() - dFrame.getWidth()) / 2;
      final int locationY = (int) (dScreen.getHeight() - dFrame.getHeight()) / 2;

      splashWindow.setLocation(locationX, locationY);
      splashWindow.setVisible(true);
   }

   public void removeSplashWindow() {
      splashWindow.dispose();
   }

   /**
    * Sets the progress bar to the indicated percentage
    *
    * @param percentage Amount of the progress bar to fill in
    */
   public void setProgressValue(final int percentage) {
      // Calls made before createSplashWindow has built the bar are ignored.
      if (progressBar != null) {
         progressBar.setValue(percentage);
      }
   }
}
