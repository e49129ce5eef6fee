/*
 * Unit tests that run in the test JVM, with no child process. WrappedModule must expose only the
 * generate interface that the wrapped module implements. SimpleGenerateCallbacks must create
 * missing folders when it writes out its buffered streams.
 */
package com.torrazo.iplauncher.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks.FileCategory;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.sopclibrary.library.SampleCounter;
import com.torrazo.sopcmodel.basic.BasicModule;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules generation rests on: the wrapped module's generator, the delayed output. */
public class GenerateRulesTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** A module whose own generator offers only the older CAD-tool interface. */
   private static class OlderGeneratorModule extends BasicModule implements IModuleGenerateFromIPTB {
      OlderGeneratorModule() {
         // Built from SampleCounter's class and parameters, so only the implemented generator
         // interface sets this module apart.
         super(SampleCounter.CLASS, SampleCounter.CLASS.getParameters());
      }

      /**
       * These bodies are empty because the test only asks which interfaces exist and never
       * generates.
       */
      public void setFilesToGenerate(Collection<EIPTBFileType> selectedFiles) {
      }

      public void setQuartusProject(File project) {
      }

      public void setQuartusRootdir(File rootDir) {
      }

      public void setSimulationOutput(boolean genModel, HDLLanguage language) {
      }

      public void setDestinationPaths(File reportDir, File outputDir) {
      }

      public void setGenerationLanguage(HDLLanguage language) {
      }

      public void generateHDL(String outputName, IMessageLogger messageLogger, IQuartusSynthLink link) {
      }
   }

   @Test
   public void wrapperOffersOnlyTheInterfacesItsGeneratorHas() {
      WrappedModule wrapped = new WrappedModule(new OlderGeneratorModule(), false, false);
      assertTrue(wrapped.hasExtension(IModuleGenerateFromIPTB.class));
      assertFalse(wrapped.hasExtension(IModuleGenerateFromIPTB2.class));
      // For an interface that hasExtension denies, getExtension must return null rather than an
      // object.
      assertNull(wrapped.getExtension(IModuleGenerateFromIPTB2.class));
   }

   @Test
   public void delayedOutputCreatesItsFolders() throws Exception {
      SimpleGenerateCallbacks callbacks = new SimpleGenerateCallbacks(tmp.getRoot(), null, true);
      // "sim/a.v" names a subfolder that does not yet exist under the root; try-with-resources
      // closes the stream before it is written out.
      try (OutputStream os = callbacks.getOutputStream("sim/a.v", null, FileCategory.FILESET)) {
         os.write("module a; endmodule\n".getBytes());
      }
      // The check follows writeOutputStreams(true), which must create sim/ under the root and
      // write the bytes there.
      callbacks.writeOutputStreams(true);
      assertEquals("module a; endmodule\n", Files.readString(new File(tmp.getRoot(), "sim/a.v").toPath()));
   }
}
