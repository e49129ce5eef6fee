// Stand-in for the platform's element base: named parameter values, validation and extensions.
package com.torrazo.sopcmodel.basic;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.util.Messages;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BasicElement implements IElement {
   private String name;
   private final IElementClass elementClass;
   private final List<BasicParameter> parameters;
   private final Map<String, Object> values = new LinkedHashMap<String, Object>();
   private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

   public BasicElement(IElementClass elementClass, List<BasicParameter> parameters) {
      this.elementClass = elementClass;
      this.parameters = parameters;
      for (BasicParameter p : parameters) {
         values.put(p.getName(), p.getDefaultValue());
      }
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public IElementClass getElementClass() {
      return elementClass;
   }

   public Collection<IParameterDescriptor> getParameterDescriptors() {
      return new ArrayList<IParameterDescriptor>(parameters);
   }

   private BasicParameter parameter(String parameterName) {
      for (BasicParameter p : parameters) {
         if (p.getName().equals(parameterName)) {
            return p;
         }
      }
      throw new IllegalArgumentException("No parameter " + parameterName + " in " + name);
   }

   public <T> T getValue(String parameterName, Class<T> clazz) {
      return clazz.cast(values.get(parameter(parameterName).getName()));
   }

   public String getValueString(String parameterName) {
      Object value = values.get(parameterName);
      return value == null ? null : (value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
   }

   public void setValue(String parameterName, Object parameterValue) {
      BasicParameter p = parameter(parameterName);
      if (!p.getType().isInstance(parameterValue)) {
         throw new IllegalArgumentException(parameterName + " takes a " + p.getType().getSimpleName());
      }
      Object old = values.put(parameterName, parameterValue);
      changes.firePropertyChange(parameterName, old, parameterValue);
   }

   public void setValueString(String parameterName, String parameterValue) {
      setValue(parameterName, parameter(parameterName).parse(parameterValue));
   }

   /** Reports each value outside its parameter's range as an error. */
   public boolean validate(IMessageLogger logger) {
      boolean valid = true;
      for (BasicParameter p : parameters) {
         String problem = p.check(values.get(p.getName()));
         if (problem != null) {
            valid = false;
            if (logger != null) {
               logger.receiveMessage(Messages.createError(name + ": " + problem));
            }
         }
      }
      return valid;
   }

   public <T> T getExtension(Class<T> extensionClass) {
      return extensionClass.isInstance(this) ? extensionClass.cast(this) : null;
   }

   public boolean hasExtension(Class clazz) {
      return clazz.isInstance(this);
   }

   public void addChangeListener(PropertyChangeListener listener) {
      changes.addPropertyChangeListener(listener);
   }

   public void removeChangeListener(PropertyChangeListener listener) {
      changes.removePropertyChangeListener(listener);
   }
}
