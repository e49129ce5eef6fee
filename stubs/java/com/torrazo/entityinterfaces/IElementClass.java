// Stand-in for the platform's element class interface: the catalog entry that makes instances.
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Collection;

public interface IElementClass<T extends IElement> {
   String getName();

   String getDisplayName();

   IVersion getVersion();

   Collection<IParameterStatics> getParameterStatics();

   <E> E getExtension(Class<E> extensionClass);

   boolean hasExtension(Class clazz);

   T newInstance();
}
