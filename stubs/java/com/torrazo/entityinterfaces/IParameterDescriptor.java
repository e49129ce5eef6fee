// Stand-in for the platform's parameter descriptor: one parameter of an element instance.
package com.torrazo.entityinterfaces;

public interface IParameterDescriptor {
   String getName();

   Class<?> getType();

   boolean isEnabled();

   boolean isDerived();

   boolean isRelatedToError();
}
