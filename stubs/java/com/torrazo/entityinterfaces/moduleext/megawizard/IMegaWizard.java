// Stand-in for the platform's wizard extension of a module.
package com.torrazo.entityinterfaces.moduleext.megawizard;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.Collection;

import javax.swing.JPanel;

public interface IMegaWizard {
   enum EToolContext {
      STANDALONE, SOPC_BUILDER
   }

   void setToolContext(EToolContext context);

   void setDeviceFamily(IDeviceFamily family);

   void setAllowedDeviceFamilies(Collection<IDeviceFamily> families);

   void setPreferences(String preferences);

   String getPreferences();

   JPanel getMegaWizardRoot(IMessageLogger logger, IMegaWizardEventHandler handler);
}
