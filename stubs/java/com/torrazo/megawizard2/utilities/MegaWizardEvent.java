// Stand-in for the wizard framework's event: carries the wizard's end state.
package com.torrazo.megawizard2.utilities;

import com.torrazo.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;

public class MegaWizardEvent implements IMegaWizardEvent {
   private final EMegaWizardState state;

   private MegaWizardEvent(EMegaWizardState state) {
      this.state = state;
   }

   public static MegaWizardEvent createInstance(EMegaWizardState state) {
      return new MegaWizardEvent(state);
   }

   public EMegaWizardState getState() {
      return state;
   }
}
