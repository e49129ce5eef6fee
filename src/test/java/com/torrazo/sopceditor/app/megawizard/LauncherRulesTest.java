/*
 * Checks the rules the launcher's jobs depend on, using only public calls on real classes. The
 * checks cover how MegaWizardProperties reads a command line, how MegaWizardLegacyDocument reads
 * the retrieval info block of a wrapper file, how a component declaration is written for a
 * connection point without ports, and how variation file values are escaped. Tests that need files
 * write them into the temporary folder.
 */
package com.torrazo.sopceditor.app.megawizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopclibrary.library.SampleCounter;
import com.torrazo.sopcmodel.basic.BasicModule;
import com.torrazo.utilities.AltArgs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the jobs rest on: command line, retrieval info, variation file values. */
public class LauncherRulesTest {
   /**
    * JUnit makes a new folder before each test and deletes it afterwards, so files written by one
    * test never reach another.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Each call builds new properties, so values parsed from one command line cannot carry over
    * into the next assertion.
    */
   private static MegaWizardProperties parse(String... args) {
      MegaWizardProperties p = new MegaWizardProperties();
      p.parseCommandLine(new AltArgs(args));
      return p;
   }

   @Test
   public void commandLineRules() {
      MegaWizardProperties p = parse("--wizard=sample_ram", "--param.INIT=a=b", "-speed=fast", "--early_gen",
         "ip/top.v.bak");
      // Only the first '=' after the key splits the pair, so the value keeps its own '=' and reads
      // "a=b".
      assertEquals("a=b", p.getGUIParameters().get("INIT"));
      // An option with a single dash that is not a wizard parameter is kept among the non-GUI
      // unused parameters, under its name without the dash.
      assertEquals("fast", p.getNonGUIUnusedParameters().get("speed"));
      // The folder "ip/" and the last suffix ".bak" are both dropped, so "ip/top.v.bak" gives the
      // root "top.v".
      assertEquals("top.v", p.getVariantRoot());
      assertEquals(HDLLanguage.VERILOG, p.getVariantLanguage());
      // Builds a real sample_ram module from a library made over the current folder, so that
      // isDeferredIp sees a real module.
      IModule ram = EditorLibrary.createModule(LibraryFactory.createLibrary(null, null, ".", null), "sample_ram");
      assertFalse(p.isDeferredIp(ram));
      // This case differs from the one above in both the missing --early_gen and the VHDL file
      // name, so this pair alone does not show which of the two makes the IP deferred.
      assertTrue(parse("--wizard=sample_ram", "x.VHDL").isDeferredIp(ram));
      // The upper-case suffix "VHDL" is enough to pick VHDL, even for a wizard name that matches
      // no module.
      assertEquals(HDLLanguage.VHDL, parse("--wizard=x", "x.VHDL").getVariantLanguage());
      // A name without a suffix is kept whole as the root.
      assertEquals("x", parse("--wizard=x", "x").getVariantRoot());
   }

   @Test
   public void retrievalInfoRules() throws Exception {
      File wrapper = tmp.newFile("w.vhd");
      // The block sits inside comment lines. The first line and the STRAY entry, which is outside
      // any namespace, must not end up among the parameters.
      Files.writeString(wrapper.toPath(), String.join("\n",
         "-- a comment line before the block",
         "-- Retrieval info: <MEGACORE title = \"X\" version = \"2.1\">",
         "-- Retrieval info: <PRIVATE name = \"STRAY\" value = \"1\" />",
         "-- Retrieval info: <NAMESPACE name = \"parameterization\">",
         "-- Retrieval info:  <PRIVATE name = \"FAMILY\" value = \"Sample B\" />",
         "-- Retrieval info:  <PRIVATE name = \"WIDTH\" value = \"4\" />",
         "-- Retrieval info: </NAMESPACE>",
         "-- Retrieval info: <NAMESPACE name = \"simgen_enable\">",
         "-- Retrieval info:  <PRIVATE name = \"language\" value = \"VHDL\" />",
         "-- Retrieval info:  <PRIVATE name = \"enabled\" value = \"1\" />",
         "-- Retrieval info: </NAMESPACE>",
         "-- Retrieval info: </MEGACORE>", ""));
      MegaWizardLegacyDocument doc = MegaWizardLegacyDocument.createDocumentFromWrapper(wrapper, "family", null);
      assertEquals("X", doc.getMegaWizardClassName());
      assertEquals("2.1", doc.getMegaWizardVersion());
      // Map.equals requires exactly FAMILY and WIDTH, so only the parameterization namespace feeds
      // the parameters and STRAY is dropped.
      assertEquals(Map.of("FAMILY", "Sample B", "WIDTH", "4"), doc.getMegaWizardParameters());
      Map<String, String> prefs = doc.getMegawizardPreferences();
      // The FAMILY parameter's value also comes back as the intended_family preference.
      assertEquals("Sample B", prefs.get("intended_family"));
      // Entries of the simgen_enable namespace come back as preferences, keyed by the launcher's
      // resource names.
      assertEquals("VHDL", prefs.get(MWLauncherResource.SIMGEN_LANGUAGE_PREFERENCE.toString()));
      assertEquals("1", prefs.get(MWLauncherResource.SIMGEN_ENABLED_PREFERENCE.toString()));

      File plain = tmp.newFile("p.v");
      Files.writeString(plain.toPath(), "module p; endmodule\n");
      // A readable file with no retrieval info gives null instead of an empty document, and the
      // missing file on the next line gives null as well.
      assertNull(MegaWizardLegacyDocument.createDocumentFromWrapper(plain, null, null));
      assertNull(MegaWizardLegacyDocument.createDocumentFromWrapper(new File(tmp.getRoot(), "none.v"), null, null));
   }

   @Test
   public void connectionPointWithoutPortsIsSkipped() throws Exception {
      // The overridden module has a single connection point whose getPorts returns null, to check
      // how the writer copes with a point that has no ports.
      IModule m = new BasicModule(SampleCounter.CLASS, SampleCounter.CLASS.getParameters()) {
         @Override
         public List<IConnectionPoint> getConnectionPoints() {
            return List.of(new IConnectionPoint() {
               public String getName() {
                  return "none";
               }

               public Collection<IPort> getPorts() {
                  return null;
               }
            });
         }
      };
      m.setName("x");
      File bb = new File(tmp.getRoot(), "x_bb.v");
      // Writing must still report success, so the writer has to pass over the null port collection
      // instead of failing on it.
      assertTrue(MegaWizardVariationFile.writeComponentDeclerationFile(m, bb, HDLLanguage.VERILOG, null));
   }

   @Test
   public void variationValuesAreEscaped() {
      // The characters <, >, & and the double quote each become their XML entity, while the
      // newline is kept as it is.
      assertEquals("a&lt;b&gt;&amp;&quot;c\n", MegaWizardVariationFile.normalize("a<b>&\"c\n"));
      // A null value gives an empty string rather than null or an exception.
      assertEquals("", MegaWizardVariationFile.normalize(null));
   }
}
