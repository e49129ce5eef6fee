// Stand-in for the platform's library factory: a library holding the standard parts.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopclibrary.library.LibraryUtils;
import com.torrazo.sopclibrary.library.SopcModelLibraryInitializer;

import java.io.File;

public class LibraryFactory {
   public static Conan createLibrary(String[] argv, File quartusRootDir, String projectDir, IMessageLogger logger) {
      Conan library = Conan.create();
      LibraryUtils.initializeLibrary(library, SopcModelLibraryInitializer.class.getName(), logger);
      return library;
   }
}
