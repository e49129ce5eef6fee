// Stand-in for the platform's library initializer: registers a set of parts in a library.
package com.torrazo.sopclibrary.library;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;

public interface ILibraryInitializer {
   void initialize(Conan library, IMessageLogger logger);
}
