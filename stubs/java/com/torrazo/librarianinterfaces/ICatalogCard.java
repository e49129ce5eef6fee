// Stand-in for the platform's catalog card: one entry that a library holds or finds in a file.
package com.torrazo.librarianinterfaces;

public interface ICatalogCard {
   String getName();

   /** The kind of object the card stands for, for example IElementClass.class. */
   Class<?> getType();

   /** The kind of element the object makes, for example IModule.class. */
   Class<?> getSubtype();

   <T> T getObject(Class<T> clazz);
}
