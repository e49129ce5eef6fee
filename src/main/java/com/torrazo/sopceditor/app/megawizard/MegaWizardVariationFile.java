package com.torrazo.sopceditor.app.megawizard;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.IPort.Direction;
import com.torrazo.entityinterfaces.IPort.VhdlType;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class MegaWizardVariationFile {
    public final static String NL = System.getProperty("line.separator");
    public final static String XML_HEADER = "<?xml version=\"1.0\"?>" + NL;
    public final static String COMMENT_START = "<!--" + NL;
    public final static String COMMENT_END = "-->" + NL;

    IModule module;
    File variationFile;
    IMessageLogger logger;
    HDLLanguage language;

    private MegaWizardVariationFile(IModule module, File variationFile, HDLLanguage language, IMessageLogger logger, boolean read) throws IOException {
        this.module = module;
        this.variationFile = variationFile;
        this.logger = logger;
        this.language = language;

        if (!read)
        {
            IElementClass eClass = module.getElementClass();

            StringBuffer szBuffer = new StringBuffer(2048);
            String commentChar = language.equals(HDLLanguage.VERILOG) ? "//" : "--";
            String metaprefix = " Retrieval info: ";
            szBuffer.append(commentChar + " megafunction wizard: %" + module.getElementClass().getDisplayName() + " v" + (eClass.getVersion() != null ? eClass.getVersion().getShortString() : "1.0") + "%" + NL);
            szBuffer.append(commentChar + " GENERATION: DEFERRED" + NL);
            szBuffer.append(commentChar + " synthesis translate_off" + NL);

            getHDLData(szBuffer, language);

            szBuffer.append(commentChar + " synthesis translate_on" + NL);

            getVariationData(szBuffer, commentChar, metaprefix);

            writeDataFile(szBuffer.toString(), variationFile);
        }
    }

    protected void getHDLData(StringBuffer szBuffer, HDLLanguage language) {
        if (language.equals(HDLLanguage.VHDL)){
            szBuffer.append(NL);
            szBuffer.append("ENTITY " + module.getName() + " IS " + NL);
            szBuffer.append("\tPORT (" + NL);
            List<IConnectionPoint> connections = module.getConnectionPoints();
            if (connections != null){
                for (IConnectionPoint cp : connections){
                    Collection<IPort> ports = cp.getPorts();
                    if (ports != null){
                        for (IPort port : ports){
                            szBuffer.append("\t\t" + port.getName() + "\t:  " + getPortDirection(port.getDirection(), language) + " " + getPortTypeDeclaration(port, language) + ";" + NL);
                        }
                    }
                }
                // drop the semicolon after the last port, if there is one
                if (szBuffer.charAt(szBuffer.length() - NL.length() - 1) == ';')
                    szBuffer.deleteCharAt(szBuffer.length() - NL.length() - 1);
            }
            szBuffer.append("\t);" + NL);
            szBuffer.append("END " + module.getName() + ";" + NL);
        }
        else {
            szBuffer.append(NL);
            szBuffer.append("module " + module.getName() + " (" + NL);
            List<IConnectionPoint> connections = module.getConnectionPoints();
            if (connections != null){
                for (IConnectionPoint cp : connections){
                    Collection<IPort> ports = cp.getPorts();
                    if (ports != null){
                        for (IPort port : ports){
                            szBuffer.append("\t" + port.getName() + "," + NL);
                        }
                    }
                }
                // drop the comma after the last port name, if there is one
                if (szBuffer.charAt(szBuffer.length() - NL.length() - 1) == ',')
                    szBuffer.deleteCharAt(szBuffer.length() - NL.length() - 1);
                szBuffer.append("\t);" + NL);
                for (IConnectionPoint cp : connections){
                    Collection<IPort> ports = cp.getPorts();
                    if (ports != null){
                        for (IPort port : ports){
                            szBuffer.append("\t" + getPortDirection(port.getDirection(), language) + getPortTypeDeclaration(port, language) + ";" + NL);
                        }
                    }
                }
            }
            szBuffer.append("endmodule" + NL);
        }
    }

    protected String getPortTypeDeclaration(IPort port, HDLLanguage lang) {
        if (lang.equals(HDLLanguage.VHDL)){
            if (VhdlType.STD_LOGIC.equals(port.getVhdlType()))
                return "STD_LOGIC";
            else
                return "STD_LOGIC_VECTOR (" + (port.getWidth() + port.getLowerBound() - 1) + " DOWNTO " + port.getLowerBound() + ")";
        } else {
            if (VhdlType.STD_LOGIC.equals(port.getVhdlType()))
                return "\t\t" + port.getName();
            else
                return "\t" + "[" + (port.getWidth() + port.getLowerBound() - 1) + ":" + port.getLowerBound() + "]\t" + port.getName();
        }
    }

    protected String getPortDirection(Direction dir, HDLLanguage lang) {
        if (lang.equals(HDLLanguage.VHDL)){
            if (dir.equals(Direction.Input))
                return "IN";
            else if (dir.equals(Direction.Output))
                return "OUT";
            else
                return "INOUT";
        } else {
            if (dir.equals(Direction.Input))
                return "input";
            else if (dir.equals(Direction.Output))
                return "output";
            else
                return "inout";
        }
    }

    protected void getVariationData(StringBuffer szBuffer, String commentChar, String retrivalTag) {
        IElementClass eClass = module.getElementClass();

        szBuffer.append(commentChar + retrivalTag + XML_HEADER);
        szBuffer.append(commentChar + COMMENT_START);
        szBuffer.append(getCopyRightMessage(commentChar + "\t"));
        szBuffer.append(commentChar + COMMENT_END);

        String szVersion = "";
        IVersion version = eClass.getVersion();
        int[] numbers = version != null ? version.getNumbers() : null;
        if (numbers == null || numbers.length == 0)
           numbers = new int[]{0};
        for (int n: numbers)
           szVersion += "." + n;
        szVersion = szVersion.substring(1);

        szBuffer.append(commentChar + retrivalTag + "<instance " +
                "entity-name=\"" + eClass.getName() + "\" " +
                "version=\"" + szVersion + "\" >" + NL);

        if (module.getParameterDescriptors() != null){
            for (IParameterDescriptor ipd : module.getParameterDescriptors()){
                if (!ipd.isDerived() && !ipd.isRelatedToError()){
                    szBuffer.append(commentChar + retrivalTag + "\t" + "<generic name=\"" + ipd.getName() + "\" " +
                            "value=\"" + normalize(module.getValueString(ipd.getName())) + "\" />" + NL);
                }
            }
        }

        szBuffer.append (commentChar + retrivalTag + "</instance>" + NL);
    }

    public static boolean writeVariationFile(IModule module, File variationFile, HDLLanguage language, IMessageLogger logger)
    {
        try
        {
            new MegaWizardVariationFile(module, variationFile, language, logger, false);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeComponentDeclerationFile(IModule module, File variationFile, HDLLanguage language, IMessageLogger logger)
    {
        try
        {
            new MegaWizardVariationFile(module, variationFile, language, logger);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private MegaWizardVariationFile(IModule module, File variationFile, HDLLanguage language, IMessageLogger logger) throws IOException {
        this.module = module;
        this.variationFile = variationFile;
        this.logger = logger;
        this.language = language;

        StringBuffer szBuffer = new StringBuffer(2048);
        String commentChar = language.equals(HDLLanguage.VERILOG) ? "//" : "--";
        szBuffer.append(getCopyRightMessage(commentChar + "\t"));

        getHDLData(szBuffer, language);

        writeDataFile(szBuffer.toString(), variationFile);
    }

    public static void writeDataFile(String szData, File outFile) throws IOException {
        if (outFile.getParentFile() != null &&
                !outFile.getParentFile().exists())
            outFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            out.write(szData.getBytes());
        }
    }

    public static String getCopyRightMessage(String commentPrefix) {
        String szHeader = new String("");

        // Retrieve the year number.
        Calendar today = Calendar.getInstance();
        String szThisYear = String.valueOf(today.get(Calendar.YEAR));

        szHeader += commentPrefix + "Generated by Altera MegaWizard Launcher Utility version 1.0" + NL;
        szHeader += commentPrefix + "************************************************************" + NL;
        szHeader += commentPrefix + "THIS IS A WIZARD-GENERATED FILE. DO NOT EDIT THIS FILE!" + NL;
        szHeader += commentPrefix + "************************************************************" + NL;
        szHeader += commentPrefix + "Copyright (C) 1991-" + szThisYear + " Altera Corporation" + NL;
        szHeader += commentPrefix +  "Any megafunction design, and related net list (encrypted or decrypted)," + NL;
        szHeader += commentPrefix +  "support information, device programming or simulation file, and any other" + NL;
        szHeader += commentPrefix +  "associated documentation or information provided by Altera or a partner" + NL;
        szHeader += commentPrefix +  "under Altera's Megafunction Partnership Program may be used only to" + NL;
        szHeader += commentPrefix +  "program PLD devices (but not masked PLD devices) from Altera.  Any other" + NL;
        szHeader += commentPrefix +  "use of such megafunction design, net list, support information, device" + NL;
        szHeader += commentPrefix +  "programming or simulation file, or any other related documentation or" + NL;
        szHeader += commentPrefix +  "information is prohibited for any other purpose, including, but not" + NL;
        szHeader += commentPrefix +  "limited to modification, reverse engineering, de-compiling, or use with" + NL;
        szHeader += commentPrefix +  "any other silicon devices, unless such use is explicitly licensed under" + NL;
        szHeader += commentPrefix +  "a separate agreement with Altera or a megafunction partner.  Title to" + NL;
        szHeader += commentPrefix +  "the intellectual property, including patents, copyrights, trademarks," + NL;
        szHeader += commentPrefix +  "trade secrets, or maskworks, embodied in any such megafunction design," + NL;
        szHeader += commentPrefix +  "net list, support information, device programming or simulation file, or" + NL;
        szHeader += commentPrefix +  "any other related documentation or information provided by Altera or a" + NL;
        szHeader += commentPrefix +  "megafunction partner, remains with Altera, the megafunction partner, or" + NL;
        szHeader += commentPrefix +  "their respective licensors.  No other licenses, including any licenses" + NL;
        szHeader += commentPrefix +  "needed under any third party's intellectual property, are provided herein." + NL;

        return szHeader;
    }

     public static String normalize(String s) {
       StringBuffer result = new StringBuffer();
       boolean canonical = false; // always false
       int len = (s != null) ? s.length() : 0;
       for (int i=0; i<len; i++) {
         char ch = s.charAt(i);
         switch (ch) {
           case '<':  result.append("&lt;");   break;
           case '>':  result.append("&gt;");   break;
           case '&':  result.append("&amp;");  break;
           case '"':  result.append("&quot;"); break;
           case '\r':
           case '\n':
             if (canonical) {
               result.append("&#");
               result.append(Integer.toString(ch));
               result.append(';');
               break;
             }
             // else, default append char
           default:  result.append(ch); break;
         }
       }
       return (result.toString());
    }
}
