/*
 * Starts a new JVM on target/classes and target/test-classes that runs the given main class in the
 * given folder. Its combined output is collected in a temporary log file and returned with the
 * exit code as a value. Each run sets its own environment: QUARTUS_ROOTDIR is removed and then set
 * only when a root is given, and standard input is either /dev/null or the supplied text.
 */
package com.torrazo.iplauncher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class of the launcher in a child JVM (the launcher ends its process) in a folder,
 * with QUARTUS_ROOTDIR pointing at the CAD-tool stand-ins unless told otherwise.
 */
public final class Launch {
   public static final String MAIN = "com.torrazo.sopceditor.app.megawizard.MegaWizardLauncher";
   public static final String CLASSIC = "com.torrazo.sopceditor.app.megawizard.ClassicSOPCBMegaWizardLauncher";
   /**
    * Made absolute so it stays valid in a child whose working directory is the test folder.
    */
   public static final File QUARTUS = new File("stubs/quartus").getAbsoluteFile();

   public final int exitCode;
   public final String output;

   private Launch(int exitCode, String output) {
      this.exitCode = exitCode;
      this.output = output;
   }

   public static Launch run(File dir, String mainClass, String... args) throws Exception {
      return run(dir, QUARTUS, null, mainClass, args);
   }

   /** quartusRoot null leaves QUARTUS_ROOTDIR unset; input, if any, is the child's standard input. */
   public static Launch run(File dir, File quartusRoot, String input, String mainClass, String... args)
      throws Exception {
      List<String> command = new ArrayList<String>();
      // The child uses the same Java runtime as the test JVM.
      command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
      command.add("-cp");
      // These class paths are absolute because the child runs in dir, not in the test JVM's
      // working directory.
      command.add(new File("target/classes").getAbsolutePath() + File.pathSeparator
         + new File("target/test-classes").getAbsolutePath());
      command.add(mainClass);
      command.addAll(Arrays.asList(args));
      ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
      // Removed first so a value inherited from the test's environment never reaches a run that
      // asked for none.
      pb.environment().remove("QUARTUS_ROOTDIR");
      if (quartusRoot != null) {
         pb.environment().put("QUARTUS_ROOTDIR", quartusRoot.getPath());
      }
      // Output goes to a file rather than a pipe, so a child that prints a lot cannot stall on a
      // full pipe buffer while waitFor blocks.
      File out = File.createTempFile("launch", ".log");
      pb.redirectOutput(out);
      if (input == null) {
         // A child that reads standard input gets end of file at once instead of waiting.
         pb.redirectInput(new File("/dev/null"));
      }
      Process p = pb.start();
      if (input != null) {
         p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
         // Closing the stream marks the end of input after the last supplied line.
         p.getOutputStream().close();
      }
      // There is a 120 s cap; on timeout the child is killed and the log so far goes into the
      // exception.
      if (!p.waitFor(120, TimeUnit.SECONDS)) {
         p.destroyForcibly();
         throw new IOException("timed out: " + command + "\n" + read(out));
      }
      return new Launch(p.exitValue(), read(out));
   }

   public static String read(File f) throws IOException {
      // Both the log and the generated files are read as UTF-8.
      return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
   }

   @Override
   public String toString() {
      return "exit " + exitCode + ":\n" + output;
   }
}
