// Stand-in for the platform's project settings, read from the command line.
package com.torrazo.sopceditor.app;

import com.torrazo.utilities.AltArgs;

import java.io.File;

public class ProjectProperties {
   private final AltArgs args;
   private final File quartusRootdir;
   private final String quartusProject;
   private final File projectDirectory;
   private final String deviceFamily;
   private final boolean debug;

   /**
    * quartus_rootdir (else the QUARTUS_ROOTDIR environment variable), projectname, projectpath
    * (else the working directory), family and debug.
    */
   public ProjectProperties(AltArgs args) {
      this.args = args;
      String root = args.getSwitch("quartus_rootdir");
      if (root == null || root.trim().isEmpty()) {
         root = System.getenv("QUARTUS_ROOTDIR");
      }
      quartusRootdir = (root == null || root.trim().isEmpty()) ? null : new File(root);
      quartusProject = args.getSwitch("projectname");
      String path = args.getSwitch("projectpath");
      projectDirectory = new File(path == null || path.trim().isEmpty() ? System.getProperty("user.dir") : path);
      deviceFamily = args.getSwitch("family");
      debug = args.getSwitchBoolean("debug", false);
   }

   public File getQuartusRootdir() {
      return quartusRootdir;
   }

   public String getQuartusProject() {
      return quartusProject;
   }

   public File getProjectDirectory() {
      return projectDirectory;
   }

   public String getQuartusDeviceFamily() {
      return deviceFamily;
   }

   public boolean getDebug() {
      return debug;
   }

   public AltArgs getCommandLineArgs() {
      return args;
   }
}
