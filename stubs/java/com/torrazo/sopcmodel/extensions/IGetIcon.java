// Stand-in for the platform's icon extension of an element class.
package com.torrazo.sopcmodel.extensions;

import javax.swing.Icon;

public interface IGetIcon {
   Icon getIcon();
}
