// Stand-in for a host IP core: a RAM that generates file sets and brings its own editor form.
package com.torrazo.sopclibrary.library;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort.Direction;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType.VHDLGenericType;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.basic.BasicElementClass;
import com.torrazo.sopcmodel.basic.BasicModule;
import com.torrazo.sopcmodel.basic.BasicParameter;
import com.torrazo.sopcmodel.basic.BasicPort;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.sopcmodel.util.Version;

import java.awt.GridLayout;
import java.awt.Window;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SampleRam extends BasicModule implements IModuleGenerateFileSets, IExternalModuleEditor {
   public static final BasicElementClass<IModule> CLASS = new BasicElementClass<IModule>("sample_ram",
      "Sample RAM", new Version(1, 0), List.of(
         new BasicParameter("DEPTH", Integer.class, 256, VHDLGenericType.INTEGER).range(2, 65536),
         new BasicParameter("WIDTH", Integer.class, 8, VHDLGenericType.INTEGER).range(1, 64)),
      SampleRam::new);

   public SampleRam(BasicElementClass<IModule> elementClass) {
      super(elementClass, elementClass.getParameters());
   }

   private int depth() {
      return getValue("DEPTH", Integer.class);
   }

   private int width() {
      return getValue("WIDTH", Integer.class);
   }

   private int addressWidth() {
      return Math.max(1, 32 - Integer.numberOfLeadingZeros(depth() - 1));
   }

   @Override
   public List<IConnectionPoint> getConnectionPoints() {
      return List.of(BasicPort.group(new BasicPort("clk", Direction.Input, 1, null),
         new BasicPort("we", Direction.Input, 1, null),
         new BasicPort("addr", Direction.Input, addressWidth(), "ADDR_WIDTH"),
         new BasicPort("data", Direction.Input, width(), "WIDTH"),
         new BasicPort("q", Direction.Output, width(), "WIDTH")));
   }

   public List<IFileSet> getAvailableFilesets() {
      List<IFileSet> sets = new ArrayList<IFileSet>();
      sets.add(new HdlFileSet(EFilesetPurpose.SYNTH_VERILOG, false, "_synth"));
      sets.add(new HdlFileSet(EFilesetPurpose.SYNTH_VHDL, true, "_synth"));
      sets.add(new HdlFileSet(EFilesetPurpose.SIM_VERILOG, false, "_sim"));
      sets.add(new HdlFileSet(EFilesetPurpose.SIM_VHDL, true, "_sim"));
      sets.add(new IFileSet() {
         public String getDisplayName() {
            return "memory initialization";
         }

         public Collection<EFilesetPurpose> getPurpose() {
            return null;
         }

         /** One zero word per address, as $readmemh reads it. */
         public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks) {
            String word = "0".repeat((width() + 3) / 4);
            write(callbacks, outputName + ".hex", FileType.HEX, (word + "\n").repeat(depth()), logger);
         }
      });
      return sets;
   }

   private static void write(IGenerateCallbacks callbacks, String leafName, FileType type, String text,
      IMessageLogger logger) {
      try (OutputStream os = callbacks.getOutputStream(leafName, type, IGenerateCallbacks.FileCategory.FILESET)) {
         os.write(text.getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
         logger.receiveMessage(Messages.createError("Cannot write " + leafName + ": " + e.getMessage()));
      }
   }

   /** The RAM itself in one language, named after the output and sized from the values. */
   private class HdlFileSet implements IFileSet {
      private final EFilesetPurpose purpose;
      private final boolean vhdl;
      private final String suffix;

      HdlFileSet(EFilesetPurpose purpose, boolean vhdl, String suffix) {
         this.purpose = purpose;
         this.vhdl = vhdl;
         this.suffix = suffix;
      }

      public String getDisplayName() {
         return null;
      }

      public Collection<EFilesetPurpose> getPurpose() {
         return List.of(purpose);
      }

      public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks) {
         String name = outputName + suffix;
         int a = addressWidth() - 1, w = width() - 1;
         StringBuilder sb = new StringBuilder();
         if (vhdl) {
            sb.append("-- " + purpose + " of sample_ram: " + depth() + " words of " + width() + " bits\n");
            sb.append("library ieee;\nuse ieee.std_logic_1164.all;\nuse ieee.numeric_std.all;\n\n");
            sb.append("entity " + name + " is\n   port (\n      clk : in std_logic;\n      we : in std_logic;\n");
            sb.append("      addr : in std_logic_vector(" + a + " downto 0);\n");
            sb.append("      data : in std_logic_vector(" + w + " downto 0);\n");
            sb.append("      q : out std_logic_vector(" + w + " downto 0));\nend " + name + ";\n\n");
            sb.append("architecture rtl of " + name + " is\n");
            sb.append("   type mem_t is array (0 to " + (depth() - 1) + ") of std_logic_vector(" + w + " downto 0);\n");
            sb.append("   signal mem : mem_t;\nbegin\n   process (clk)\n   begin\n      if rising_edge(clk) then\n");
            sb.append("         if we = '1' then\n            mem(to_integer(unsigned(addr))) <= data;\n         end if;\n");
            sb.append("         q <= mem(to_integer(unsigned(addr)));\n      end if;\n   end process;\nend rtl;\n");
         } else {
            sb.append("// " + purpose + " of sample_ram: " + depth() + " words of " + width() + " bits\n");
            sb.append("module " + name + " (clk, we, addr, data, q);\n");
            sb.append("   input clk;\n   input we;\n   input [" + a + ":0] addr;\n   input [" + w + ":0] data;\n");
            sb.append("   output reg [" + w + ":0] q;\n   reg [" + w + ":0] mem [0:" + (depth() - 1) + "];\n\n");
            sb.append("   always @(posedge clk) begin\n      if (we)\n         mem[addr] <= data;\n");
            sb.append("      q <= mem[addr];\n   end\nendmodule\n");
         }
         write(callbacks, name + (vhdl ? ".vhd" : ".v"), vhdl ? FileType.VHDL : FileType.VERILOG, sb.toString(), logger);
      }
   }

   /** A modal form with one field per parameter; OK sets the values, a rejected value is reported. */
   public boolean editModule(Window owner, IModule module, boolean newModule, IMessageLogger logger) {
      Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
      JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
      for (IParameterDescriptor pd : module.getParameterDescriptors()) {
         JTextField field = new JTextField(module.getValueString(pd.getName()), 10);
         fields.put(pd.getName(), field);
         form.add(new JLabel(pd.getName()));
         form.add(field);
      }
      int[] answer = new int[1];
      try {
         SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(owner, form,
            module.getElementClass().getDisplayName() + " - " + module.getName(), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE));
      } catch (InterruptedException | InvocationTargetException e) {
         return false;
      }
      if (answer[0] != JOptionPane.OK_OPTION) {
         return false;
      }
      try {
         for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
            module.setValueString(entry.getKey(), entry.getValue().getText());
         }
      } catch (RuntimeException e) {
         logger.receiveMessage(Messages.createError(module.getName() + ": " + e.getMessage()));
         return false;
      }
      return module.validate(logger);
   }
}
