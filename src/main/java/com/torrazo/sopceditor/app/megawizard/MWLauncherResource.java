package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.utilities.StringResource;

/**
 * Keys for the launcher's message strings; toString returns the text that StringResource finds for
 * the constant, not the constant's name, so concatenating a constant inserts its resource string.
 */
public enum MWLauncherResource 
{
   WIZARD_NOT_FOUND,
   NO_PROJECT_NAME_DEFINED,
   NO_PROJECT_DIRCTORY_DEFINED,
   NO_QUARTUS_ROOTDIR_DEFINED,
   SPLASH_MESSAGE,
   FAMILY_PREFERENCE,
   SIMGEN_LANGUAGE_PREFERENCE,
   SIMGEN_ENABLED_PREFERENCE,
   GENERATION_LANGUAGE_PREFERENCE,
   GENERATION_DIRECTORY_PREFERENCE,
   GENERATION_SYMBOL_PREFERENCE,
   GENERATION_GREYBOX_PREFERENCE,
   GENERATION_COMPONENT_PREFERENCE,
   GENERATION_BLACKBOX_PREFERENCE,
   GENERATION_REPORT_PREFERENCE,
   GENERATION_FORCE_SYMBOL_PREFERENCE,
   DEBUG_PREFERENCE;
   
   @Override
   public String toString()
   {
      return StringResource.getResourceString(this);
   }
}
