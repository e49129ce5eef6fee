// Stand-in for the platform's editor model: the system, the library and the project settings.
package com.torrazo.sopceditor.app;

import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;

public class EnsembleModel {
   private final Ensemble ensemble;
   private final Conan library;
   private final ProjectProperties projectProperties;

   public EnsembleModel(Ensemble ensemble, Conan library, ProjectProperties projectProperties) {
      this.ensemble = ensemble;
      this.library = library;
      this.projectProperties = projectProperties;
   }

   public Ensemble getEnsemble() {
      return ensemble;
   }

   public Conan getLibrary() {
      return library;
   }

   public ProjectProperties getProjectProperties() {
      return projectProperties;
   }
}
