// Stand-in for the platform's system model: system parameters, modules and per-module data.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.basic.BasicElement;
import com.torrazo.sopcmodel.basic.BasicParameter;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.altNode.AltNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Ensemble extends BasicElement implements IElementGeneratePTF {
   public static final String HDL_LANGUAGE = "hdl_language";
   public static final String DEVICE_FAMILY = "device_family";

   private final List<IModule> modules = new ArrayList<IModule>();
   private final Map<IModule, Map<String, Object>> bonusData = new IdentityHashMap<IModule, Map<String, Object>>();
   private File quartusRootDir;
   private String projectName;
   private File projectDirectory;

   private Ensemble() {
      super(null, List.of(new BasicParameter(HDL_LANGUAGE, IModuleGenerateHDL.HDLLanguage.class,
         IModuleGenerateHDL.HDLLanguage.VERILOG, null), new BasicParameter(DEVICE_FAMILY,
            IDeviceFamily.EDeviceFamily.class, IDeviceFamily.EDeviceFamily.UNKNOWN, null)));
      setName("system");
   }

   public static Ensemble create() {
      return new Ensemble();
   }

   public void setQuartusRootDir(File dir) {
      quartusRootDir = dir;
   }

   public void setProjectName(String name) {
      projectName = name;
   }

   public void setProjectDirectory(File dir) {
      projectDirectory = dir;
   }

   public IDeviceFamily.EDeviceFamily getDeviceFamily() {
      return getValue(DEVICE_FAMILY, IDeviceFamily.EDeviceFamily.class);
   }

   public void setDeviceFamily(IDeviceFamily.EDeviceFamily family) {
      setValue(DEVICE_FAMILY, family == null ? IDeviceFamily.EDeviceFamily.UNKNOWN : family);
   }

   public void setDeviceFamily(IDeviceFamily family) {
      setDeviceFamily(family == null ? null : family.getDeviceFamily());
   }

   public IModuleGenerateHDL.HDLLanguage getHdlLanguage() {
      return getValue(HDL_LANGUAGE, IModuleGenerateHDL.HDLLanguage.class);
   }

   public void addElement(IModule module) {
      if (!modules.contains(module)) {
         modules.add(module);
      }
   }

   public List<IModule> getModules() {
      return modules;
   }

   public List<IModule> getModules(boolean includeAll) {
      return modules;
   }

   public Object getBonusData(IModule module, String key) {
      Map<String, Object> data = bonusData.get(module);
      return data == null ? null : data.get(key);
   }

   public void setBonusData(IModule module, String key, Object value) {
      bonusData.computeIfAbsent(module, m -> new HashMap<String, Object>()).put(key, value);
   }

   @Override
   public <T> T getExtension(Class<T> extensionClass) {
      if (extensionClass == IDeviceFamily.class) {
         return extensionClass.cast(DeviceFamily.getDeviceFamily(getDeviceFamily()));
      }
      return super.getExtension(extensionClass);
   }

   @Override
   public boolean hasExtension(Class clazz) {
      return clazz == IDeviceFamily.class || super.hasExtension(clazz);
   }

   /** The SYSTEM section: system clocks and one MODULE section per module with its class. */
   public AltNode generatePTF(IMessageLogger logger) {
      AltNode system = new AltNode("SYSTEM", getName(), true);
      AltNode.Builder builder = new AltNode.Builder(system);
      builder.beginSection("WIZARD_SCRIPT_ARGUMENTS");
      builder.beginSection("CLOCKS");
      builder.endSection();
      builder.endSection();
      for (IModule module : modules) {
         IVersion version = module.getElementClass().getVersion();
         builder.beginSection("MODULE", module.getName());
         builder.addAssignment("class", module.getElementClass().getName());
         builder.addAssignment("class_version", Version.toString(version));
         builder.endSection();
      }
      return system;
   }
}
