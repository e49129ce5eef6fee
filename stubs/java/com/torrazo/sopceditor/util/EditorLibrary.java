// Stand-in for the platform's helper that makes a module from the library by class name.
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

public class EditorLibrary {
   /** A new instance of the module class of that name, or null if the library has none. */
   public static IModule createModule(ILibrarian library, String name) {
      for (ICatalogCard card : library.getCards()) {
         if (card.getName().equals(name) && card.getSubtype() == IModule.class) {
            IElementClass<?> elementClass = card.getObject(IElementClass.class);
            if (elementClass != null) {
               return (IModule) elementClass.newInstance();
            }
         }
      }
      return null;
   }
}
