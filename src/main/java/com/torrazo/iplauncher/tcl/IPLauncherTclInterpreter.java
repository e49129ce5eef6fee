/*
 * Runs the launcher's Tcl commands using a command set parsed from the bundled iplauncher.taf
 * resource, with access to the shared ensemble model and wizard properties. When the base
 * interpreter hands it an IPLauncherManipulator helper, it gives that helper a link back to this
 * interpreter and loads the package's messages into it. After each command it validates every
 * module and ends the process if any errors have been counted.
 */
package com.torrazo.iplauncher.tcl;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.iplauncher.utilities.ErrorMessageLogger;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.megawizard.MegaWizardProperties;
import com.torrazo.sopceditor.util.CountingMessageLogger;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafMessage;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;

import java.io.StringReader;
import java.util.List;

public class IPLauncherTclInterpreter extends TafTclInterpreter {
	private EnsembleModel model;
	private MegaWizardProperties megaWizardProperties;

	/**
	 * With this constructor the wizard properties stay null, so getMegaWizardProperties returns
	 * null.
	 */
	public IPLauncherTclInterpreter(EnsembleModel model) {
		super(createTaf());
		this.model = model;
	}

	public IPLauncherTclInterpreter(EnsembleModel model, MegaWizardProperties megaWizardProperties) {
		super(createTaf());
		this.model = model;
		this.megaWizardProperties = megaWizardProperties;
	}

	/**
	 * Shared by all validation passes in runAfterCommand and never reset in this class, so its
	 * error count only grows.
	 */
	private CountingMessageLogger counter = new CountingMessageLogger(new ErrorMessageLogger());

	/**
	 * Static because it is called in the super(...) argument, before any instance state exists.
	 */
	private static TafDocument createTaf() {
		String taf = AltFile.readResource(IPLauncherTclInterpreter.class, "iplauncher.taf");
		StringReader reader = new StringReader(taf);
		TafReader tafReader = new TafReader();
		return tafReader.read(reader);
	}

	/**
	 * Initialize the helper object
	 * 
	 * @param helper
	 *            the object to initialized
	 * @param pack
	 *            the controlling TAF package
	 */
	protected void initHelper(Object helper, TafPackage pack) {
		if (helper instanceof IPLauncherManipulator) {
			IPLauncherManipulator manipulator = (IPLauncherManipulator) helper;

			// Create a back point to the Java code so
			// we can communicate between the TCL and Java
			// side
			manipulator.setTclInterpreter(this);

			// Copies each package message so the manipulator can look up error text by id. A
			// repeated id replaces the earlier entry in its map.
			for (TafMessage message : pack.getMessages()) {
				manipulator.addMessage(message.getId(), message.getSeverity().name(), message.getText());
			}
		}
	}

	public EnsembleModel getModel() {
		return model;
	}

	public void setModel(EnsembleModel model) {
		this.model = model;
	}

	public MegaWizardProperties getMegaWizardProperties() {
		return megaWizardProperties;
	}

	/**
	 * Get called after each Tcl command
	 */
	@Override
	protected void runAfterCommand() {
		// Validation runs after every command, so a script stops with exit status -1 after the
		// first command whose validation counts an error.
		List<IModule> modules = getModel().getEnsemble().getModules(true);
		for (IModule module : modules) {
			module.validate(counter);
		}

		if (counter.getErrorCount() > 0) {
			AltSystem.exit(-1);
		}
	}

}
