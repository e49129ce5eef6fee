// Stand-in for the platform's superset-port extension of a module class.
package com.torrazo.entityinterfaces.moduleclassext;

import com.torrazo.entityinterfaces.IPort;

import java.util.Collection;

public interface IModuleClassSuperset {
   Collection<IPort> getSupersetPorts();
}
