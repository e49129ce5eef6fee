// Stand-in for the platform's connection point: a group of ports of a module.
package com.torrazo.entityinterfaces;

import java.util.Collection;

public interface IConnectionPoint {
   String getName();

   Collection<IPort> getPorts();
}
