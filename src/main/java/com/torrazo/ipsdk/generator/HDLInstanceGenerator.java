package com.torrazo.ipsdk.generator;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassSuperset;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopceditor.util.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for all HDL instance generators. The purpose of each instance
 * generator is to generate HDL instance stub for any supported HDL language.
 * 
 */

public abstract class HDLInstanceGenerator {
    public static final String NL = System.getProperty("line.separator"); // Newline

    private IModule child;
    private String childName;
    private String signature      = null;

    private String generationType = null;
    private boolean bSaveParams = true;

    /**
     * HDLInstanceGenerator class constructor
     * 
     * @param child module
     */
    protected HDLInstanceGenerator(IModule child, String childName) {

        this.child = child;
        this.childName = childName;

        // Create megawizard-style signature string
        this.generationType = "XML";
        IVersion version = child.getElementClass().getVersion();
        this.signature = child.getElementClass().getDisplayName() + (version != null ? " v"+version.getShortString() : "");
    }

    /**
     * Return the child's name.
     * 
     * @return The child's name.
     */
    protected String getChildName() {
        return this.childName;
    }

    /**
     * Return the child module.
     * 
     * @return The child module.
     */
    protected IModule getChild() {
        return this.child;
    }

    /**
     * Set the megawizard-style signature string in HDL file copyright header
     * 
     * @param szSignature
     */
    public void setSignature(String szSignature) {
        this.signature = szSignature;
    }

    /**
     * Get current megawizard-style signature string
     * 
     * @return the signature string
     */
    protected String getSignature() {
        return this.signature;
    }

    /**
     * Specify whether or not to save parameter information in HDL file header
     * 
     * @param bSaveParams
     */
    public void setSaveParams(boolean bSaveParams) {
        this.bSaveParams = bSaveParams;
    }

    protected boolean isSaveParams() {
        return bSaveParams;
    }

    /**
     * Set the HDL file generation info.
     * 
     * @param szGenerationType
     *            HDL file generation preference-string.
     */
    public void setGenerationType(String szGenerationType) {
        this.generationType = szGenerationType;
    }

    protected String getGenerationType() {
        return this.generationType;
    }

    /**
     * Generate HDL instance code stub
     * 
     * @param outputFile
     *            the output file.
     * @param elementName
     *            name of element instance
     * @param logger
     *            Provides a log-style map for displaying logging messages.
     */
    public void generateHDL(final File outputFile, final String elementName, final IMessageLogger logger) {

        // Create the top level directory if it does not currently exist.
        File outputFileDir = outputFile.getParentFile();
        if ((outputFileDir != null) && !outputFileDir.exists()) {
            outputFileDir.mkdirs();
        }
        
        FileOutputStream os;
        try {
            os = new FileOutputStream(outputFile);
            generateHDL(os, elementName, logger);
            os.close();
        } catch (IOException e) {
            logger.receiveMessage(Messages.createError("Failed to create file: " + outputFile.getPath()));
        }
    }

    /**
     * Generate HDL instance code stub
     * 
     * @param outputFile
     *            the output file.
     * @param elementName
     *            name of element instance
     * @param logger
     *            Provides a log-style map for displaying logging messages.
     */
    public abstract void generateHDL(OutputStream outputFile, String elementName, final IMessageLogger logger);

    /**
     * Return a text string containing information required to re-created the
     * given module instance in the MegaWizard.
     * 
     * @param module
     *            the module of interest
     * @param szCommentPrefix
     *            characters to prepend to each line (comment string)
     * @param bSimgen
     *            whether or not to output information for simulation
     * @param bGreybox
     *            whether or not to output greybox
     * @param language
     *            the HDL language
     * @return a string containing retrieval info.
     */
    public static String getInstanceData(final IModule module, final String szCommentPrefix, final boolean bSimgen, final boolean bGreybox, final IModuleGenerateHDL.HDLLanguage language) {
        String retInfo = szCommentPrefix + "Retrieval info: ";

        String szVersion = module.getElementClass().getVersion() != null ? module.getElementClass().getVersion().getShortString() : "1.0";

        StringBuffer szBuffer = new StringBuffer(2048);

        szBuffer.append(szCommentPrefix + "=========================================================" + NL);
        szBuffer.append(szCommentPrefix + module.getElementClass().getDisplayName() + NL);
        szBuffer.append(szCommentPrefix + "===============================" + NL);
        szBuffer.append(retInfo + "<?xml version=\"1.0\"?>" + NL);
        szBuffer.append(retInfo + "<MEGACORE title = \"" + module.getElementClass().getDisplayName() + "\" " + "version = \"" + szVersion + "\">" + NL);
        szBuffer.append(retInfo + " <NETLIST_SECTION active_core = \"" + module.getElementClass().getName() + "\">" + NL);
        szBuffer.append(retInfo + "  <STATIC_SECTION>" + NL);
        szBuffer.append(retInfo + "   <PRIVATES>" + NL);
        szBuffer.append(retInfo + "     <NAMESPACE name = \"parameterization\">" + NL);

        Collection<IParameterDescriptor> params = module.getParameterDescriptors();
        if ((params != null) && (params.size() > 0)) {
            for (IParameterDescriptor param : params) {
                String szType = "INTEGER";
                if (param.getType().equals(String.class)) {
                    szType = "STRING";
                } else if (param.getType().equals(Boolean.class) || param.getType().equals(Boolean.TYPE)) {
                    szType = "BOOLEAN";
                }
                szBuffer.append(retInfo + "      <PRIVATE name = \"" + param.getName() + "\" value = \"" + module.getValueString(param.getName()) + "\" " + "type = \"" + szType + "\" enable = \""
                        + (param.isEnabled() ? "1" : "0") + "\" />" + NL);
            }
        }

        szBuffer.append(retInfo + "     </NAMESPACE>" + NL);
        szBuffer.append(retInfo + "     <NAMESPACE name = \"simgen_enable\">" + NL);
        szBuffer.append(retInfo + "        <PRIVATE name = \"language\" " + "value = \"" + language.toString() + "\" " + "type = \"STRING\" "
                + "enable=\"1\" />" + NL);
        szBuffer.append(retInfo + "        <PRIVATE name = \"enabled\" " + "value = \"" + (bSimgen ? "1" : "0") + "\" " + "type = \"STRING\" "
                + "enable=\"1\" />" + NL);
        szBuffer.append(retInfo + "     </NAMESPACE>" + NL);
        szBuffer.append(retInfo + "     <NAMESPACE name = \"greybox\">" + NL);
        szBuffer.append(retInfo + "        <PRIVATE name = \"language\" " + "value = \"" + language.toString() + "\" " + "type = \"STRING\" "
                + "enable=\"1\" />" + NL);
        szBuffer.append(retInfo + "        <PRIVATE name = \"enabled\" " + "value = \"" + (bGreybox ? "1" : "0") + "\" " + "type = \"STRING\" "
                + "enable=\"1\" />" + NL);
        szBuffer.append(retInfo + "     </NAMESPACE>" + NL);
        szBuffer.append(retInfo + "   </PRIVATES>" + NL);
        szBuffer.append(retInfo + "  </STATIC_SECTION>" + NL);
        szBuffer.append(retInfo + " </NETLIST_SECTION>" + NL);
        szBuffer.append(retInfo + "</MEGACORE>");

        return szBuffer.toString();
    }

    /**
     * Return the superset ports of the child module's class.
     * @return the superset ports, or null if the class is not parameterized
     *         or has no superset extension.
     */
    public Collection<IPort> getSupersetPortList() {
        // Get the element class
        IElementClass elementClass = getChild().getElementClass();

        // Identify whether or not this is a parameterized module instance 
        if (elementClass.getParameterStatics().isEmpty()) {
            return null; // not parameterized, no superset ports
        }

        IModuleClassSuperset gs = (IModuleClassSuperset) elementClass.getExtension(IModuleClassSuperset.class);
        if (gs == null) {
            return null; // not a superset generator
        }
        return gs.getSupersetPorts();
    }

    /**
     * Return a list of ports for the child module instance.
     * @return a list of ports for the child module instance.
     */
    public Collection<IPort> getInstancePortList() {
        Set<IPort> allPorts = new LinkedHashSet<IPort>();
        // Get all external connection points
        List<IConnectionPoint> cps = getChild().getConnectionPoints();
        if (cps != null) {
            for (IConnectionPoint cp : cps) {
                Collection<IPort> ports = cp.getPorts();
                if (ports != null) {
                    allPorts.addAll(ports);
                }
            }
        }
        return allPorts;
    }

    /**
     * getCommentString specifies the comment prefix being used for the
     * current HDL module
     * 
     * @return the comment prefix.
     */
    protected abstract String getCommentString();

    protected IParameterHDLType.VHDLGenericType getDefaultParamterHDLType(IParameterStatics param) {
        IParameterHDLType paramTypeExt = param.getExtension(IParameterHDLType.class);
        if (paramTypeExt != null)
            return paramTypeExt.getParameterHDLType();
        else
            return new DefaultParameterHDLType(param).getParameterHDLType();
    }

    /**
     * Return the Altera HDL file header.
     * 
     * @return a string containing HDL header info.
     */
    protected String getHDLCopyRightHeader() {
        String szHeader = "";

        if (null != this.getSignature()) {

            szHeader += getSignatureHeader(this.getChildName(), this.getSignature(), this.getGenerationType() != null ? this.getGenerationType() : "STANDARD", this
                    .getCommentString() + " ");
        }

        // Display the copyright header
        szHeader += HDLInstanceGenerator.getCopyRightMessage(this.getCommentString() + " ");

        return szHeader;
    }

    /**
     * getGenericMap lists parameters to be included in the generic map section
     * 
     * @return Map<String, IParameterStatics> parameters.
     */
    public Map<String, IParameterStatics> getGenericMap() {
        Collection<IParameterStatics> statics = getChild().getElementClass().getParameterStatics();
        Map<String, IParameterStatics> paramMap = new HashMap<String, IParameterStatics>();
        Map<String, IParameterStatics> genericMap = new HashMap<String, IParameterStatics>();

        if ((statics != null) && !statics.isEmpty()) {
                
            // Convert the parameters to a map for easy lookup.
            for (IParameterStatics p : statics) {
                paramMap.put(p.getName().toUpperCase(), p);
            }

            // determine if we need to output the generic_map -- it is a choice list of
            // either all or list of comma-seperated parameter names.

            IParameterStatics gMap = paramMap.get("GENERIC_MAP");
            if (gMap != null) {
                String gMapValue = getChild().getValueString(gMap.getName());
                if (gMapValue != null) {
                    if (!gMapValue.equalsIgnoreCase("all")) {
                        String[] gMapList = gMapValue.split("\\s*,\\s*");
                        for (String param : gMapList) {
                            IParameterStatics pStat = paramMap.get(param.toUpperCase());
                            if (pStat != null) {
                                genericMap.put(pStat.getName(), pStat);
                            }
                        }
                    } else {
                        for (IParameterStatics p : statics) {
                            genericMap.put(p.getName(), p);
                        }
                    }
                    // either 'all' or a comma-seperated list of parameters is valid -- but generic_map is not valid
                    genericMap.remove(gMap.getName());
                }

            } else {
                for (IParameterStatics param : statics) {

                    IParameterHDLType paramTypeExt = param.getExtension(IParameterHDLType.class);

                    if (paramTypeExt != null) {
                        // Include parameters that have an explicit HDL type
                        genericMap.put(param.getName(), param);
                    }
                }
            }
            return genericMap;
        }
        return genericMap;
    }

    /**
     * getSignatureHeader returns the megafunction signature header
     * 
     * @param childName
     *            name of the child module
     * @param szSignature
     *            megafunction signature
     * @param GenType
     *            generation type
     * @param szCommentPrefix
     *            comment prefix
     * 
     * @return megafunction signature string
     */
    public static String getSignatureHeader(final String childName, final String szSignature, final String GenType, final String szCommentPrefix) {
        String szHeader = "";

        szHeader += szCommentPrefix + "megafunction wizard: %" + szSignature + "%" + NL;
        szHeader += szCommentPrefix + "GENERATION: " + GenType + NL;
        szHeader += szCommentPrefix + "============================================================" + NL;
        szHeader += szCommentPrefix + "Megafunction Name(s):" + NL;
        szHeader += szCommentPrefix + "\t" + childName + NL;
        szHeader += szCommentPrefix + "============================================================" + NL;

        return szHeader;
    }

    /**
     * getCopyRightMessage returns Altera copyright message
     * 
     * @param szCommentPrefix
     *            comment prefix
     * 
     * @return CopyRight message
     */
    public static String getCopyRightMessage(final String szCommentPrefix) {
        String szHeader = new String("");

        Calendar today = Calendar.getInstance();
        String szThisYear = String.valueOf(today.get(Calendar.YEAR));

        szHeader += szCommentPrefix + "Generated by Altera MegaWizard Launcher Utility version 1.0" + NL;
        szHeader += szCommentPrefix + "************************************************************" + NL;
        szHeader += szCommentPrefix + "THIS IS A WIZARD-GENERATED FILE. DO NOT EDIT THIS FILE!" + NL;
        szHeader += szCommentPrefix + "************************************************************" + NL;
        szHeader += szCommentPrefix + "Copyright (C) 1991-" + szThisYear + " Altera Corporation" + NL;
        szHeader += szCommentPrefix + "Any megafunction design, and related net list (encrypted or decrypted)," + NL;
        szHeader += szCommentPrefix + "support information, device programming or simulation file, and any other" + NL;
        szHeader += szCommentPrefix + "associated documentation or information provided by Altera or a partner" + NL;
        szHeader += szCommentPrefix + "under Altera's Megafunction Partnership Program may be used only to" + NL;
        szHeader += szCommentPrefix + "program PLD devices (but not masked PLD devices) from Altera.  Any other" + NL;
        szHeader += szCommentPrefix + "use of such megafunction design, net list, support information, device" + NL;
        szHeader += szCommentPrefix + "programming or simulation file, or any other related documentation or" + NL;
        szHeader += szCommentPrefix + "information is prohibited for any other purpose, including, but not" + NL;
        szHeader += szCommentPrefix + "limited to modification, reverse engineering, de-compiling, or use with" + NL;
        szHeader += szCommentPrefix + "any other silicon devices, unless such use is explicitly licensed under" + NL;
        szHeader += szCommentPrefix + "a separate agreement with Altera or a megafunction partner.  Title to" + NL;
        szHeader += szCommentPrefix + "the intellectual property, including patents, copyrights, trademarks," + NL;
        szHeader += szCommentPrefix + "trade secrets, or maskworks, embodied in any such megafunction design," + NL;
        szHeader += szCommentPrefix + "net list, support information, device programming or simulation file, or" + NL;
        szHeader += szCommentPrefix + "any other related documentation or information provided by Altera or a" + NL;
        szHeader += szCommentPrefix + "megafunction partner, remains with Altera, the megafunction partner, or" + NL;
        szHeader += szCommentPrefix + "their respective licensors.  No other licenses, including any licenses" + NL;
        szHeader += szCommentPrefix + "needed under any third party's intellectual property, are provided herein." + NL;

        return szHeader;
    }
    
    /**
     * default HDL type for MegaWizard parameters.  If all other methods fail, this
     * type provides a VHDL parameter type (integer, natural for booleans, or string)
     */
    protected static class DefaultParameterHDLType implements IParameterHDLType {
        protected IParameterStatics param;
        protected DefaultParameterHDLType(IParameterStatics param) {
            this.param = param;
        }
        public VHDLGenericType getParameterHDLType() {
            if (param.getType().isAssignableFrom(Integer.class) || param.getType() == Integer.TYPE) {
                return VHDLGenericType.INTEGER;
            } else if (param.getType().isAssignableFrom(Boolean.class) || param.getType() == Boolean.TYPE) {
                return VHDLGenericType.NATURAL;
            }
            return VHDLGenericType.STRING;
        }
    }
}
