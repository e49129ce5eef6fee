// Stand-in for the platform's wizard states.
package com.torrazo.entityinterfaces.moduleext.megawizard;

public enum EMegaWizardState {
   Finished, Canceled, Terminated
}
