// Stand-in for the platform's generator extension that can also write a greybox model.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

public interface IModuleGenerateFromIPTB2 extends IModuleGenerateFromIPTB {
   void enableGreybox(boolean genGreybox);
}
