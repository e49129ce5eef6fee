// Stand-in for the platform's standard parts initializer: registers the sample IP cores.
package com.torrazo.sopclibrary.library;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;

public class SopcModelLibraryInitializer implements ILibraryInitializer {
   public void initialize(Conan library, IMessageLogger logger) {
      library.addCard(SampleCounter.CLASS);
      library.addCard(SampleRam.CLASS);
   }
}
