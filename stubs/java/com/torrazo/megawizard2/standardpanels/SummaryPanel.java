// Stand-in for the wizard framework's summary page: ticks for the extra files to generate.
package com.torrazo.megawizard2.standardpanels;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SummaryPanel extends JPanel {
   private final JCheckBox symbol = new JCheckBox("Symbol file (.bsf)");
   private final JCheckBox blackbox = new JCheckBox("Black box file (_bb.v)");
   private final JCheckBox component = new JCheckBox("Component declaration (.cmp)");
   private final JCheckBox report = new JCheckBox("Report file");
   private final JCheckBox greybox = new JCheckBox("Greybox netlist");

   public SummaryPanel() {
      super(new GridLayout(0, 1));
      setBorder(BorderFactory.createTitledBorder("Files to generate"));
      add(symbol);
      add(blackbox);
      add(component);
      add(report);
      add(greybox);
   }

   public boolean isSymbol() {
      return symbol.isSelected();
   }

   public void setSymbol(boolean on) {
      symbol.setSelected(on);
   }

   public boolean isBlackbox() {
      return blackbox.isSelected();
   }

   public void setBlackbox(boolean on) {
      blackbox.setSelected(on);
   }

   public boolean isComponent() {
      return component.isSelected();
   }

   public void setComponent(boolean on) {
      component.setSelected(on);
   }

   public boolean isReport() {
      return report.isSelected();
   }

   public void setReport(boolean on) {
      report.setSelected(on);
   }

   public boolean isGreybox() {
      return greybox.isSelected();
   }

   public void setGreybox(boolean on) {
      greybox.setSelected(on);
   }
}
