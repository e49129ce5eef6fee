/*
 * Builds the default MegaWizard GUI for a module: one page, titled with the element class display
 * name, holding a basic element editor for the module with the info panel left out. It also turns
 * on the simulation and summary pages and takes the logo from the element class's IGetIcon, if
 * any, calling super.init only after all of this is set up.
 */
package com.torrazo.iplauncher.widgets;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.megawizard2.MWGUIBaseClass;
import com.torrazo.megawizard2.view.MWPanel;
import com.torrazo.sopcmodel.extensions.IGetIcon;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DefaultMegaWizardGUIClass extends MWGUIBaseClass {

	@Override
	public void init(IModule m_module) {
		final MWPanel editPanel = new MWPanel();
		final MWBasicElementEditor basicEditor = new MWBasicElementEditor(m_module);
		editPanel.getJPanel().setLayout(new BorderLayout());
		editPanel.getJPanel().add(basicEditor.getComponent(), BorderLayout.CENTER);
		addPanel(m_module.getElementClass().getDisplayName(), editPanel);
		enableMegacoreSimulationPage(true);
		enableSummaryPage(true);
		IElementClass modClass = m_module.getElementClass();
		// The element class itself when it is an IGetIcon, else its extension, else no icon.
		IGetIcon icon = modClass instanceof IGetIcon ? (IGetIcon) modClass : null;
		// When the class also has the IGetIcon extension, the extension's icon replaces the one
		// from the direct cast.
		if (modClass.hasExtension(IGetIcon.class)) {
			icon = (IGetIcon) modClass.getExtension(IGetIcon.class);
		}
		if (icon != null) {
			setLogoIcon(icon.getIcon());
		}
		// Runs last, after the page, page options and logo are in place.
		super.init(m_module);
	}

	protected class MWBasicElementEditor extends BasicElementEditor {


		public MWBasicElementEditor(IElement element) {
			super(element);
		}

		/**
		 * The editor's info panel factory returns null here instead of building a panel.
		 */
		protected JPanel createInfoPanel() {
			return null;
		}



	}


}
