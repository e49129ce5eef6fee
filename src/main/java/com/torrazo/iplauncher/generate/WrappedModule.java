/*
 * Wraps an IModule so that it can be generated even when it has no generator of its own, while
 * passing most calls straight to the wrapped module. The constructor picks a generator once: the
 * module's IModuleGenerateFromIPTB2 extension, else its IModuleGenerateFromIPTB extension, else
 * the inner DefaultIModuleGenerateFromIPTB. getGenerator and getExtension hand out that choice.
 * When run, the default generator either delegates to the wrapped module's own getGenerator result
 * or writes a Verilog or VHDL instance wrapper, and then prepends a signature header and appends
 * instance data to the wrapper file. setDestinationPaths and setGenerationLanguage are expected to
 * be called before generateHDL; with no language set, it produces Verilog.
 */
package com.torrazo.iplauncher.generate;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.iplauncher.widgets.DefaultMegaWizardGUIClass;
import com.torrazo.ipsdk.generator.HDLInstanceGenerator;
import com.torrazo.ipsdk.generator.VHDLInstanceGenerator;
import com.torrazo.ipsdk.generator.VerilogInstanceGenerator;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;
import com.torrazo.sopcmodel.util.Version;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WrappedModule implements IWrappedModule {

  /**
   * The wrapped module; the forwarding methods and the fallbacks in getExtension all read it.
   */
  IModule module;
  /**
   * Fixed in the constructor. It is declared as IModuleGenerateFromIPTB even when a version-2
   * extension was chosen, so getExtension checks its runtime type.
   */
  IModuleGenerateFromIPTB generator;
  
  // debug flag
  boolean bDebug = false;
  // indicates deferred generation
  boolean bDefferedGen = false;

  public WrappedModule(IModule instance, boolean debug, boolean defferedGen) {
    module = instance ; 

    bDebug = debug;
    bDefferedGen = defferedGen;
    
    // use the generator of the wrapped module if supported
    if (module.hasExtension(IModuleGenerateFromIPTB2.class)) {
      // The version-2 extension is preferred when the module offers both.
      generator = module.getExtension(IModuleGenerateFromIPTB2.class);
    }
    else if (module.hasExtension(IModuleGenerateFromIPTB.class)) {
      generator = module.getExtension(IModuleGenerateFromIPTB.class);
    } else {
      // The default is an inner class, so it can reach this wrapper's name, parameters and element
      // class.
      generator = new DefaultIModuleGenerateFromIPTB();
    }
  }

  // forwarding methods

  public List<IConnectionPoint> getConnectionPoints() {
    return module.getConnectionPoints() ;
  }

  /**
   * Returns the generator chosen in the constructor, which may be the module's extension or the
   * default, not module.getGenerator().
   */
  @Override
  public IModuleGenerateHDL getGenerator() { return generator; }

  public void setName(String name) {
    module.setName(name) ;
  }
  

  public void addChangeListener(PropertyChangeListener listener) {
    module.addChangeListener(listener);
  }

  public IElementClass getElementClass() {
    return module.getElementClass() ;
  }

  public String getName() {
    return module.getName() ;
  }

  public Collection<IParameterDescriptor> getParameterDescriptors() {
    return module.getParameterDescriptors() ;
  }

  public <T> T getValue(String parameterName, Class<T> clazz) {
    return module.getValue(parameterName, clazz) ;
  }

  public String getValueString(String parameterName) {
    return module.getValueString(parameterName) ;
  }

  public void removeChangeListener(PropertyChangeListener listener) {
    module.removeChangeListener(listener) ;
  }

  public void setValue(String parameterName, Object parameterValue) {
    module.setValue(parameterName, parameterValue) ;
  }

  public void setValueString(String parameterName, String parameterValue) {
    module.setValueString(parameterName, parameterValue) ;
  }

  public boolean validate(IMessageLogger logger) {
    return module.validate(logger) ;
  }

  /**
   * Generator interfaces resolve to the chosen generator, never to the wrapped module;
   * IModuleGenerateFromIPTB2 only when the generator implements it. For
   * IMegaWizard, the module's own wizard is used if it has one; otherwise a default wizard bound
   * to this wrapper is made.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getExtension(Class<T> extensionClass) {
    // isAssignableFrom matches the named interface and any of its supertypes, so a request for a
    // wider type such as Object also returns the generator.
    if(extensionClass.isAssignableFrom(IModuleGenerateFromIPTB.class)){
      return extensionClass.cast(generator);
    }
 
    if(extensionClass.isAssignableFrom(IModuleGenerateFromIPTB2.class) && extensionClass.isInstance(generator)){
      return extensionClass.cast(generator);
    }

    if(extensionClass.isAssignableFrom(IModuleGenerateHDL.class)){
      return extensionClass.cast(generator);
    }
    
    if(extensionClass.isAssignableFrom(com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard.class)){
      if (module.hasExtension(com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard.class)) {
        // The module's wizard is fetched with the requested class rather than with IMegaWizard
        // itself.
        return module.getExtension(extensionClass);
      }
      
      // fall back to a default wizard bound to this wrapper
      DefaultMegaWizardGUIClass wizClass = new DefaultMegaWizardGUIClass();
      // Binds the fallback wizard to this wrapper rather than to the wrapped module.
      wizClass.init(this);
      
      return extensionClass.cast(wizClass);
    }
    
    // Any other extension comes from the wrapped module unchanged.
    return module.getExtension(extensionClass);
  }

  /**
   * Reports the generator and wizard interfaces as present even when the wrapped module lacks
   * them, in line with getExtension's fallbacks; IModuleGenerateFromIPTB2 only when the chosen
   * generator implements it.
   */
  @Override
  public boolean hasExtension(Class clazz) {
    if(clazz.isAssignableFrom(IModuleGenerateFromIPTB2.class) && clazz.isInstance(generator)){ return true; }
 
    if(clazz.isAssignableFrom(IModuleGenerateFromIPTB.class)){ return true; }

    if(clazz.isAssignableFrom(com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard.class)){ return true; }
    
    return module.hasExtension(clazz);
  }

  /**
   * Gives generation code the unwrapped module, which DefaultIModuleGenerateFromIPTB uses to find
   * a generator supplied by the module.
   */
  public IModule getOrgModule() {
	return module;
  }
  
  protected boolean isDebug() {
    return bDebug;
  }
  
  protected boolean isDeferredGen() {
    return bDefferedGen;
  }

  
  /**
   * Fallback generator, used when the wrapped module has no generation extension. Its setters only
   * store values, and generateHDL reads them. As an inner class, it reaches the wrapper through
   * WrappedModule.this.
   */
  protected class DefaultIModuleGenerateFromIPTB implements IModuleGenerateFromIPTB2, IModuleGenerateFromIPTB, IModuleGenerateHDL {

    /**
     * Replaced by setFilesToGenerate with the caller's collection, not a copy of it.
     */
    Collection<EIPTBFileType> files2Generate = new ArrayList<EIPTBFileType>();
    File quartusProject;
    File quartusRootDir;
    /**
     * Passed into getInstanceData together with bGreyBox.
     */
    boolean bEnableSimgen = false;
    HDLLanguage simgenLanguage;
    // generation specific
    HDLLanguage language;
    File reportDir;
    File outputDir;
    boolean bGreyBox = false;

    public boolean cancelGeneration() {
      return false;
    }

    @Override
    public void setFilesToGenerate(Collection<EIPTBFileType> selectedFiles) {
      files2Generate = selectedFiles;
    }

    @Override
    public void setQuartusProject(File project) {
      quartusProject = project;
    }

    @Override
    public void setQuartusRootdir(File rootDir) {
      quartusRootDir = rootDir;
    }

    @Override
    public void setSimulationOutput(boolean genModel, HDLLanguage language) {
      bEnableSimgen = genModel;
      simgenLanguage = language;
    }

    @Override
    public void generateHDL(String outputName, IMessageLogger messageLogger, IQuartusSynthLink quartusSynthLink) {
      // The wrapper path is built before either branch so that both the delegated output and the
      // built-in output are post-processed. VHDL gives outputName.vhd; any other language, or
      // none, gives outputName.v. Example: outputName top with VHDL gives outputDir/top.vhd.
      File wrapperFile = new File(outputDir, outputName + (HDLLanguage.VHDL.equals(language) ? ".vhd" : ".v"));
      
      // When the wrapped module has its own generator, that generator is given this generator's
      // paths and language before it runs.
      if (WrappedModule.this.getOrgModule().getGenerator()!=null) {
        // delegate to original generator
        IModuleGenerateHDL modGenerator = WrappedModule.this.getOrgModule().getGenerator();
        // initialize generator
        modGenerator.setDestinationPaths(reportDir, outputDir);
        modGenerator.setGenerationLanguage(language);
        
        modGenerator.generateHDL(outputName, messageLogger, quartusSynthLink);
      }
      else {
      // generate wrapper
      HDLInstanceGenerator hdlGenerator = new VerilogInstanceGenerator(WrappedModule.this, WrappedModule.this.getElementClass().getName());
      if (HDLLanguage.VHDL.equals(language)) {
        hdlGenerator = new VHDLInstanceGenerator(WrappedModule.this, WrappedModule.this.getElementClass().getName());
      }

      hdlGenerator.generateHDL(wrapperFile, outputName, messageLogger);
      }
        
      // Post-processing runs only if a file exists at the expected path, so a delegated generator
      // that writes under another name is left alone.
      if (wrapperFile.exists()) {
        addInstanceData(wrapperFile);
      }

      // The greybox, extra-file and QIP steps are protected hooks with empty bodies in this class,
      // for subclasses to override.
      if(bGreyBox) {
        generateGreyBox(wrapperFile, outputName, messageLogger);
      }
      // files2Generate starts empty, so without setFilesToGenerate no extra file is made. Types
      // other than SYMBOL, BLACKBOX and COMPONENT are ignored.
      for (EIPTBFileType type : files2Generate) {
        if(type.equals(EIPTBFileType.SYMBOL)){
          generateSymbol(outputName, messageLogger);
        } else if (type.equals(EIPTBFileType.BLACKBOX)){
          generateBlackBox(outputName, messageLogger);
        } else if (type.equals(EIPTBFileType.COMPONENT)){
          generateCompDecl(outputName, messageLogger);
        }
      }
      // The QIP step runs after all other steps, whatever types were selected.
      generateQIPFile(outputName, messageLogger);
    }

    protected void generateGreyBox(File wrapperFile, String outputName, IMessageLogger messageLogger) {
      
    }

    protected void generateQIPFile(String outputName, IMessageLogger messageLogger) {
      
    }

    protected void generateSymbol(String outputName, IMessageLogger messageLogger) {
      
    }

    protected void generateBlackBox(String outputName, IMessageLogger messageLogger) {
      
    }
    
    protected void generateCompDecl(String outputName, IMessageLogger messageLogger) {
      
    }

    // prepends a signature header and appends instance data to the wrapper file
    private void addInstanceData(File wrapperFile) {
      IElementClass ec = WrappedModule.this.getElementClass();
      // Uses the same language test as the file extension, so VHDL gets -- and everything else
      // gets //.
      String szCommentPrefix = HDLLanguage.VHDL.equals(language) ? "-- " : "// ";

      StringBuffer szBuffer = new StringBuffer(2048);
      // The header carries the instance name and the element class display name followed by " v"
      // and its formatted version.
      szBuffer.append(HDLInstanceGenerator.getSignatureHeader(
          WrappedModule.this.getName(), ec.getDisplayName() + " v" + Version.toString(ec.getVersion()),
          "XML",
          szCommentPrefix));
      try {
        FileInputStream inStream = new FileInputStream(wrapperFile);
        // The whole file is read into one array sized by its length, and the content is then
        // rebuilt as header, old content and instance data.
        byte[] fileData = new byte[(int)wrapperFile.length()];
        inStream.read(fileData);
        inStream.close();
        szBuffer.append(new String(fileData));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      szBuffer.append(HDLInstanceGenerator.getInstanceData(WrappedModule.this, szCommentPrefix, bEnableSimgen, bGreyBox, language));
      try {
        FileOutputStream outStream = new FileOutputStream(wrapperFile);
        // Encoded with the platform default charset, the same charset used to decode the content
        // when it was read.
        outStream.write(szBuffer.toString().getBytes());
        outStream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void setDestinationPaths(File reportDir, File outputDir) {
      // Also passed on to a generator supplied by the module in generateHDL.
      this.reportDir = reportDir; 
      this.outputDir = outputDir; 
    }

    @Override
    public void setGenerationLanguage(HDLLanguage language) {
      this.language = language; 
    }

    @Override
    public void enableGreybox(boolean genGreybox) {
      // Enables the generateGreyBox hook, and the flag is also passed into the instance data.
      bGreyBox = genGreybox;
    }

  }

}
