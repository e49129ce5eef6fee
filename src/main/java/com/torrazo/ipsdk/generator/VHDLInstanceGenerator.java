package com.torrazo.ipsdk.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a VHDL wrapper entity whose ports mirror the instance port list and which instantiates
 * the child as a component, passing the child's current parameter values through a generic map.
 */
public class VHDLInstanceGenerator extends HDLInstanceGenerator
{
   public VHDLInstanceGenerator(IModule child, String childName)
   {
      super(child, childName);
   }
   
   @Override
   public void generateHDL(OutputStream os, String outputName, IMessageLogger logger)
   {
      PrintWriter pw = new PrintWriter(os);
      pw.println(getCopyRightMessage(getCommentString()+" "));
      pw.println("library IEEE;");
      pw.println("use IEEE.std_logic_1164.all;");
      pw.println("use IEEE.NUMERIC_STD.all;");
      pw.println();
      pw.println("entity " + outputName + " is");
      Collection<IPort> ports = getInstancePortList();
      writeOutEntityPorts(pw, ports, false);
      pw.println("end entity " + outputName + ";");
      pw.println();

      pw.println("architecture rtl of " + outputName + " is");
      pw.println();
      pw.println("component " + getChildName() + " is");
      // I need to capture the generic name/value mapping for the instantiation below.
      Map<String, String> generics = writeOutChildGenerics(pw);
      Collection<IPort> supersetPorts = getSupersetPortList();
      // Without a superset list the component reuses the wrapper's own port list, so the port map
      // names match one to one.
      if (supersetPorts == null)
         writeOutEntityPorts(pw, ports, false);
      else
         writeOutEntityPorts(pw, supersetPorts, true);
      pw.println("end component " + getChildName() + ";");
      pw.println();
      pw.println("begin");
      pw.println();
      boolean hasGenerics = generics != null && ! generics.isEmpty();
      boolean hasPorts = ports != null && ! ports.isEmpty();
      // With neither a generic map nor a port map the statement ends at the component name.
      pw.println("\t" + getChildName() + "_inst" + " : " + getChildName() + (hasGenerics || hasPorts ? "" : ";"));
      // An empty generic list writes no generic map, as writeOutChildGenerics writes no generic
      // clause for it.
      if (hasGenerics)
      {
         StringBuffer sb = new StringBuffer("\t\tgeneric map(");
         for (Map.Entry<String, String> entry : generics.entrySet())
         {
            String paramName = entry.getKey();
            String value = entry.getValue();
            sb.append(NL + "\t\t   " + paramName + " => " + value + ",");            
         }
         // Drops the comma after the last association; VHDL rejects a trailing comma in an
         // association list. Without a port map the generic map ends the statement.
         sb.setLength(sb.length()-1);
         sb.append((hasPorts ? ")" : ");")+NL);
         pw.println(sb.toString());
      }
      // An empty port list writes no port map, matching writeOutEntityPorts, which also omits the
      // port clause when there are no ports.
      if (hasPorts)
      {
         StringBuffer sb = new StringBuffer("\t\tport map(");
         for (IPort port : ports)
         {
            String portName = port.getName();
            // Each child port is connected to the wrapper port of the same name, so both lists
            // must use identical names.
            sb.append(NL + "\t\t   " + portName + " => " + portName + ",");            
         }
         sb.setLength(sb.length()-1);
         sb.append(");"+NL);
         pw.println(sb.toString());
         
      }
      pw.println();
      pw.println("end rtl;");
      pw.close();

   }
   
   /**
    * Prints the component's generic clause with default values and returns name to actual value in
    * map order, so the generic map follows the declaration order.
    */
   Map<String, String> writeOutChildGenerics(PrintWriter pw)
   {
      Map<String, String> generics = new LinkedHashMap<String, String>();
      boolean first = true;
      Map<String, IParameterStatics> paramMap = getGenericMap();
      
      // VHDL does not allow an empty generic clause, so nothing is written for no generics.
      if (paramMap.isEmpty())
         return generics;
      pw.print("	generic (");
      for (Map.Entry<String, IParameterStatics> entry : paramMap.entrySet())
      {
         String paramName = entry.getKey();
         IParameterStatics param = entry.getValue();
         // Separators are printed before every entry except the first, so the last declaration has
         // no semicolon before ");".
         pw.println(first ? "" : ";");
         first = false;
         // generics are typically strings, but they could be integers.  For a string,
         // default values should be quoted.
         IParameterHDLType.VHDLGenericType paramType = IParameterHDLType.VHDLGenericType.STRING;
         IParameterHDLType paramTypeExt = param.getExtension(IParameterHDLType.class);
         if (paramTypeExt != null)
         {
            paramType = paramTypeExt.getParameterHDLType();
         }
         else
         {
            // default case: use what's defined in the system
            paramType = getDefaultParamterHDLType(param);
         }
         String defValue = param.getDefaultValueString();
         String value = getChild().getValueString(paramName);
         // Quote both the default and the actual value for quoted types.
         if (paramType.isQuotedType())
         {
            defValue = "\"" + defValue + "\"";
            value = "\"" + value + "\"";
         }
         // The declared type is the lowercased enum name, e.g. STRING becomes "string".
         Object[] args = new Object[] {paramName, paramType.toString().toLowerCase(), defValue};
         pw.print(String.format("		%s : %s := %s", args));
         generics.put(paramName, value);
      }
      pw.println();
      pw.println("	);");
      return generics;
   }
   
   /**
    * With superset set, vector widths come from the port's width expression, so the component
    * keeps its parametric width rather than the fixed width.
    */
   private void writeOutEntityPorts(PrintWriter pw, Collection<IPort> ports, boolean superset)
   {
      
      // VHDL does not allow an empty port clause, so nothing is written for no ports.
      if (ports.isEmpty())
         return;
      boolean first = true;
      pw.print("	port (");
      for (IPort port : ports)
      {
         pw.println(first ? "" : ";");
         first = false;
         String direction;
         switch (port.getDirection())
         {
         case Input:
            direction = "in";
            break;
         case Output:
            direction = "out";
            break;
            
         // surrogates don't care about bidir, so I'll define it as input.
         case Bidir:
         default:
            direction = "in";
            break;
         }
         
         String vhdlTypeString = null;
         switch (port.getVhdlType())
         {
         case STD_LOGIC:
            vhdlTypeString = "std_logic";
            break;

         case STD_LOGIC_VECTOR:
         {
            int lowerBound = port.getLowerBound();
            
            StringBuffer type = new StringBuffer();
            type.append("std_logic_vector(");
            // The upper bound is width + lowerBound - 1; e.g. width 8 and lowerBound 0 give "7
            // downto 0", and lowerBound 4 gives "11 downto 4".
            int lsb = lowerBound - 1;
            if (superset)
            {
               // superset ports have width set to 1.
               // but their critical trait is their parametric width. 
               type.append(port.getVhdlWidthExpression());
               // The offset is appended to the expression only when nonzero, e.g. "WIDTH-1" for
               // lowerBound 0 and "WIDTH+3" for lowerBound 4.
               if (lsb > 0)
               {
                  type.append("+").append(lsb);
               }
               else if (lsb < 0)
               {
                  type.append("-").append(-lsb);
               }
            }
            else
            {
               type.append(port.getWidth()+lsb);
            }
            type.append(" downto ").append(lowerBound).append(")");
            vhdlTypeString = type.toString();
            break;
         }
         
         // other types are not handled
         default:
            break;
         }

         Object[] args = new Object[] {port.getName(), direction, vhdlTypeString };
         pw.print(String.format("		%s : %s %s", args));
      }
      pw.println();
      pw.println("	);");
      
   }

   @Override
   protected String getCommentString()
   {
      return "--";
   }
}
