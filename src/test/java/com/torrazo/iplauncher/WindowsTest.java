/*
 * Drives MegaWizardLauncher's windows through ClickThrough in a child JVM. The click helper puts
 * the comma-separated step list and the main class ahead of the launcher switches. The steps press
 * buttons or fill parameter table cells, and each test then checks the exit code and the files
 * left behind. Several tests first write a variation silently and then reopen it in a window.
 */
package com.torrazo.iplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window flows of MegaWizardLauncher, driven by ClickThrough (they need a display). */
public class WindowsTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private Launch click(String steps, String... args) throws Exception {
      // This is the order ClickThrough.main reads: steps, then the main class, then its arguments.
      List<String> all = new ArrayList<String>(Arrays.asList(steps, Launch.MAIN));
      all.addAll(Arrays.asList(args));
      return Launch.run(tmp.getRoot(), ClickThrough.class.getName(), all.toArray(new String[0]));
   }

   private File out(String name) {
      return new File(tmp.getRoot(), "out/" + name);
   }

   @Test
   public void wizardFinishWritesTheWrapper() throws Exception {
      // WIDTH=5 fills the table cell, then the steps press Next > twice and Greybox netlist before
      // Finish.
      Launch r = click("WIDTH=5,Next >,Next >,Greybox netlist,Finish", "--wizard=sample_counter", "--family=SAMPLE_A",
         "-n", "out/c1.v");
      assertEquals(r.toString(), 4, r.exitCode);
      String v = Launch.read(out("c1.v"));
      assertTrue(v.contains("sample_counter_inst.WIDTH = 5;"));
      // The search starts at the greybox namespace, so the enabled value 1 must belong to it.
      assertTrue(v.substring(v.indexOf("<NAMESPACE name = \"greybox\">")).contains("<PRIVATE name = \"enabled\" value = \"1\""));
   }

   @Test
   public void wizardCancelWritesNothing() throws Exception {
      // Cancel exits 2 and must leave no file.
      Launch r = click("Next >,Cancel", "--wizard=sample_counter", "--family=SAMPLE_A", "-n", "out/c1.v");
      assertEquals(r.toString(), 2, r.exitCode);
      assertFalse(out("c1.v").exists());
   }

   @Test
   public void fileSetWizardGeneratesInTheGenerationDialog() throws Exception {
      // "  Exit  " has two spaces on each side, because ClickThrough matches button text exactly.
      Launch r = click("WIDTH=16,Finish,  Exit  ", "--wizard=sample_ram", "-n", "out/r1.v");
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(Launch.read(out("r1.v")).contains("<generic name=\"WIDTH\" value=\"16\" />"));
      // WIDTH 16 gives q [15:0].
      assertTrue(Launch.read(out("r1_sim.v")).contains("output reg [15:0] q;"));
      assertTrue(out("r1.qip").exists());
   }

   @Test
   public void generationDialogCancelExitsTwo() throws Exception {
      Launch r = click("Finish,Cancel", "--wizard=sample_ram", "-n", "out/r1.v");
      assertEquals(r.toString(), 2, r.exitCode);
   }

   @Test
   public void deferredVariationOpensTheExternalEditor() throws Exception {
      // The silent run first writes r0.v with DEPTH 64; reopening it, the steps press OK and then
      // Exit.
      assertEquals(4, Launch.run(tmp.getRoot(), Launch.MAIN, "--silent", "--wizard=sample_ram", "--param.DEPTH=64",
         "out/r0.v").exitCode);
      Launch r = click("OK,  Exit  ", "--wizard=sample_ram", "out/r0.v");
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(Launch.read(out("r0.v")).contains("<generic name=\"DEPTH\" value=\"64\" />"));
      // 64 words give mem [0:63].
      assertTrue(Launch.read(out("r0_sim.v")).contains("reg [7:0] mem [0:63];"));
   }

   @Test
   public void legacyGenerationReadsPreferencesHoldingACommaSpace() throws Exception {
      assertEquals(4, Launch.run(tmp.getRoot(), Launch.MAIN, "--silent", "--wizard=sample_ram", "out/r0.v").exitCode);
      // delete returns true only if the file existed, so this also checks that the silent run
      // wrote it.
      assertTrue(out("r0.qip").delete());
      // "-note=a, b" holds a comma followed by a space and reaches the child as one argument; the
      // run must still write r0.qip again.
      Launch r = click("OK,  Exit  ", "--wizard=sample_ram", "--cusp_ip", "-note=a, b", "out/r0.v");
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(r.toString(), out("r0.qip").exists());
   }

   @Test
   public void wizardFileOpensTheModuleEditor() throws Exception {
      assertEquals(4, Launch.run(tmp.getRoot(), Launch.MAIN, "--silent", "--wizard=sample_counter", "--family=SAMPLE_A",
         "out/c0.v").exitCode);
      // --wizard_file points at the existing c0.v while the output is c2.v; only the exit code is
      // checked.
      Launch r = click("OK", "--wizard_file=out/c0.v", "--wizard=sample_counter", "--family=SAMPLE_A", "out/c2.v");
      assertEquals(r.toString(), 4, r.exitCode);
   }

   @Test
   public void tclLaunchGuiOpensTheWizard() throws Exception {
      // launch_gui opens the wizard for c6, and Finish then writes out/c6.v and gives exit code 4.
      Launch r = click("Finish", "--script=none.tcl", "--family=SAMPLE_A",
         "--cmd=set_system_parameter variationDirectory out;create_module sample_counter c6;launch_gui");
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(out("c6.v").exists());
   }
}
