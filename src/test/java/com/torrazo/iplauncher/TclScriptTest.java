/*
 * Tests MegaWizardLauncher's Tcl flow in a child JVM. Commands come from a script file, from --cmd
 * separated by semicolons, or from standard input through create_console. The tests check the puts
 * output line by line and the files written by generate and save_script. They also check that an
 * error prints "Error: " plus its message, skips the commands after it and exits 255.
 */
package com.torrazo.iplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Tcl flow of MegaWizardLauncher: script file, inline commands, error messages, console. */
public class TclScriptTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private Launch launch(String... args) throws Exception {
      return Launch.run(tmp.getRoot(), Launch.MAIN, args);
   }

   private String file(String name) throws Exception {
      return Launch.read(new File(tmp.getRoot(), name));
   }

   private static List<String> lines(Launch r) {
      // The output is split on \n alone, so exact line matches assume the child writes no \r.
      return Arrays.asList(r.output.split("\n"));
   }

   /** The output lines without the console's "% " prompts. */
   private static List<String> consoleLines(Launch r) {
      // Every "% " is removed, wherever it occurs, so a prompt line such as "% c7" becomes "c7".
      return Arrays.asList(r.output.replace("% ", "").split("\n"));
   }

   @Test
   public void scriptFlow() throws Exception {
      Files.writeString(new File(tmp.getRoot(), "s.tcl").toPath(), String.join("\n",
         "set_system_parameter variationDirectory out",
         "create_module sample_counter c3",
         "set_parameter c3 WIDTH 10",
         "puts [get_parameter c3 WIDTH]",
         "puts [get_modules]",
         "puts [get_parameters c3]",
         "puts [get_system_parameters]",
         "save_script out/c3_params.tcl",
         "generate") + "\n");
      Launch r = launch("--script=s.tcl");
      assertEquals(r.toString(), 0, r.exitCode);
      // The expected lines are the WIDTH value, the module list, c3's parameter names and the
      // system parameter names; their order is not checked.
      assertTrue(r.toString(), lines(r).containsAll(Arrays.asList("10", "c3", "WIDTH DIRECTION USE_ENABLE",
         "hdl_language device_family variationDirectory")));
      assertTrue(file("out/c3_params.tcl").contains("set_parameter_value \"WIDTH\" \"10\"\n"));
      String v = file("out/c3.v");
      assertTrue(v.contains("module c3 ("));
      assertTrue(v.contains("sample_counter_inst.WIDTH = 10;"));
      // WIDTH 10 gives q [9:0].
      assertTrue(v.contains("output [9:0] q;"));
   }

   @Test
   public void commandsRunBeforeScript() throws Exception {
      // The script file does not exist, yet the run exits 0 after the --cmd commands. hdl_language
      // VHDL makes generate write only a .vhd, under the new name c5.
      Launch r = launch("--script=missing.tcl", "--cmd=set_system_parameter hdl_language VHDL;"
         + "create_module sample_counter c4;set_module_name c4 c5;puts [get_modules];generate");
      assertEquals(r.toString(), 0, r.exitCode);
      assertTrue(r.toString(), lines(r).contains("c5"));
      String vhd = file("c5.vhd");
      assertTrue(vhd.contains("entity c5 is"));
      assertTrue(vhd.contains("WIDTH => 8"));
      assertFalse(new File(tmp.getRoot(), "c5.v").exists());
   }

   @Test
   public void errorsPrintTafMessageAndExitMinusOne() throws Exception {
      // Each case holds a failing command and the message expected after "Error: ".
      String[][] cases = {
         { "create_module nosuch x", "Unknown module type \"nosuch\"." },
         { "get_parameter zz WIDTH", "No module named \"zz\" exists." },
         { "set_parameter c3 NOPE 1", "Module \"c3\" has no parameter \"NOPE\"." },
         { "set_parameter c3 WIDTH abc", "Cannot set c3 WIDTH: bad value format." },
         { "set_module_name c3 module", "\"module\" is a reserved HDL keyword." },
         { "create_module sample_counter c3", "A module named \"c3\" already exists." },
         { "set_parameter c3 WIDTH 99", "c3: WIDTH value 99 is outside 1..32" } };
      for (String[] c : cases) {
         // c3 is created first so the cases can refer to it; the trailing "puts done" shows
         // whether commands kept running after the error.
         Launch r = launch("--script=missing.tcl", "--cmd=create_module sample_counter c3;" + c[0] + ";puts done");
         // An exit status of -1 reads as 255, since a process exit status keeps only the low 8
         // bits.
         assertEquals(c[0] + ": " + r, 255, r.exitCode);
         assertTrue(c[0] + ": " + r, lines(r).contains("Error: " + c[1]));
         assertFalse(c[0] + ": " + r, lines(r).contains("done"));
      }
      // A generation that fails ends the script with -1 too.
      new File(tmp.getRoot(), "blocker").createNewFile();
      Launch r = launch("--script=missing.tcl",
         "--cmd=set_system_parameter variationDirectory blocker;create_module sample_ram r5;generate");
      assertEquals(r.toString(), 255, r.exitCode);
   }

   @Test
   public void console() throws Exception {
      // The three lines become the child's standard input; after the last one it reaches end of
      // file, and the run must exit 0.
      Launch r = Launch.run(tmp.getRoot(), Launch.QUARTUS,
         "create_module sample_counter c7\nputs [get_modules]\nget_parameter c7 WIDTH\n", Launch.MAIN,
         "--script=missing.tcl", "--cmd=create_console");
      assertEquals(r.toString(), 0, r.exitCode);
      // get_parameter has no puts, so the 8 (WIDTH's default) must come from the console printing
      // the command's result.
      assertTrue(r.toString(), consoleLines(r).containsAll(Arrays.asList("c7", "8")));
   }
}
