// Stand-in for the platform's port.
package com.torrazo.sopcmodel.basic;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

import java.util.Arrays;
import java.util.Collection;

public class BasicPort implements IPort {
   private final String name;
   private final Direction direction;
   private final int width;
   private final String widthExpression;

   /** A one-bit port when widthExpression is null, else a vector of the given width. */
   public BasicPort(String name, Direction direction, int width, String widthExpression) {
      this.name = name;
      this.direction = direction;
      this.width = width;
      this.widthExpression = widthExpression;
   }

   /** A connection point named after its first port, holding the given ports. */
   public static IConnectionPoint group(final IPort... ports) {
      return new IConnectionPoint() {
         public String getName() {
            return ports[0].getName();
         }

         public Collection<IPort> getPorts() {
            return Arrays.asList(ports);
         }
      };
   }

   public String getName() {
      return name;
   }

   public Direction getDirection() {
      return direction;
   }

   public VhdlType getVhdlType() {
      return widthExpression == null ? VhdlType.STD_LOGIC : VhdlType.STD_LOGIC_VECTOR;
   }

   public int getWidth() {
      return width;
   }

   public int getLowerBound() {
      return 0;
   }

   public String getVhdlWidthExpression() {
      return widthExpression == null ? "1" : widthExpression;
   }
}
