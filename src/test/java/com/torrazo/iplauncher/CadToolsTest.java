/*
 * Tests that run MegaWizardLauncher in a child JVM on the sample_ram wizard. They check the files
 * written by the file-set switches (--symbol, --synth_netlist, --sim_netlist and --cusp_ip) and by
 * --early_gen. The ram helper puts --silent and --wizard=sample_ram ahead of each test's switches
 * and lets a test choose QUARTUS_ROOTDIR, so the last test can run with it unset or pointing at an
 * empty folder. Each test checks the exit code, then file contents under the temporary folder, and
 * often that no _debug folder is left behind.
 */
package com.torrazo.iplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File-set generation through the CAD-tool stand-ins, and early generation. */
public class CadToolsTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private File out(String name) {
      // The temporary root is also the child's working directory, so "out/r2.v" on the command
      // line and out("r2.v") name the same file.
      return new File(tmp.getRoot(), "out/" + name);
   }

   private Launch ram(File quartusRoot, String... args) throws Exception {
      // Two slots hold the fixed switches and arraycopy shifts the caller's by two, e.g.
      // ("--symbol", "out/r6.v") becomes [--silent, --wizard=sample_ram, --symbol, out/r6.v].
      String[] all = new String[args.length + 2];
      all[0] = "--silent";
      all[1] = "--wizard=sample_ram";
      System.arraycopy(args, 0, all, 2, args.length);
      // A null input gives the child /dev/null as standard input.
      return Launch.run(tmp.getRoot(), quartusRoot, null, Launch.MAIN, all);
   }

   @Test
   public void symbolListsThePortsOfTheVariation() throws Exception {
      // The folder name holds a space: each path reaches the CAD tool as one argument.
      Launch r = ram(Launch.QUARTUS, "--limitfiles", "--symbol", "my out/r2.v");
      // 4 is the exit code a completed silent run gives throughout these tests.
      assertEquals(r.toString(), 4, r.exitCode);
      String bsf = Launch.read(new File(tmp.getRoot(), "my out/r2.bsf"));
      // Without --param the wizard's defaults apply, so addr and q show as 8 bits in the symbol's
      // [7..0] notation.
      assertTrue(bsf, bsf.contains("(port (name \"addr[7..0]\") (direction input))"));
      assertTrue(bsf.contains("(port (name \"q[7..0]\") (direction output))"));
      // The variation name plus _debug must not remain after the tool run.
      assertFalse(new File(tmp.getRoot(), "my out/r2_debug").exists());
   }

   @Test
   public void greyboxNetlist() throws Exception {
      Launch r = ram(Launch.QUARTUS, "--limitfiles", "--synth_netlist", "out/r2.v");
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(Launch.read(out("r2_gb.v")).contains("module r2"));
      assertFalse(out("r2_debug").exists());
   }

   @Test
   public void legacySimulationModelInTheVariationLanguage() throws Exception {
      Launch r = ram(Launch.QUARTUS, "--limitfiles", "--cusp_ip", "--sim_netlist", "out/r3.vhd");
      assertEquals(r.toString(), 4, r.exitCode);
      // With --cusp_ip and a .vhd variation, the legacy model is VHDL, announced by this message
      // and written as r3.vho.
      assertTrue(r.output.contains("r3: Generating VHDL IP functional simulation model"));
      assertTrue(Launch.read(out("r3.vho")).contains("ENTITY r3 IS"));
      assertTrue(Launch.read(out("r3.vhd")).contains("\t\tq\t:  OUT STD_LOGIC_VECTOR (7 DOWNTO 0)\n\t);"));
      assertFalse(out("r3_debug").exists());
   }

   @Test
   public void earlyGenerationWritesTheSynthesisFileSet() throws Exception {
      // The named script does not exist, yet the run still exits 0 after the --cmd commands;
      // generate here writes the synthesis file set early.
      Launch r = Launch.run(tmp.getRoot(), Launch.MAIN, "--script=none.tcl", "--early_gen",
         "--cmd=set_system_parameter variationDirectory out;create_module sample_ram r5;generate");
      assertEquals(r.toString(), 0, r.exitCode);
      assertTrue(r.output.contains("r5: Generating synthesis files"));
      assertTrue(Launch.read(out("r5_synth.v")).contains("module r5_synth (clk, we, addr, data, q);"));
   }

   @Test
   public void missingOrFailingToolsAreReportedAndTheQipIsStillWritten() throws Exception {
      Launch r = ram(null, "--limitfiles", "--symbol", "out/r6.v");
      assertEquals(r.toString(), 4, r.exitCode);
      // With QUARTUS_ROOTDIR unset, both messages appear, yet the exit code stays 4 and r6.qip is
      // still written.
      assertTrue(r.output.contains("QUARTUS_ROOTDIR is not defined"));
      assertTrue(r.output.contains("Failed to resolve Quartus Root diretory path : out"));
      assertTrue(out("r6.qip").exists());

      // A new empty folder as root sets the variable but holds no tools, so project creation fails
      // while the .qip is still written.
      r = ram(tmp.newFolder("notools"), "--limitfiles", "--symbol", "out/r7.v");
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(r.output.contains("Symbol generation project creation failed"));
      assertTrue(out("r7.qip").exists());
      assertFalse(out("r7_debug").exists());
   }
}
