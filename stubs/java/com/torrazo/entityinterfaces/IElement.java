// Stand-in for the platform's element interface: a named, parameterized part of a system.
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.Collection;

public interface IElement {
   String getName();

   void setName(String name);

   IElementClass getElementClass();

   Collection<IParameterDescriptor> getParameterDescriptors();

   <T> T getValue(String parameterName, Class<T> clazz);

   String getValueString(String parameterName);

   void setValue(String parameterName, Object parameterValue);

   void setValueString(String parameterName, String parameterValue);

   boolean validate(IMessageLogger logger);

   <T> T getExtension(Class<T> extensionClass);

   boolean hasExtension(Class clazz);

   void addChangeListener(PropertyChangeListener listener);

   void removeChangeListener(PropertyChangeListener listener);
}
