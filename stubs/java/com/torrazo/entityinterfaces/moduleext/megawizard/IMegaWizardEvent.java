// Stand-in for the platform's wizard event.
package com.torrazo.entityinterfaces.moduleext.megawizard;

public interface IMegaWizardEvent {
   EMegaWizardState getState();
}
