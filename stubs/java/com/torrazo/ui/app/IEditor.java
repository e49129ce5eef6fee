// Stand-in for the platform's editor interface.
package com.torrazo.ui.app;

public interface IEditor<M> {
   M getModel();

   void start();
}
