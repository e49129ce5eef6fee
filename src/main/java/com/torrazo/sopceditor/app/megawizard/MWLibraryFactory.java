package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopclibrary.library.LibraryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the component library that the megawizard tools use, either through LibraryFactory or by
 * creating a Conan and running each registered initializer class on it, and then updates the
 * environment for legacy SOPC Builder processes. Initializer names and the useILibrarian switch
 * are static, so they are shared by every call and have to be set before createLibrary runs.
 */
public class MWLibraryFactory
{
   // define this as false to use the old, out of the box libraries.  
   public static boolean useILibrarian = true; 
   
   private static List<String> libraryInitializers = new ArrayList<String>();
   
   public static void addLibraryInitializers(List<String> initializers)
   {
      for (String initializer : initializers)
      {
         // Duplicate names are skipped, and names keep the order in which they were first added.
         if (!libraryInitializers.contains(initializer))
         {
            libraryInitializers.add(initializer);
         }
      }
   }
   
   
   /**
    * Works on a copy, so adding the standard initializer never changes the static list; registered
    * [A] gives [A, standard], and an empty registry gives just [standard].
    */
   private static List<String> getLibraryInitializers()
   {
      List<String> result = null;
      
      if (libraryInitializers.size() != 0)
      {
         result = new ArrayList<String>(libraryInitializers);
      }
      else
      {
         result = new ArrayList<String>();
      }
      
      // the standard initializer is always included
      String standardParts = "com.torrazo.sopclibrary.library.SopcModelLibraryInitializer";
      
      if (!result.contains(standardParts))
      {
         result.add(standardParts);
      }
      
      return result;   
   }
   

   public static Conan createLibrary(final File quartusRootDir, final String projectDir, final IMessageLogger logger)
   {
      // Calls the full form with no argument array.
      return createLibrary(null, quartusRootDir, projectDir, logger);
   }
   
   public static Conan createLibrary(final String[] argv,
                                     final File quartusRootDir,
                                     final String projectDir,
                                     final IMessageLogger logger)
   {
      final List<String> initializerClassNames = getLibraryInitializers();
      Conan library = null;
      // The initializer names are used only on the branch where useILibrarian is false; the
      // LibraryFactory branch does not receive them.
      if (useILibrarian )
      {
         library = LibraryFactory.createLibrary(argv, quartusRootDir, projectDir, logger);
      } else
      {
         final Conan conan = Conan.create();
         for (String s : initializerClassNames)
         {
            // Each named initializer runs on the same Conan in list order, with null as its third
            // argument.
            LibraryUtils.initializeLibrary(conan, s, null);
         }
         library = conan;
      }
      
      EditorUtils.updateEnvironmentForLegacySopcBuilderProcesses(library, new File (projectDir));
      return library;
   }
   
}
