package com.torrazo.iplauncher.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.megawizard.MegaWizardProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.widgets.AbstractPropertyEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A MegaWizard editor. The MegaWizard editor is a child of the EditorTool.
 */
public class MegaWizardPropertyEditor extends AbstractPropertyEditor
{
    /**
     * Key under which the wizard's UI preferences are stored as bonus data on the module.
     * createDialog reads it back and a Finished event writes it, so both sides must use this same
     * key.
     */
    public final static String MEGAWIZARD_UIPREFERENCES = "megawizard_uipreferences";

    private IMegaWizardEventHandler handler;
    private IMegaWizard.EToolContext toolContext;
    private IDeviceFamily deviceFamily;
    private Collection<IDeviceFamily> deviceFamilies;
    private MegaWizardProperties megaProperties;



    /**
     * Constructor for the editor.
     *
     * @param tool The editor tool owner.
     * @param module The target module to edit the properties for.
     * @param deviceFamily The target module's device family.
     * @param deviceFamilies the devicefamilies supported
     * @param toolContext the context the wizard runs in
     * @param megaProperties the MegaWizard properties
     */
    public MegaWizardPropertyEditor(IEditorTool<EnsembleModel> tool, IModule module, IDeviceFamily deviceFamily, Collection<IDeviceFamily> deviceFamilies, IMegaWizard.EToolContext toolContext, MegaWizardProperties megaProperties) {
        super(tool, module);
        this.toolContext = toolContext;
        this.deviceFamily = deviceFamily;
        this.deviceFamilies = deviceFamilies;
        this.megaProperties = megaProperties;
    }

    /**
     * Get the completion event handler.
     *
     * @return The handler. Non-null once runEditorAndWait has been called.
     */
    IMegaWizardEventHandler getHandler() {
        return this.handler;
    }


    /**
     * Bridges wizard events to this editor. It reverts or saves the module's properties, closes
     * the window, then passes the event on to the outer handler.
     */
    private class DialogHandler implements IMegaWizardEventHandler {
        private final IMegaWizard wiz;

        public DialogHandler(final IMegaWizard wiz){
            this.wiz = wiz;
        }
        /**
         * Notify the owner of a megawizard event.
         *
         * @param be The event.
         */
        public void processEvent(IMegaWizardEvent be) {
            switch (be.getState()) {
                case Canceled:

                    // Properties are reverted before the window closes, so nothing reads the
                    // edited values after a cancel.
                    revertToOriginalProperties();

                    closeWindow();

                    break;

                case Terminated:
                    // The user has clicked a button, so just close the ui.
                    closeWindow();
                    break;

                case Finished:
                    // user has finished and clicked on save for example, so update
                    // the properties
                    String wizardPrefs = wiz.getPreferences();

                    // The wizard's preferences are stored before closing, so the next createDialog
                    // for this module can restore them.
                    EditorUtils.setBonusData(getTool().getModel().getEnsemble(), getModule(),
                            MEGAWIZARD_UIPREFERENCES, wizardPrefs);

                    // The window is closed first and the changed properties saved afterwards.
                    closeWindow();
                    saveChangedProperties();
                    break;
                default:
                    break;
            }

            // Allow the user to take an action as well.
            if (getHandler() != null) {
                // Forwards every event, including Terminated, to the handler installed by
                // runEditorAndWait. That field is null until runEditorAndWait runs, so the check
                // keeps createDialog usable on its own.
                getHandler().processEvent(be);
            }
        }

    }

    protected void createDialog(Window owner, boolean parentIsFrame) {
        // get the megawizard interface and create the ui.

        IMegaWizard wiz = getModule().getExtension(IMegaWizard.class);
        // The tool context, device family and allowed families are applied before the preferences
        // and before the UI is built.
        wiz.setToolContext(this.toolContext);
        wiz.setDeviceFamily(this.deviceFamily);
        wiz.setAllowedDeviceFamilies(this.deviceFamilies);

        // fetch its uipreferences
        Object obj = EditorUtils.getBonusData(getTool().getModel().getEnsemble(), getModule(), MegaWizardPropertyEditor.MEGAWIZARD_UIPREFERENCES);

        // Only a String value is applied. A missing entry or a value of another type leaves the
        // wizard with its own defaults.
        if (obj instanceof String){
            wiz.setPreferences((String)obj);
        }

        // create the frame/dialog based on whether or not we are standalone vs. sopceditor
        String title;

        // Both branches pass the class display name and instance name in the same order. Only the
        // format resource differs, so a format must take {0} as the class and {1} as the instance.
        if (this.toolContext == IMegaWizard.EToolContext.SOPC_BUILDER) {
            String format = EditorResource.MEGAWIZARD_EDITOR_SOPC_TITLE_FORMAT.toString();
            String className = getModule().getElementClass().getDisplayName();
            String instanceName = getModule().getName();
            title = MessageFormat.format(format, className, instanceName);

        } else {
            String format = EditorResource.MEGAWIZARD_EDITOR_STANDALONE_TITLE_FORMAT.toString();
            String className = getModule().getElementClass().getDisplayName();
            String instanceName = getModule().getName();
            title = MessageFormat.format(format, className, instanceName);
        }
        
        Window dialog;
        // A non-frame parent gets a dialog created from the editor. Otherwise a top-level JFrame
        // is used.
        if (!parentIsFrame) {
            dialog = UiUtils.createDialog(getTool().getEditor(), title, true);
            
        } else {
            dialog = new JFrame(title);
        }                          
        // The window is registered before its content and listeners are added.
        setDialog(dialog);
        
        // Add the wizard components. 
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("megawizard_property_editor_panel");
        GridBagLayout layout = new GridBagLayout();
        JPanel wizardRootPanel = new JPanel(layout);
        wizardRootPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        IMessageLogger msgLogger  = new ConsoleMessageLogger ();
        final DialogHandler dialogHandler = new DialogHandler(wiz);
        // The wizard builds its UI with dialogHandler as the callback, so all of its events pass
        // through DialogHandler first.
        JPanel wizardPanel = wiz.getMegaWizardRoot(msgLogger, dialogHandler);
        wizardRootPanel.add(wizardPanel);

        JScrollPane jsp = new JScrollPane(wizardPanel);
        jsp.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(jsp, BorderLayout.CENTER);

        // Setup dialog box.
        if (dialog instanceof JDialog) {
            ((JDialog)dialog).setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        } else {
            ((JFrame)dialog).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }
        
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we)  {
                // Closing the window is reported as a Canceled event. That way the title-bar close
                // reverts properties and notifies the outer handler exactly like the wizard's own
                // cancel. The DO_NOTHING_ON_CLOSE setting above keeps Swing from hiding the window
                // before this runs.
                dialogHandler.processEvent(new IMegaWizardEvent() {public EMegaWizardState getState() {return EMegaWizardState.Canceled;}});
            }
        });

        // Finish setting up the dialog.
        if (dialog instanceof JDialog) {
            ((JDialog)dialog).getContentPane().add(panel);
            dialog.setSize(dialog.getPreferredSize());

        } else {
            // The frame path is not resizable, gets the wizard icon, and is packed before its size
            // is fixed to the preferred size and then centred.
            JFrame frame = (JFrame)dialog;
            frame.setResizable(false);     
            frame.getContentPane().add(panel);
            frame.setIconImage(SystemEditorIconFactory.getEditorImage(SystemEditorIconFactory.IconType.MEGAWIZARD_ICON));

            moveFrameToFront(frame);

            frame.pack();
            dialog.setSize(dialog.getPreferredSize());

            centerFrame(frame);
        }
    }

    /**
     * Activate the dialog.
     *
     * @return True if the actions were saved when the editor completed.
     */
    public boolean runEditorAndWait(boolean parentIsFrame) {

        // The handler must be assigned before the call to super, because that call is where the
        // editor runs and the wizard's events arrive. Only Canceled and Finished set the saved
        // flag and finish the editor. Terminated closes the window here but leaves both untouched.
        this.handler = new IMegaWizardEventHandler() {

            public void processEvent(IMegaWizardEvent be) {
                EMegaWizardState state = be.getState();

                switch (state) {
                    case Canceled:
                        // Canceled so always invalid.
                        setChangesSavedOnClose(false);
                        editorFinished();
                        break;

                    case Finished:
                        // saved so always valid
                        setChangesSavedOnClose(true);
                        editorFinished();
                        break;
                }
            }
        };
        
        return super.runEditorAndWait(parentIsFrame);
    }
}
