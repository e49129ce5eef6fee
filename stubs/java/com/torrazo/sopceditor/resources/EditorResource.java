// Stand-in for the platform's editor string table; toString gives the text.
package com.torrazo.sopceditor.resources;

import com.torrazo.utilities.StringResource;

public enum EditorResource {
   TCL_UNEXPECTED_ERROR,
   TCL_ERROR_ID,
   SPLASH_RUNNING_SCRIPT,
   SPLASH_INITIALIZING_LIBRARY,
   MEGAWIZARD_EDITOR_STANDALONE_TITLE_FORMAT,
   MEGAWIZARD_EDITOR_SOPC_TITLE_FORMAT;

   @Override
   public String toString() {
      return StringResource.getResourceString(this);
   }
}
