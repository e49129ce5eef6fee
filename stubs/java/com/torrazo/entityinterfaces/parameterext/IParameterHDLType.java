// Stand-in for the platform's HDL type extension of a parameter.
package com.torrazo.entityinterfaces.parameterext;

public interface IParameterHDLType {
   enum VHDLGenericType {
      STRING(true), INTEGER(false), NATURAL(false);

      private final boolean quoted;

      VHDLGenericType(boolean quoted) {
         this.quoted = quoted;
      }

      public boolean isQuotedType() {
         return quoted;
      }
   }

   VHDLGenericType getParameterHDLType();
}
