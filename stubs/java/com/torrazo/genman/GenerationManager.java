// Stand-in for the platform's generation manager: generates one file set of the IP that a
// variation file describes.
package com.torrazo.genman;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopclibrary.conan.Conan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GenerationManager {

   public static class Options {
      private final File quartusRootDir;
      private File projectFile;
      private EFilesetPurpose purpose;
      private List<File> extraSources = new ArrayList<File>();

      public Options(File quartusRootDir) {
         this.quartusRootDir = quartusRootDir;
      }

      public File getQuartusRootDir() {
         return quartusRootDir;
      }

      public void setProjectFile(File projectFile) {
         this.projectFile = projectFile;
      }

      public EFilesetPurpose getPurpose() {
         return purpose;
      }

      public void setPurpose(EFilesetPurpose purpose) {
         this.purpose = purpose;
      }

      public List<File> getExtraSources() {
         return extraSources;
      }

      public void setExtraSources(Collection<File> extraSources) {
         this.extraSources = new ArrayList<File>(extraSources);
      }
   }

   /**
    * For each extra source: analyses it with the standard library, takes the IP instance of the
    * variation named name, applies params to it and generates its file set of the options' purpose
    * into the source's folder.
    */
   public static void generate(String name, Map<String, String> params, Options options, IMessageLogger logger) {
      Conan library = LibraryFactory.createLibrary(null, options.getQuartusRootDir(), ".", logger);
      for (File source : options.getExtraSources()) {
         IModule child = null;
         for (ICatalogCard card : library.analyse(source, true, logger)) {
            IElementClass<?> elementClass = card.getObject(IElementClass.class);
            if (card.getName().equals(name) && elementClass != null) {
               IModuleSystem2 system = elementClass.newInstance().getExtension(IModuleSystem2.class);
               if (system != null && system.getModules().size() == 1) {
                  child = system.getModules().iterator().next();
               }
            }
         }
         IModuleGenerateFileSets fileSets = child == null ? null : child.getExtension(IModuleGenerateFileSets.class);
         if (fileSets == null) {
            logger.receiveMessage(Messages.createError(name + ": no IP with file sets in " + source));
            continue;
         }
         for (Map.Entry<String, String> param : params.entrySet()) {
            child.setValueString(param.getKey(), param.getValue());
         }
         File dir = source.getAbsoluteFile().getParentFile();
         for (IModuleGenerateFileSets.IFileSet fileSet : fileSets.getAvailableFilesets()) {
            if (fileSet.getPurpose() != null && fileSet.getPurpose().contains(options.getPurpose())) {
               fileSet.generate(name, logger, new FolderCallbacks(dir));
            }
         }
      }
   }

   /** Writes every file into one folder. */
   private static class FolderCallbacks implements IGenerateCallbacks {
      private final File dir;

      FolderCallbacks(File dir) {
         this.dir = dir;
      }

      public OutputStream getOutputStream(String leafName, FileType type, FileCategory category) throws IOException {
         return new FileOutputStream(new File(dir, leafName));
      }

      public void registerFiles(Collection<File> files) {
      }

      public void registerName(String hdlName, String instName, File instFile, int instLine) {
      }

      public IInstantiationInfo triggerChildInstantiation(IModule module, FileType language) {
         throw new UnsupportedOperationException();
      }
   }
}
