// Stand-in for the platform's wizard event handler.
package com.torrazo.entityinterfaces.moduleext.megawizard;

public interface IMegaWizardEventHandler {
   void processEvent(IMegaWizardEvent event);
}
