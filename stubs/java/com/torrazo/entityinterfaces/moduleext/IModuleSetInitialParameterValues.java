// Stand-in for the platform's extension that sets a new module's first values for a tool.
package com.torrazo.entityinterfaces.moduleext;

public interface IModuleSetInitialParameterValues {
   enum EToolContext {
      STANDALONE, SOPC_BUILDER
   }

   void setInitialParameterValues(EToolContext context);
}
