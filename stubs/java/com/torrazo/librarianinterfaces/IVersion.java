// Stand-in for the platform's version interface.
package com.torrazo.librarianinterfaces;

public interface IVersion {
   int[] getNumbers();

   /** The numbers joined by dots, for example "1.0". */
   String getShortString();
}
