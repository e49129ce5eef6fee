// Stand-in for the platform's library helpers.
package com.torrazo.sopclibrary.library;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopclibrary.conan.Conan;

public class LibraryUtils {
   /** Runs the initializer class of that name on the library; a failure is reported to the logger. */
   public static void initializeLibrary(Conan library, String initializerClassName, IMessageLogger logger) {
      try {
         ILibraryInitializer initializer = (ILibraryInitializer) Class.forName(initializerClassName)
            .getDeclaredConstructor().newInstance();
         initializer.initialize(library, logger);
      } catch (ReflectiveOperationException | ClassCastException e) {
         if (logger != null) {
            logger.receiveMessage(Messages.createError("Cannot run library initializer " + initializerClassName + ": " + e));
         }
      }
   }
}
