// Stand-in for the platform's source of icons for message levels.
package com.torrazo.ui.components;

import com.torrazo.entityinterfaces.message.EMessageLevel;

import javax.swing.Icon;

public interface IMessageIconProvider {
   Icon getIcon(EMessageLevel level);
}
