package com.torrazo.iplauncher.utilities;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopceditor.util.Messages;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Helper class encapsulating the logic to launch Quartus Tcl commands.
 * 
 */
public class RunQuartusCommandHelperUtils {

	static private File quartusRootdir = null;

	/**
	 * Helper class to create the tcl work directory for os directory command.
	 * 
	 * @param projectDir
	 *            the directory of the HDL simpulation project.
	 * @param dirName
	 *            the name of the new directory.
	 * 
	 * @return the path of the simulator work directory.
	 */
	public static String createTclWorkDir(File projectDir, String dirName) throws IOException {
		// Any existing directory of the same name is removed first, so the work directory always
		// starts empty.
		File simgenDir = new File(projectDir, dirName);
		if (simgenDir.exists()) {
			delete(simgenDir);

		}
		// mkdir results are not checked. A failed create still returns the path.
		simgenDir.mkdir();
		File tempDir = new File(simgenDir, ".tempdir");
		tempDir.mkdir();
		// Backslashes become forward slashes so the path can go straight into Tcl. For example,
		// C:\p\sim becomes C:/p/sim.
		return simgenDir.getPath().replace('\\','/');
	}

	/**
	 * Utility to delete any given directory or file.
	 * 
	 * @param file
	 *            the file to be deleted.
	 */
	public static void delete(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				// listFiles can return null on an I/O error, which would throw here.
				File[] list = file.listFiles();
				for (int i = 0; i < list.length; i++) {
					delete(list[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Utility to add the verilog/vhdl file the Quartus project while creating
	 * the Quartus project.
	 * 
	 * @param tcl
	 *            the Tcl print writer.
	 * @param szFileName
	 *            the name of the file.
	 * @param szDir
	 *            the directory of the file.
	 * @param language
	 *            the type of the HDL file.
	 */
	public static void addProjectFile(PrintWriter tcl,
			String szFileName, String szDir,
			IModuleGenerateHDL.HDLLanguage language, IMessageLogger logger) {

		File file = new File((szDir != null ? szDir + "/" : "") + szFileName);
		// If canonicalisation fails, an error is logged and the assignment is still written with
		// an empty path.
		String szFilePath = "";
		try {
			szFilePath = file.getCanonicalPath().replace('\\','/');
		} catch (IOException ex) {
			IMessage message = 
				Messages.createError("Illegal file included in project ("+ szFileName + ")");
			logger.receiveMessage(message);
		}

		// Languages other than VHDL and Verilog write nothing.
		if (language.toString().equals(IModuleGenerateHDL.HDLLanguage.VHDL.toString())) {
			tcl.println("set_global_assignment -name VHDL_FILE "
					+ "\"" + szFilePath + "\"");
		} else if (language.toString().equals(IModuleGenerateHDL.HDLLanguage.VERILOG.toString())) {
			tcl.println("set_global_assignment -name VERILOG_FILE "
					+ "\"" + szFilePath + "\"");
		}

	}

	/**
	 * Utility to run the Quartus Tcl script.
	 * 
	 * @param szQuartusCmd
	 *            the program to run and its arguments, one per element.
	 * @param workDir
	 *            the Simulator Work Directory.
	 * @param logger
	 *            the logger.
	 * @return the exit value.
	 */
	public static int runQuartusTcl(String[] szQuartusCmd, File workDir,
			IMessageLogger logger, boolean debug) throws Exception {

		// Each element reaches the program as one argument, so paths may contain spaces.
		Process p = Runtime.getRuntime().exec(szQuartusCmd, null, workDir);
		// Both streams are drained on their own threads. Otherwise a full pipe buffer could block
		// the process and waitFor would never return.
		StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(),
				"ERROR", logger, debug);
		StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(),
				"OUTPUT", logger, debug);
		errorGobbler.start();
		outputGobbler.start();
		int exitVal = p.waitFor();
		if (debug) {
			IMessage message =  Messages.createDebug("ExitValue: " + exitVal);
			logger.receiveMessage(message);
		}
		// Fixed 3-second wait that gives the gobbler threads time to flush their last lines. They
		// are not joined.
		Thread.sleep(3000);
		
		return exitVal;
	}

	/**
	 * Utility to init the root directory.	
	 * @return the name of the directory
	 */
	public static File getQuartusRootdir() {
		// The first non-null result is cached. Until QUARTUS_ROOTDIR is set, each call reads the
		// environment again and returns null.
		if(quartusRootdir == null){
			String qDir = System.getenv("QUARTUS_ROOTDIR");
			if(qDir != null){
				quartusRootdir = new File(qDir);
			}
		}
		return quartusRootdir;
	}
	
}
