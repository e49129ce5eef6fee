// Stand-in for the platform's extension that writes an element as a PTF tree.
package com.torrazo.sopcmodel.ptf;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.altNode.AltNode;

public interface IElementGeneratePTF {
   AltNode generatePTF(IMessageLogger logger);
}
