package com.torrazo.iplauncher.tcl;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.iplauncher.generate.WrappedModule;
import com.torrazo.iplauncher.utilities.GenerationHelperUtils;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.megawizard.MegaWizardEditor;
import com.torrazo.sopceditor.app.megawizard.MegaWizardProperties;
import com.torrazo.sopceditor.app.megawizard.MegaWizardSplash;
import com.torrazo.sopceditor.app.megawizard.MegaWizardTCLFile;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.internal.util.HdlKeywords;
import com.torrazo.tcl.interpreter.SimpleTCLConsole;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltArgs;

import java.awt.Font;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Bind the TCL functions of this TCL package to Java functions in this class
 */
public class IPLauncherManipulator {
	/**
	 * Back-reference to the owning interpreter, set by initHelper before any TCL command reaches
	 * this object. Every model lookup goes through it, so calls made before it is set fail.
	 */
	private IPLauncherTclInterpreter interpreter;

	// TCL messages file
	private Map<String, Message> messages = new HashMap<String, Message>();

	/**
	 * System parameters the ensemble has no descriptor for. They are kept as strings and passed on
	 * as "--name=value" switches when the MegaWizard properties are first built.
	 */
	private Map<String, String> systemParametersMap = new HashMap<String, String>();
	/**
	 * Built lazily on first use and then cached, so system parameters set after that point no
	 * longer reach the properties.
	 */
	private MegaWizardProperties megaWizardProperties = null;
	private IEditor<EnsembleModel> editor = null;
	MegaWizardSplash splashScreen = null;

	public void setTclInterpreter(IPLauncherTclInterpreter interpreter) {
		this.interpreter = interpreter;
	}

	/**
	 * Get the Model for this tool
	 * 
	 * @return the Model for this tool
	 */
	EnsembleModel getModel() {
		return interpreter.getModel();
	}

	private Ensemble getEnsemble() {
		return getModel().getEnsemble();
	}

	private ILibrarian getLibrary() {
		return getModel().getLibrary();
	}

	/**
	 * An unknown id never returns null. It falls back to a generic error message that names the
	 * id, so throwError always has a format to use.
	 */
	private Message getMessage(String id) {
		Message message = messages.get(id);
		if (message == null) {
			String text = MessageFormat.format(EditorResource.TCL_UNEXPECTED_ERROR.toString(), id);
			message = new Message(EditorResource.TCL_ERROR_ID.toString(), text);
		}
		return message;
	}

	/**
	 * Add a message from the TCL library. These messages are used for
	 * reporting errors.
	 * 
	 * @param id
	 *            ID of the message - used to lookup the message
	 * @param severity
	 *            the severity of the message
	 * @param text
	 *            the message string
	 */
	public void addMessage(String id, String severity, String text) {
		messages.put(id, new Message(severity, text));
	}

	/**
	 * The args fill MessageFormat placeholders in order, so {0} is the first arg. The method
	 * always throws, so callers that follow it with a dereference never reach that line after an
	 * error.
	 */
	private void throwError(String messageId, String... args) {
		String format = getMessage(messageId).getText();
		String message = MessageFormat.format(format, (Object[]) args);
		throw new RuntimeException(message);
	}

	/**
	 * A null from the library means the class name is not in the catalog, and that is reported as
	 * no_such_module_type.
	 */
	private IModule createNewModule(String moduleClassName) {
		IModule module = EditorLibrary.createModule(getLibrary(), moduleClassName);
		if (module == null) {
			throwError(no_such_module_type, moduleClassName);
		}
		MegaWizardProperties properties = interpreter.getMegaWizardProperties();
		return new WrappedModule(module, properties.getDebug(), properties.isDeferredIp(module));
	}

	/**
	 * Only dotted-free names are looked up as modules. A name containing '.' returns null; the
	 * attribute lookup reports it as an unknown parameter, getParameters as an unknown module.
	 */
	private IElement getElement(String elementName) {
		IElement element = null;

		if (elementName.indexOf('.') == -1) {
			element = getModule(elementName);
		}

		return element;
	}

	private IModule getModule(String moduleName) {
		IModule module = EditorUtils.getModule(getEnsemble(), moduleName);
		if (module == null) {
			throwError(no_such_module, moduleName);
		}

		return module;
	}

	/**
	 * Create an initialized new Module and add it to the system.
	 * 
	 * @param moduleClassName
	 *            the Module Class name in the catalog
	 * @param name
	 *            the name of the module in the system
	 */
	public void createModule(String moduleClassName, String name) {
		// Check if the module class exists
		IModule module = createNewModule(moduleClassName);

		// Make sure an element does not exist of the same name
		if (EditorUtils.getModule(getEnsemble(), name) != null) {
			// The duplicate-name check runs after the module is created but before it is named or
			// added, so a clash leaves the ensemble unchanged.
			throwError(existing_module, name);
		}

		module.setName(name);

		// Make sure the module is valid (it should be) so
		// that we can interact with it
		module.validate(new NullMessageLogger());

		// Add the new Module to the system
		getEnsemble().addElement(module);
		// Called after addElement because the sort index is computed against the ensemble that now
		// holds the module.
		EditorUtils.setDefaultSortIndex(getEnsemble(), module);

		if (module.hasExtension(IModuleSetInitialParameterValues.class)) {
			IModuleSetInitialParameterValues setInitialVals = module
					.getExtension(IModuleSetInitialParameterValues.class);
			// Initial values are applied only after the module is in the ensemble, and in the
			// STANDALONE tool context.
			setInitialVals.setInitialParameterValues(IModuleSetInitialParameterValues.EToolContext.STANDALONE);
		}

		if (module.hasExtension(ISetDeviceFamily.class)) {
			ISetDeviceFamily moduleSetDevice = module.getExtension(ISetDeviceFamily.class);
			// The ensemble's stored family is resolved into an IDeviceFamily object, given to the
			// module, and then written back so the ensemble holds the resolved form.
			IDeviceFamily deviceFamily = DeviceFamily.getDeviceFamily(getModel().getEnsemble().getDeviceFamily());
			moduleSetDevice.setDeviceFamily(deviceFamily);
			getModel().getEnsemble().setDeviceFamily(deviceFamily);
		}

		// Building the editor also builds and caches the MegaWizard properties. System parameters
		// set after this call are therefore not passed to the editor.
		editor = new MegaWizardEditor(getModel(), getMegaWizardProperties(), null);
		((MegaWizardEditor) editor).initModule(module);
	}

	// Launch the MegaWizard GUI
	public void launchMegawizardGUI() {
		runGui(getModel());
	}

	/**
	 * Show the splash screen and start the MegaWizard editor
	 */
	private IEditor<EnsembleModel> runGui(EnsembleModel model) {
		// Swing defaults must be set before any window, including the splash, is created, or the
		// early components keep the old fonts.
		initializeUi();
		splashScreen = new MegaWizardSplash();
		splashScreen.createSplashWindow();
		((MegaWizardEditor) editor).setSplashscreen(splashScreen);
		((MegaWizardEditor) editor).start();
		return editor;
	}

	/**
	 * Initialize the user interface
	 */
	protected void initializeUi() {
		// Every listed component family is set to the same plain sans-serif font at 11 points, for
		// example "SansSerif-PLAIN-11".
		int fontSize = 11;

		UIDefaults defaults = UIManager.getDefaults();

		String fontName = UiUtils.getDefaultSansSerifFontName();
		String plainFontDescription = fontName + "-PLAIN-" + fontSize;
		Font plainFont = Font.decode(plainFontDescription);

		defaults.put("Table.font", plainFont);
		defaults.put("TableHeader.font", plainFont);
		defaults.put("Label.font", plainFont);
		defaults.put("List.font", plainFont);
		defaults.put("Menu.font", plainFont);
		defaults.put("MenuItem.font", plainFont);
		defaults.put("Button.font", plainFont);
		defaults.put("RadioButton.font", plainFont);
		defaults.put("TextArea.font", plainFont);
		defaults.put("TextField.font", plainFont);
		defaults.put("CheckBox.font", plainFont);
		defaults.put("CheckBoxMenuItem.font", plainFont);
		defaults.put("ComboBox.font", plainFont);
		defaults.put("TabbedPane.font", plainFont);
		defaults.put("TitledBorder.font", plainFont);

		// The value is in milliseconds, so tooltips stay visible for 25 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(25000);
	}

	/**
	 * Generate the first module of the system
	 */
	public void generate() {
		IMessageLogger logger = new MessageLoggerAdapter(interpreter.getLogger());
		// Only the first module is generated. An empty system throws IndexOutOfBoundsException at
		// modules.get(0).
		List<IModule> modules = getModel().getEnsemble().getModules(true);
		MegaWizardProperties megaProperties = getMegaWizardProperties();
		IDeviceFamily deviceFamily = getModel().getEnsemble().getExtension(IDeviceFamily.class);
		GenerationHelperUtils.generate(modules.get(0), megaProperties, logger, deviceFamily);
	}

	/**
	 * Get the current value of a module parameter
	 * 
	 * @param moduleName
	 *            the module to look up
	 * @param attributeName
	 *            the parameter name
	 */
	public Object getParameter(String moduleName, String attributeName) {
		IElement element = getElement(moduleName);
		IParameterDescriptor pd = EditorUtils.getAttribute(element, attributeName);
		if (pd == null) {
			throwError(no_such_element_attribute, moduleName, attributeName);
		}

		return element.getValue(attributeName, pd.getType());

	}

	/**
	 * Get the value of a system parameter
	 * 
	 * @param attributeName
	 *            the parameter name
	 */
	public Object getSystemParameter(String attributeName) {
		// A name with no ensemble descriptor is looked up in the local string map next. It is an
		// error only if neither source knows it.
		IElement element = getEnsemble();
		IParameterDescriptor pd = EditorUtils.getAttribute(element, attributeName);
		if (pd == null) {
			if (null != systemParametersMap.get(attributeName)) {
				return systemParametersMap.get(attributeName);
			}
			throwError(no_such_system_attribute, attributeName);
		}
		return element.getValue(attributeName, pd.getType());
	}

	/**
	 * Write the parameters of the first module of the system as a Tcl script
	 * 
	 * @param filename
	 *            the file to write
	 */
	public void saveScript(String filename) {
		IModule module = getEnsemble().getModules(true).get(0);
		MegaWizardTCLFile.writeTclFile(module, new File(filename), new MessageLoggerAdapter(interpreter.getLogger()));
	}

	/**
	 * Set the value of a parameter for an element. Only modules are supported
	 * 
	 * @param elementName
	 *            the name of the element
	 * @param attributeName
	 *            the name of the parameter
	 * @param value
	 *            the value of the of the parameter
	 */
	public void setParameter(String elementName, String attributeName, String value) {
		IElement element = getElement(elementName);
		IParameterDescriptor pd = EditorUtils.getAttribute(element, attributeName);
		if (pd == null) {
			throwError(no_such_element_attribute, elementName, attributeName);
		}

		// A null conversion result means the value has no typed form, and the raw string is passed
		// to setValueString instead.
		Object newValue = EditorUtils.convertValue(getEnsemble(), pd, value);

		// Any exception from the get or set below is reported to the TCL side as bad_value_format.
		try {
			if (newValue != null) {
				element.getValue(pd.getName(), pd.getType());
				element.setValue(attributeName, newValue);
			} else {
				element.getValue(pd.getName(), pd.getType());
				element.setValueString(attributeName, value);
			}
		} catch (Exception e) {
			// bad_value_format
			throwError(bad_value_format, elementName, attributeName, value);
		}
	}

	/**
	 * Set the name of a module
	 * 
	 * @param oldName
	 *            the original name of the module
	 * @param newName
	 *            the new name of the module
	 */
	public void setModuleName(String oldName, String newName) {
		// Make sure the name is not a reserved HDL keyword

		if (HdlKeywords.isHdlKeyword(newName)) {
			// reserved_keyword
			throwError(reserved_keyword, newName);
		}

		// The reserved-keyword check runs first, so a keyword name fails even when the old name
		// does not exist.
		IModule module = EditorUtils.getModule(getEnsemble(), oldName);
		if (module == null) {
			// no_such_module
			throwError(no_such_module, oldName);
		}

		if (EditorUtils.getModule(getEnsemble(), newName) != null) {
			// existing_module
			throwError(existing_module, newName);
		}

		module.setName(newName);
	}

	/**
	 * Get the name of the system
	 * 
	 * @return the name of the system
	 */
	public String getSystemName() {
		return getEnsemble().getName();
	}

	/**
	 * An unknown name is stored locally and not validated. A null, blank or "true" value becomes
	 * "1", so a bare flag like "foo" ends up as the switch "--foo=1".
	 */
	public void setSystemParameter(String attributeName, String value) {
		IParameterDescriptor pd = EditorUtils.getAttribute(getEnsemble(), attributeName);
		if (pd == null) {
			if (value == null || value.trim().equals("") || value.trim().equalsIgnoreCase("true")) {
				value = "1";
			}
			systemParametersMap.put(attributeName, value);
			return;
		}
		Object newValue = EditorUtils.convertValue(getEnsemble(), pd, value);

		try {
			if (newValue != null) {
				getEnsemble().setValue(attributeName, newValue);
			} else {
				getEnsemble().setValueString(attributeName, value);
			}
		} catch (Exception e) {
			// bad_value_format
			throwError(bad_value_format, attributeName, value);
		}
	}

	/**
	 * Get the names of all of the modules in this system
	 * 
	 * @return the names of all of the modules in this system
	 */
	public String[] getModules() {
		ArrayList<String> names = new ArrayList<String>();

		List<IModule> modules = getEnsemble().getModules(true);
		for (IModule module : modules) {
			names.add(module.getName());
		}

		return names.toArray(new String[0]);
	}

	/*
	 * Get all the system parameter name
	 * 
	 * @param return the names of all available system parameters
	 */
	public String[] getSystemParameters() {
		// Descriptor-backed names come first, followed by the map-only names. The map is a
		// HashMap, so the order of the map-only names is not fixed.
		String[] systemParameters = getParameterNames(getEnsemble());

		ArrayList<String> names = new ArrayList<String>();
		for (String systemParam : systemParametersMap.keySet()) {
			names.add(systemParam);
		}
		String[] localParameters = names.toArray(new String[0]);
		String[] combined = new String[systemParameters.length + localParameters.length];
		System.arraycopy(systemParameters, 0, combined, 0, systemParameters.length);
		System.arraycopy(localParameters, 0, combined, systemParameters.length, localParameters.length);
		return combined;

	}

	/**
	 * Get all of the parameters associated with an element
	 * 
	 * @param elementName
	 *            the name of the element
	 * @return the parameters associated with the element
	 */
	public String[] getParameters(String elementName) {
		IElement element = getElement(elementName);
		if (element == null) {
			throwError(no_such_module, elementName);
		}
		return getParameterNames(element);
	}

	private String[] getParameterNames(IElement element) {
		ArrayList<String> names = new ArrayList<String>();

		Collection<IParameterDescriptor> parameters = element.getParameterDescriptors();
		for (IParameterDescriptor pd : parameters) {
			names.add(pd.getName());
		}

		return names.toArray(new String[0]);
	}

	/**
	 * Switch order is fixed: local system parameters first, then the wizard class, then the output
	 * file, then the interpreter's own switches.
	 */
	private MegaWizardProperties getMegaWizardProperties() {
		if (null == this.megaWizardProperties) {
			List<IModule> modules = getModel().getEnsemble().getModules(true);
			List<String> arguments = new ArrayList<String>();

			// add existing system parameters
			for (String param : systemParametersMap.keySet()) {
				arguments.add("--" + param + "=" + systemParametersMap.get(param));
			}
			// The output file is named after the first module and placed under variationDirectory
			// when one is set. For example, module "pll0" in Verilog with variationDirectory "out"
			// gives "out/pll0.v". Any language other than Verilog gets ".vhd".
			arguments.add("--wizard=" + modules.get(0).getElementClass().getName());
			String varName;
			if (null != this.systemParametersMap.get(variationDirectory)) {
				varName = systemParametersMap.get(variationDirectory) + "/" + modules.get(0).getName();
			} else {
				varName = modules.get(0).getName();
			}
			arguments.add(varName + (getModel().getEnsemble().getHdlLanguage().toString()
					.equalsIgnoreCase(IModuleGenerateHDL.HDLLanguage.VERILOG.toString()) ? ".v" : ".vhd"));

			// finally add any other switches from the interpreter's properties
			for (int i = 0; i < interpreter.getMegaWizardProperties().getCommandLineSwitches().getSwitchCount(); i++) {
				arguments.add("--" + interpreter.getMegaWizardProperties().getCommandLineSwitches().getSwitchName(i)
						+ "=" + interpreter.getMegaWizardProperties().getCommandLineSwitches().getSwitchValue(i));
			}
			AltArgs args = new AltArgs(arguments.toArray(new String[0]));

			MegaWizardProperties megaProperties = new MegaWizardProperties();
			megaProperties.parseCommandLine(args);
			this.megaWizardProperties = megaProperties;
		}
		return this.megaWizardProperties;
	}

	private class Message {
		private String severity;
		private String text;

		public Message(String severity, String text) {
			this.severity = severity;
			this.text = text;
		}

		public String getSeverity() {
			return severity;
		}

		public String getText() {
			return text;
		}
	}

	private static final String no_such_module = "no_such_module";
	private static final String existing_module = "existing_module";
	private static final String no_such_module_type = "no_such_module_type";
	private static final String no_such_element_attribute = "no_such_element_attribute";
	private static final String no_such_system_attribute = "no_such_system_attribute";
	private static final String bad_value_format = "bad_value_format";
	private static final String reserved_keyword = "reserved_keyword";
	private static final String projectpath = "projectPath";
	private static final String variationDirectory = "variationDirectory";
	@SuppressWarnings("unused")
	private static final String limitfiles = "limitfiles";
	@SuppressWarnings("unused")
	private static final String symbol = "symbol";
	@SuppressWarnings("unused")
	private static final String cef = "cef";
	@SuppressWarnings("unused")
	private static final String component = "component";
	@SuppressWarnings("unused")
	private static final String blackbox = "blackbox";
	@SuppressWarnings("unused")
	private static final String report = "report";
	@SuppressWarnings("unused")
	private static final String sim_netlist = "sim_netlist";
	@SuppressWarnings("unused")
	private static final String synth_netlist = "synth_netlist";

	/**
	 * The console runs on its own thread, so this call returns right away while the console keeps
	 * reading commands.
	 */
	public void createConsole() {
		SimpleTCLConsole console = new SimpleTCLConsole(this.interpreter, false);
		new Thread(console).start();
	}
}
