/*
 * Unit tests for the instance generators. core builds a one-off module class with the given
 * parameters, and hdl renders a wrapper named w into memory with its line ends normalized. The
 * tests check which parameters reach the Verilog defparams, and how VHDL writes an instance with
 * and without a generic map.
 */
package com.torrazo.ipsdk.generator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType.VHDLGenericType;
import com.torrazo.sopcmodel.basic.BasicElementClass;
import com.torrazo.sopcmodel.basic.BasicModule;
import com.torrazo.sopcmodel.basic.BasicParameter;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

/** The rules of the instance wrappers: which parameters reach the HDL, and the VHDL statements. */
public class InstanceGeneratorRulesTest {
   /** A module of class "core" with the given parameters and no ports. */
   private static IModule core(BasicParameter... parameters) {
      // The factory builds each module with the class's own parameter list, and newInstance
      // returns one such module.
      return new BasicElementClass<IModule>("core", "Core", null, List.of(parameters),
         c -> new BasicModule(c, c.getParameters())).newInstance();
   }

   private static String hdl(HDLInstanceGenerator generator) {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      generator.generateHDL(os, "w", null);
      // Replacing NL with \n lets the expectations use \n whatever line end the generator writes.
      return os.toString().replace(HDLInstanceGenerator.NL, "\n");
   }

   @Test
   public void genericMapListsParametersInAnyCase() {
      IModule m = core(new BasicParameter("WIDTH", Integer.class, 8, null), new BasicParameter("n", int.class, 3, null),
         new BasicParameter("MODE", String.class, "A", null),
         new BasicParameter("generic_map", String.class, "WIDTH, n", null));
      String v = hdl(new VerilogInstanceGenerator(m, "core"));
      assertTrue(v, v.contains("core_inst.WIDTH = 8,"));
      assertTrue(v, v.contains("core_inst.n = 3;"));
      assertFalse(v, v.contains("MODE"));
      // "all" passes every parameter, MODE included, as a quoted string.
      m.setValueString("generic_map", "all");
      v = hdl(new VerilogInstanceGenerator(m, "core"));
      assertTrue(v, v.contains("core_inst.n = 3"));
      assertTrue(v, v.contains("core_inst.MODE = \"A\""));
   }

   @Test
   public void vhdlLeavesOutEmptyGenericsAndEndsTheInstance() {
      // With no parameters there is no generic keyword, and the instance line ends right after the
      // component name.
      String vhd = hdl(new VHDLInstanceGenerator(core(), "core"));
      assertFalse(vhd, vhd.contains("generic"));
      assertTrue(vhd, vhd.contains("\tcore_inst : core;\n"));
      vhd = hdl(new VHDLInstanceGenerator(core(new BasicParameter("WIDTH", Integer.class, 8, VHDLGenericType.INTEGER)),
         "core"));
      // A parameter typed as a VHDL INTEGER appears unquoted in the generic map.
      assertTrue(vhd, vhd.contains("\t\tgeneric map(\n\t\t   WIDTH => 8);"));
   }
}
