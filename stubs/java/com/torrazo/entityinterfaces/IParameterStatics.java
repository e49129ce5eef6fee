// Stand-in for the platform's parameter statics: what a class declares about one parameter.
package com.torrazo.entityinterfaces;

public interface IParameterStatics {
   String getName();

   Class<?> getType();

   String getDefaultValueString();

   <E> E getExtension(Class<E> extensionClass);
}
