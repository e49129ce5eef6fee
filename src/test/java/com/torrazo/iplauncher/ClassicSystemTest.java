/*
 * Tests for ClassicSOPCBMegaWizardLauncher, run in a child JVM on a copy of the classic example.
 * Before each test, copyExample places sys.ptf and lib/class.ptf in the temporary folder, and args
 * builds the switches that name the library, system, wizard and family. Each test checks the exit
 * code and one of these: the generated wrapper, the rewritten sys.ptf, or the error text.
 * finishWritesParametersBack routes the launch through ClickThrough, so Finish is pressed in the
 * wizard window before the check.
 */
package com.torrazo.iplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.sopceditor.app.megawizard.MWLauncherResource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The classic system flow: wizard from class.ptf, parameters from and back into sys.ptf. */
public class ClassicSystemTest {
   /**
    * Resolved against the test JVM's working directory, not the temporary folder.
    */
   private static final File EXAMPLE = new File("src/test/resources/classic");

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void copyExample() throws Exception {
      // lib must exist first, since Files.copy does not create parent folders.
      new File(tmp.getRoot(), "lib").mkdir();
      for (String name : new String[] { "sys.ptf", "lib/class.ptf" }) {
         // Files.copy throws if the target exists; the rule gives each test a new folder, so it
         // never does here.
         Files.copy(new File(EXAMPLE, name).toPath(), new File(tmp.getRoot(), name).toPath());
      }
   }

   /** The example's switches with the given library and system; null leaves the library out. */
   private static List<String> args(String lib, String sys, String... more) {
      // "--system_directory=." resolves against the child's working directory, the temporary root
      // where sys.ptf was copied.
      List<String> a = new ArrayList<String>(Arrays.asList("--system_directory=.", "--system_name=" + sys,
         "--wizard=sample_counter", "--family=SAMPLE_A"));
      if (lib != null) {
         // Index 0 makes it lead the list, e.g. args("lib", "sys", "--silent", "counter0") gives
         // [--module_lib_dir=lib, --system_directory=., --system_name=sys,
         // --wizard=sample_counter, --family=SAMPLE_A, --silent, counter0].
         a.add(0, "--module_lib_dir=" + lib);
      }
      a.addAll(Arrays.asList(more));
      return a;
   }

   private Launch launch(String main, List<String> args) throws Exception {
      return Launch.run(tmp.getRoot(), main, args.toArray(new String[0]));
   }

   private String file(String name) throws Exception {
      return Launch.read(new File(tmp.getRoot(), name));
   }

   @Test
   public void silentFlow() throws Exception {
      Launch r = launch(Launch.CLASSIC, args("lib", "sys", "--silent", "counter0"));
      assertEquals(r.toString(), 4, r.exitCode);
      assertTrue(file("counter0.v").contains("sample_counter_inst.WIDTH = 6;"));
      // A silent run with no project name only warns and still exits 4.
      assertTrue(r.output.contains("Warning: " + MWLauncherResource.NO_PROJECT_NAME_DEFINED));
      assertFalse(r.output.contains("Exception"));
   }

   @Test
   public void finishWritesParametersBack() throws Exception {
      List<String> a = args("lib", "sys", "--param.WIDTH=9", "counter0");
      // ClickThrough takes its step list and main class first, so these two go ahead of the
      // launcher's switches: it presses Finish, then runs CLASSIC with the rest.
      a.addAll(0, Arrays.asList("Finish", Launch.CLASSIC));
      Launch r = launch(ClickThrough.class.getName(), a);
      assertEquals(r.toString(), 4, r.exitCode);
      String ptf = file("sys.ptf");
      // The search is narrowed to the counter0 block, then to WIZARD_SCRIPT_ARGUMENTS up to its
      // first closing brace, so the WIDTH check cannot match elsewhere in the file.
      String module = ptf.substring(ptf.indexOf("MODULE counter0"));
      int w = module.indexOf("WIZARD_SCRIPT_ARGUMENTS");
      String wsa = module.substring(w, module.indexOf("}", w));
      assertTrue(ptf, wsa.contains("WIDTH = \"9\";"));
      assertTrue(ptf, module.contains("class = \"sample_counter\";"));
      assertTrue(ptf, module.contains("class_version = \"1.0\";"));
      assertTrue(ptf, module.contains("Do_Not_Generate = \"0\";"));
      // The CLOCK clk entry and its frequency must still be in the file after the write-back.
      assertTrue(ptf, ptf.contains("CLOCK clk"));
      assertTrue(ptf, ptf.contains("frequency = \"50000000\";"));
   }

   @Test
   public void mistakesExitTwo() throws Exception {
      new File(tmp.getRoot(), "empty").mkdir();
      new File(tmp.getRoot(), "nowiz").mkdir();
      // An empty CLASS block: the class.ptf is found but names no wizard.
      Files.writeString(new File(tmp.getRoot(), "nowiz/class.ptf").toPath(), "CLASS x\n{\n}\n");
      // Each case pairs an argument list with the message it must print; every case must exit 2.
      Object[][] cases = {
         { args(null, "sys", "--silent", "counter0"), "Missing required argument: module_lib_dir." },
         { args("empty", "sys", "--silent", "counter0"), "Class PTF file not found: empty/class.ptf" },
         { args("nowiz", "sys", "--silent", "counter0"), "Wizard name not found in class.ptf file." },
         { args("lib", "nosys", "--silent", "counter0"), "System PTF file not found: ./nosys.ptf" },
         { args("lib", "sys", "--silent", "counter9"), "Module not found." },
      };
      for (Object[] c : cases) {
         // The cast is unchecked because an Object[][] holds the list.
         @SuppressWarnings("unchecked")
         Launch r = launch(Launch.CLASSIC, (List<String>) c[0]);
         assertEquals(c[1] + "\n" + r, 2, r.exitCode);
         assertTrue(c[1] + "\n" + r, r.output.contains((String) c[1]));
      }
   }
}
