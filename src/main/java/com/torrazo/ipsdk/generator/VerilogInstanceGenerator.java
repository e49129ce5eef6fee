package com.torrazo.ipsdk.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

public class VerilogInstanceGenerator extends HDLInstanceGenerator
{
   public VerilogInstanceGenerator(IModule child, String childName)
   {
      super(child, childName);
   }
     
   @Override
   public void generateHDL(OutputStream os, String outputName, IMessageLogger logger)
   {
      PrintWriter pw = new PrintWriter(os);
      pw.println(getCopyRightMessage(getCommentString()+" "));
      pw.println();

      pw.println("module " + outputName + " (");
      Collection<IPort> ports = getInstancePortList();
      writeOutWrapperDecl(pw, ports, outputName);
      pw.println();
      writeOutPortsDecl(pw, ports);
      pw.println();
      writeOutModuleDecl(pw, ports);
      pw.println();

      writeOutDefParams(pw);  
      pw.println("endmodule");
      pw.close();
   }
   
   private void writeOutWrapperDecl(PrintWriter pw, Collection<IPort> ports, String outputName)
   {
      
      boolean first = true;
      for (IPort port : ports)
      {
         // On the first port this only ends the "module name (" line; after that it puts the comma
         // behind the previous name, so no comma follows the last port.
         pw.println(first ? "" : ",");
         first = false;
         pw.print("	" + port.getName());
      }
      pw.println();
      pw.println("	);");
   }

   @Override
   protected String getCommentString()
   {
      return "//";
   }

   private void writeOutPortsDecl(PrintWriter pw, Collection<IPort> ports)
   {
      for (IPort port : ports)
      {
         String szPortDir = "input";
         if (port.getDirection().equals(IPort.Direction.Output))
         {
            szPortDir = "output";
         }
         else if (port.getDirection().equals(IPort.Direction.Bidir))
         {
            szPortDir = "inout";
         }
         // A range is written only for widths above 1, from width+lowerBound-1 down to lowerBound:
         // width 8 with lower bound 0 gives "[7:0]", and width 4 with lower bound 2 gives "[5:2]".
         pw.println("	" + szPortDir + " " + (((port.getWidth() > 1) ? "[" + (port.getWidth()+port.getLowerBound()-1) + ":" + port.getLowerBound()  + "] " : "")) + port.getName() + ";");
      }
   }
   
   private void writeOutModuleDecl(PrintWriter pw, Collection<IPort> ports)
   {
      // The instance name is the child name with "_inst" appended, which writeOutDefParams relies
      // on to address the instance's parameters.
      pw.println("		" + getChildName() + "	" + getChildName() + "_inst (");
      boolean first = true;
      for (IPort port : ports)
      {
         pw.println(first ? "" : ",");
         first = false;
         pw.print("		." + port.getName() + "(" + port.getName() + ")");
      }
      pw.println(");");
      
   }

   private void writeOutDefParams(PrintWriter pw)
   {
      Map<String, IParameterStatics> generics = getGenericMap();
      
      if (generics.size() > 0)
      {
         StringBuffer sb = new StringBuffer(1024);
         sb.append("		defparam");
         for (Map.Entry<String, IParameterStatics> entry : generics.entrySet())
         {
            String paramName = entry.getKey();
            IParameterStatics param = entry.getValue();
            // The type comes from getDefaultParamterHDLType alone, and quoted types get their
            // value wrapped in double quotes.
            IParameterHDLType.VHDLGenericType genericType = getDefaultParamterHDLType(param);
            sb.append(NL + "			" + getChildName() + "_inst." + paramName + " = " + (genericType.isQuotedType() ? "\"" + getChild().getValueString(paramName) + "\"" : getChild().getValueString(paramName)) + ",");            
         }
         // Replaces the comma after the last assignment with the semicolon, e.g. "child_inst.A =
         // 1," becomes "child_inst.A = 1;".
         sb.setLength(sb.length()-1);
         sb.append(";"+NL);
         
         pw.println(sb.toString());
         
      }
   }

}
