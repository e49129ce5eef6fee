// Stand-in for the platform's generic element editor: a table of parameter names and values.
package com.torrazo.ui.ientity.elementeditor;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class BasicElementEditor {
   private final IElement element;
   private JPanel component;
   private final JLabel errorLabel = new JLabel(" ");

   public BasicElementEditor(IElement element) {
      this.element = element;
   }

   public JComponent getComponent() {
      if (component == null) {
         component = new JPanel(new BorderLayout());
         JPanel info = createInfoPanel();
         if (info != null) {
            component.add(info, BorderLayout.NORTH);
         }
         JTable table = new JTable(new ParameterTableModel());
         component.add(new JScrollPane(table), BorderLayout.CENTER);
         component.add(errorLabel, BorderLayout.SOUTH);
      }
      return component;
   }

   protected JPanel createInfoPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      IElementClass<?> elementClass = element.getElementClass();
      String text = element.getName();
      if (elementClass != null) {
         text = elementClass.getDisplayName();
         if (elementClass.getVersion() != null) {
            text += " " + elementClass.getVersion().getShortString();
         }
      }
      panel.add(new JLabel(text), BorderLayout.CENTER);
      return panel;
   }

   private class ParameterTableModel extends AbstractTableModel {
      private final List<IParameterDescriptor> parameters = new ArrayList<>(element.getParameterDescriptors());

      public int getRowCount() {
         return parameters.size();
      }

      public int getColumnCount() {
         return 2;
      }

      public String getColumnName(int column) {
         return column == 0 ? "Name" : "Value";
      }

      public Object getValueAt(int row, int column) {
         String name = parameters.get(row).getName();
         return column == 0 ? name : element.getValueString(name);
      }

      public boolean isCellEditable(int row, int column) {
         IParameterDescriptor p = parameters.get(row);
         return column == 1 && p.isEnabled() && !p.isDerived();
      }

      public void setValueAt(Object value, int row, int column) {
         String name = parameters.get(row).getName();
         String old = element.getValueString(name);
         try {
            element.setValueString(name, String.valueOf(value));
            errorLabel.setText(" ");
         } catch (Exception e) {
            element.setValueString(name, old);
            errorLabel.setText(name + ": " + e.getMessage());
         }
         fireTableDataChanged();
      }
   }
}
