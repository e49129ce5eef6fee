// Stand-in for a host IP core: a plain counter with no generator of its own.
package com.torrazo.sopclibrary.library;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort.Direction;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType.VHDLGenericType;
import com.torrazo.sopcmodel.basic.BasicElementClass;
import com.torrazo.sopcmodel.basic.BasicModule;
import com.torrazo.sopcmodel.basic.BasicParameter;
import com.torrazo.sopcmodel.basic.BasicPort;
import com.torrazo.sopcmodel.util.Version;

import java.util.List;

public class SampleCounter extends BasicModule implements ISetDeviceFamily {
   public static final BasicElementClass<IModule> CLASS = new BasicElementClass<IModule>("sample_counter",
      "Sample Counter", new Version(1, 0), List.of(
         new BasicParameter("WIDTH", Integer.class, 8, VHDLGenericType.INTEGER).range(1, 32),
         new BasicParameter("DIRECTION", String.class, "UP", VHDLGenericType.STRING).allowed("UP", "DOWN"),
         new BasicParameter("USE_ENABLE", Boolean.class, Boolean.FALSE, null)),
      SampleCounter::new);

   private IDeviceFamily deviceFamily;

   public SampleCounter(BasicElementClass<IModule> elementClass) {
      super(elementClass, elementClass.getParameters());
   }

   public void setDeviceFamily(IDeviceFamily family) {
      deviceFamily = family;
   }

   @Override
   public List<IConnectionPoint> getConnectionPoints() {
      int width = getValue("WIDTH", Integer.class);
      return List.of(BasicPort.group(new BasicPort("clk", Direction.Input, 1, null),
         new BasicPort("reset", Direction.Input, 1, null), new BasicPort("enable", Direction.Input, 1, null)),
         BasicPort.group(new BasicPort("q", Direction.Output, width, "WIDTH")));
   }
}
