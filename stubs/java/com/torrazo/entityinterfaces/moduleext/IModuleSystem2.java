// Stand-in for the platform's extension of a module that holds a system of modules.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IModule;

import java.util.Collection;

public interface IModuleSystem2 {
   Collection<IModule> getModules();
}
