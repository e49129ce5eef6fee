// Stand-in for the platform's port interface.
package com.torrazo.entityinterfaces;

public interface IPort {
   enum Direction {
      Input, Output, Bidir
   }

   enum VhdlType {
      STD_LOGIC, STD_LOGIC_VECTOR
   }

   String getName();

   Direction getDirection();

   VhdlType getVhdlType();

   int getWidth();

   int getLowerBound();

   /** The width as an HDL expression of the parameters, for example "WIDTH". */
   String getVhdlWidthExpression();
}
