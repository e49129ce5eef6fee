// Stand-in for the platform's callbacks through which a file set writes its files.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

public interface IGenerateCallbacks {
   enum FileCategory {
      FILESET, REPORT
   }

   interface IInstantiationInfo {
   }

   OutputStream getOutputStream(String leafName, FileType type, FileCategory category) throws IOException;

   void registerFiles(Collection<File> files);

   void registerName(String hdlName, String instName, File instFile, int instLine);

   IInstantiationInfo triggerChildInstantiation(IModule module, FileType language);
}
