/*
 * Runs MegaWizardLauncher with --silent in a child JVM and checks the wrappers and file sets it
 * writes. For sample_counter, the variation file's extension chooses a Verilog or VHDL wrapper.
 * For sample_ram, the run writes a deferred variation plus the files picked by switches. The
 * re-open tests launch twice on the same file, relying on values stored in the first file being
 * read back. The last test checks exit code 2 and the messages printed for bad arguments.
 */
package com.torrazo.iplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Silent generation through MegaWizardLauncher: plain IP, re-open, file-set IP, and mistakes. */
public class SilentGenerationTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private Launch launch(String... args) throws Exception {
      return Launch.run(tmp.getRoot(), Launch.MAIN, args);
   }

   private String file(String name) throws Exception {
      return Launch.read(new File(tmp.getRoot(), name));
   }

   @Test
   public void plainIpWritesVerilogWrapper() throws Exception {
      // "out/c0.v" names the variant c0 and, by its extension, selects Verilog.
      Launch r = launch("--silent", "--wizard=sample_counter", "--family=SAMPLE_A", "--param.WIDTH=12", "out/c0.v");
      assertEquals(r.toString(), 4, r.exitCode);
      String v = file("out/c0.v");
      assertTrue(v.startsWith("// megafunction wizard: %Sample Counter v1.0%"));
      assertTrue(v.contains("module c0 ("));
      assertTrue(v.contains("sample_counter\tsample_counter_inst ("));
      assertTrue(v.contains("sample_counter_inst.WIDTH = 12"));
      assertTrue(v.contains("sample_counter_inst.DIRECTION = \"UP\""));
      // WIDTH 12 gives q bits 11 down to 0.
      assertTrue(v.contains("output [11:0] q;"));
      // The retrieval info keeps the value in the wrapper; a later run on this file reads it back.
      assertTrue(v.contains("// Retrieval info:       <PRIVATE name = \"WIDTH\" value = \"12\""));
   }

   @Test
   public void plainIpWritesVhdlWrapper() throws Exception {
      // The family name holds a space and still reaches the child as one argument; the .vhd
      // extension selects VHDL.
      Launch r = launch("--silent", "--wizard=sample_counter", "--family=Sample B", "--param.DIRECTION=DOWN", "out/c0v.vhd");
      assertEquals(r.toString(), 4, r.exitCode);
      String v = file("out/c0v.vhd");
      assertTrue(v.contains("entity c0v is"));
      assertTrue(v.contains("DIRECTION => \"DOWN\""));
      // WIDTH was not given, so it takes its default of 8.
      assertTrue(v.contains("WIDTH => 8"));
      assertTrue(v.contains("-- Retrieval info:  <NETLIST_SECTION active_core = \"sample_counter\">"));
   }

   @Test
   public void reopenedWrapperKeepsItsParameters() throws Exception {
      assertEquals(4, launch("--silent", "--wizard=sample_counter", "--family=SAMPLE_A", "--param.WIDTH=12", "out/c0.v").exitCode);
      // No --param this time, so WIDTH 12 can only come from the existing c0.v.
      Launch r = launch("--silent", "--wizard=sample_counter", "--family=SAMPLE_A", "out/c0.v");
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(file("out/c0.v").contains("sample_counter_inst.WIDTH = 12"));
   }

   @Test
   public void fileSetIpWritesVariationFileSetsAndQip() throws Exception {
      Launch r = launch("--silent", "--wizard=sample_ram", "--limitfiles", "--component", "--blackbox", "--sim_netlist",
         "out/r0.v");
      assertEquals(r.toString(), 4, r.exitCode);
      String v = file("out/r0.v");
      assertTrue(v.contains("// GENERATION: DEFERRED"));
      assertTrue(v.contains("<instance entity-name=\"sample_ram\" version=\"1.0\" >"));
      assertTrue(v.contains("<generic name=\"DEPTH\" value=\"256\" />"));
      // With the default DEPTH of 256, the hex file has one line per word.
      assertEquals(256, file("out/sample_ram.hex").split("\n").length);
      // The .qip lists only the variation file itself.
      assertEquals("set_global_assignment -name VERILOG_FILE [file join $::quartus(qip_path) \"r0.v\"]\n", file("out/r0.qip"));
      assertTrue(file("out/r0.cmp").contains("ENTITY r0 IS"));
      assertTrue(file("out/r0_bb.v").contains("module r0 ("));
      assertTrue(file("out/r0_sim.v").contains("module r0_sim (clk, we, addr, data, q);"));
   }

   @Test
   public void reopenedVariationKeepsItsGenerics() throws Exception {
      assertEquals(4, launch("--silent", "--wizard=sample_ram", "out/r0.v").exitCode);
      File variation = new File(tmp.getRoot(), "out/r0.v");
      // This edits the stored DEPTH generic in place; the rerun takes 64 from the file, and 64
      // words need 6 address bits, giving addr [5:0].
      java.nio.file.Files.writeString(variation.toPath(), file("out/r0.v").replace("value=\"256\"", "value=\"64\""));
      assertEquals(4, launch("--silent", "--wizard=sample_ram", "out/r0.v").exitCode);
      assertTrue(file("out/r0.v").contains("input\t[5:0]\taddr;"));
   }

   @Test
   public void mistakesAreReported() throws Exception {
      // With no switches at all, the run prints the syntax help and exits 2.
      Launch r = launch("out/x.v");
      assertEquals(2, r.exitCode);
      assertTrue(r.output.contains("Syntax: java -jar"));
      r = launch("--silent", "--wizard=nosuch", "out/x.v");
      assertEquals(2, r.exitCode);
      assertTrue(r.output.contains("Error: Wizard nosuch was not found in the library."));
      r = launch("--silent", "--wizard=sample_counter", "out/x.v");
      assertEquals(2, r.exitCode);
      // Without --family the family is UNKNOWN, and the run rejects it.
      assertTrue(r.output.contains("Invalid device family \"UNKNOWN\""));
      r = launch("--silent", "--wizard=sample_counter");
      assertEquals(2, r.exitCode);
      assertTrue(r.output.contains("Missing required argument for variant name"));
      // An out-of-range value must give an error line, not a stack trace; the exit code is not
      // checked here.
      r = launch("--silent", "--wizard=sample_counter", "--family=SAMPLE_A", "--param.WIDTH=99", "out/x.v");
      assertTrue(r.output.contains("Error: x: WIDTH value 99 is outside 1..32"));
      assertFalse(r.output.contains("Exception"));
      // A plain file named blocker means blocker/x.v cannot be created, since its parent is not a
      // folder.
      new File(tmp.getRoot(), "blocker").createNewFile();
      r = launch("--silent", "--wizard=sample_counter", "--family=SAMPLE_A", "blocker/x.v");
      assertTrue(r.output.contains("Error: Failed to create file: blocker/x.v"));
   }
}
