package com.torrazo.iplauncher.generate;

import com.torrazo.entityinterfaces.IModule;

/**
 * This interface extends IModule by allowing access to the original
 * IModule which this class wraps.
 */
public interface IWrappedModule extends IModule {
  
  /**
   * Returns the wrapped IModule represented by this class.
   * 
   * @return IModule The wrapped module.
   */
  public IModule getOrgModule();
  
}
