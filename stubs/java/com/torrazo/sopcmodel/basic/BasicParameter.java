// Stand-in for the platform's parameter declaration: type, default, allowed values and HDL type.
package com.torrazo.sopcmodel.basic;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.util.Arrays;
import java.util.List;

public class BasicParameter implements IParameterStatics, IParameterDescriptor {
   private final String name;
   private final Class<?> type;
   private final Object defaultValue;
   private final IParameterHDLType.VHDLGenericType hdlType;
   private Integer min, max;
   private List<?> allowed;

   public BasicParameter(String name, Class<?> type, Object defaultValue, IParameterHDLType.VHDLGenericType hdlType) {
      this.name = name;
      this.type = type;
      this.defaultValue = defaultValue;
      this.hdlType = hdlType;
   }

   public BasicParameter range(int min, int max) {
      this.min = min;
      this.max = max;
      return this;
   }

   public BasicParameter allowed(Object... values) {
      this.allowed = Arrays.asList(values);
      return this;
   }

   public String getName() {
      return name;
   }

   public Class<?> getType() {
      return type;
   }

   public Object getDefaultValue() {
      return defaultValue;
   }

   public String getDefaultValueString() {
      return String.valueOf(defaultValue);
   }

   public boolean isEnabled() {
      return true;
   }

   public boolean isDerived() {
      return false;
   }

   public boolean isRelatedToError() {
      return false;
   }

   @SuppressWarnings("unchecked")
   public <E> E getExtension(Class<E> extensionClass) {
      if (hdlType != null && extensionClass == IParameterHDLType.class) {
         IParameterHDLType ext = () -> hdlType;
         return (E) ext;
      }
      return null;
   }

   /** Turns text into a value of the parameter's type; throws IllegalArgumentException if it can't. */
   public Object parse(String text) {
      if (text == null) {
         throw new IllegalArgumentException("No value for " + name);
      }
      return parse(type, text);
   }

   /** Turns text into a value of the type; throws IllegalArgumentException if it can't. */
   public static Object parse(Class<?> type, String text) {
      if (type == Integer.class) {
         return Integer.valueOf(text.trim());
      } else if (type == Boolean.class) {
         String t = text.trim();
         if (t.equalsIgnoreCase("true") || t.equals("1")) {
            return Boolean.TRUE;
         } else if (t.equalsIgnoreCase("false") || t.equals("0")) {
            return Boolean.FALSE;
         }
         throw new IllegalArgumentException("Not a boolean: " + text);
      } else if (type.isEnum()) {
         for (Object constant : type.getEnumConstants()) {
            if (((Enum<?>) constant).name().equalsIgnoreCase(text.trim())) {
               return constant;
            }
         }
         throw new IllegalArgumentException("Not one of " + Arrays.toString(type.getEnumConstants()) + ": " + text);
      }
      return text;
   }

   /** Null when the value is allowed, else the reason. */
   public String check(Object value) {
      if (min != null && value instanceof Integer && ((Integer) value < min || (Integer) value > max)) {
         return name + " value " + value + " is outside " + min + ".." + max;
      }
      if (allowed != null && !allowed.contains(value)) {
         return name + " value " + value + " is not one of " + allowed;
      }
      return null;
   }
}
