// Stand-in for the platform's librarian: the catalog of element classes.
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.util.List;

public interface ILibrarian {
   List<ICatalogCard> getCards();

   /** The cards that a file describes; an empty list for a file it cannot read. */
   List<ICatalogCard> analyse(File file, boolean recurse, IMessageLogger logger);
}
