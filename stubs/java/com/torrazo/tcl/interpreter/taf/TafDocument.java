// Stand-in for the platform's parsed TAF document.
package com.torrazo.tcl.interpreter.taf;

import java.util.List;

public class TafDocument {
   private final List<TafPackage> packages;

   public TafDocument(List<TafPackage> packages) {
      this.packages = packages;
   }

   public List<TafPackage> getPackages() {
      return packages;
   }
}
