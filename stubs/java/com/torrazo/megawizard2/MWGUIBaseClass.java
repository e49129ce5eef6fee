// Stand-in for the wizard framework's base wizard: pages in a card layout with navigation buttons.
package com.torrazo.megawizard2;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.megawizard2.standardpanels.SummaryPanel;
import com.torrazo.megawizard2.utilities.MegaWizardEvent;
import com.torrazo.megawizard2.view.MWPanel;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class MWGUIBaseClass implements IMegaWizard {
   private IModule module;
   private EToolContext toolContext;
   private IDeviceFamily deviceFamily;
   private Collection<IDeviceFamily> allowedDeviceFamilies;
   private final List<String> titles = new ArrayList<>();
   private final List<JPanel> pages = new ArrayList<>();
   private boolean simulationPage;
   private boolean summaryPage;
   private Icon logoIcon;
   private final Map<String, String> preferences = new LinkedHashMap<>();
   private final JCheckBox simulationCheck = new JCheckBox("Generate simulation model");
   private final JComboBox<String> languageCombo = new JComboBox<>(new String[] {"VERILOG", "VHDL"});
   private final SummaryPanel summary = new SummaryPanel();
   private int current;

   public void init(IModule module) {
      this.module = module;
   }

   protected IModule getModule() {
      return module;
   }

   protected void addPanel(String title, MWPanel panel) {
      titles.add(title);
      pages.add(panel.getJPanel());
   }

   protected void enableMegacoreSimulationPage(boolean enable) {
      simulationPage = enable;
   }

   protected void enableSummaryPage(boolean enable) {
      summaryPage = enable;
   }

   protected void setLogoIcon(Icon icon) {
      logoIcon = icon;
   }

   public void setToolContext(EToolContext context) {
      toolContext = context;
   }

   public void setDeviceFamily(IDeviceFamily family) {
      deviceFamily = family;
   }

   public void setAllowedDeviceFamilies(Collection<IDeviceFamily> families) {
      allowedDeviceFamilies = families;
   }

   public void setPreferences(String text) {
      preferences.clear();
      if (text != null && text.startsWith("{") && text.endsWith("}")) {
         for (String part : text.substring(1, text.length() - 1).split(", ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
               preferences.put(part.substring(0, eq), part.substring(eq + 1));
            }
         }
      }
      simulationCheck.setSelected(isOn("simgen_enabled"));
      String language = preferences.get("simgen_language");
      if (language != null && language.toUpperCase().startsWith("VHDL")) {
         languageCombo.setSelectedItem("VHDL");
      } else if (language != null) {
         languageCombo.setSelectedItem("VERILOG");
      }
      summary.setSymbol(isOn("symbol"));
      summary.setBlackbox(isOn("blackbox"));
      summary.setComponent(isOn("component"));
      summary.setReport(isOn("report"));
      summary.setGreybox(isOn("greybox_enabled"));
   }

   private boolean isOn(String key) {
      return "1".equals(preferences.get(key));
   }

   public String getPreferences() {
      preferences.put("simgen_enabled", flag(simulationCheck.isSelected()));
      preferences.put("simgen_language", (String) languageCombo.getSelectedItem());
      preferences.put("symbol", flag(summary.isSymbol()));
      preferences.put("blackbox", flag(summary.isBlackbox()));
      preferences.put("component", flag(summary.isComponent()));
      preferences.put("report", flag(summary.isReport()));
      preferences.put("greybox_enabled", flag(summary.isGreybox()));
      if (deviceFamily != null) {
         preferences.put("intended_family", deviceFamily.getDisplayName());
      }
      return preferences.toString();
   }

   private static String flag(boolean on) {
      return on ? "1" : "0";
   }

   public JPanel getMegaWizardRoot(IMessageLogger logger, IMegaWizardEventHandler handler) {
      List<JPanel> all = new ArrayList<>(pages);
      List<String> names = new ArrayList<>(titles);
      if (simulationPage) {
         JPanel sim = new JPanel(new FlowLayout(FlowLayout.LEFT));
         sim.add(simulationCheck);
         sim.add(languageCombo);
         all.add(sim);
         names.add("Simulation");
      }
      if (summaryPage) {
         all.add(summary);
         names.add("Summary");
      }

      CardLayout cards = new CardLayout();
      JPanel cardPanel = new JPanel(cards);
      for (int i = 0; i < all.size(); i++) {
         cardPanel.add(all.get(i), String.valueOf(i));
      }
      JLabel titleLabel = new JLabel();
      titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      JButton cancel = new JButton("Cancel");
      JButton back = new JButton("< Back");
      JButton next = new JButton("Next >");
      JButton finish = new JButton("Finish");
      Runnable show = () -> {
         cards.show(cardPanel, String.valueOf(current));
         titleLabel.setText(names.isEmpty() ? "" : names.get(current));
         back.setEnabled(current > 0);
         next.setEnabled(current < all.size() - 1);
      };
      current = 0;
      show.run();

      cancel.addActionListener(e -> handler.processEvent(MegaWizardEvent.createInstance(EMegaWizardState.Canceled)));
      back.addActionListener(e -> {
         current--;
         show.run();
      });
      next.addActionListener(e -> {
         current++;
         show.run();
      });
      finish.addActionListener(e -> {
         generate(logger);
         handler.processEvent(MegaWizardEvent.createInstance(EMegaWizardState.Finished));
      });

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(cancel);
      buttons.add(back);
      buttons.add(next);
      buttons.add(finish);

      JPanel root = new JPanel(new BorderLayout());
      root.add(titleLabel, BorderLayout.NORTH);
      root.add(cardPanel, BorderLayout.CENTER);
      root.add(buttons, BorderLayout.SOUTH);
      if (logoIcon != null) {
         JLabel logo = new JLabel(logoIcon);
         logo.setVerticalAlignment(JLabel.TOP);
         root.add(logo, BorderLayout.WEST);
      }
      return root;
   }

   private void generate(IMessageLogger logger) {
      if (module == null || module.hasExtension(IModuleGenerateFileSets.class)) {
         return;
      }
      IModuleGenerateFromIPTB generator = module.getExtension(IModuleGenerateFromIPTB.class);
      if (generator == null) {
         return;
      }
      try {
         List<IModuleGenerateFromIPTB.EIPTBFileType> files = new ArrayList<>();
         if (summary.isSymbol()) {
            files.add(IModuleGenerateFromIPTB.EIPTBFileType.SYMBOL);
         }
         if (summary.isBlackbox()) {
            files.add(IModuleGenerateFromIPTB.EIPTBFileType.BLACKBOX);
         }
         if (summary.isComponent()) {
            files.add(IModuleGenerateFromIPTB.EIPTBFileType.COMPONENT);
         }
         if (summary.isReport()) {
            files.add(IModuleGenerateFromIPTB.EIPTBFileType.REPORT);
         }
         generator.setFilesToGenerate(files);
         IModuleGenerateHDL.HDLLanguage language =
               IModuleGenerateHDL.HDLLanguage.valueOf((String) languageCombo.getSelectedItem());
         generator.setSimulationOutput(simulationCheck.isSelected(), language);
         if (module.hasExtension(IModuleGenerateFromIPTB2.class)) {
            module.getExtension(IModuleGenerateFromIPTB2.class).enableGreybox(summary.isGreybox());
         }
         generator.generateHDL(module.getName(), logger, null);
      } catch (Exception e) {
         logger.receiveMessage(Messages.createError("Generation failed: " + e));
      }
   }
}
