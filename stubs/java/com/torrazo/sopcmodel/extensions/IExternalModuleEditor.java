// Stand-in for the platform's extension of modules that bring their own editor window.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.awt.Window;

public interface IExternalModuleEditor {
   /**
    * Shows the editor for the module and waits until it closes.
    *
    * @return true when the user accepted the values, false when cancelled
    */
   boolean editModule(Window owner, IModule module, boolean newModule, IMessageLogger logger);
}
