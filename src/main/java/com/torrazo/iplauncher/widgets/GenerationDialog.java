/*
 * Frame showing a module generation in progress: a scrolling message list over the list model dlm,
 * a status label with an indeterminate progress bar, and Cancel and Exit buttons.
 * triggerGeneration runs the task on a worker thread, and generators report through getGUILogger,
 * whose messages reach dlm through EventQueue.invokeLater, so the list model is only touched on
 * the event thread. Cancel interrupts the worker and sends a Canceled event to the handler; Exit,
 * enabled only by updateButtons, sends Finished. updateButtons sets the final status by scanning
 * dlm for errors, and cancelling shows the canceling state.
 */
package com.torrazo.iplauncher.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.megawizard2.container.MessageItem;
import com.torrazo.megawizard2.container.MessageWindow;
import com.torrazo.megawizard2.standardpanels.SummaryPanel;
import com.torrazo.megawizard2.utilities.MegaWizardEvent;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class GenerationDialog extends JFrame {    
    /**
     * Created by ProgressPanel during initialize, as is label; updateButtons and cancelling rely
     * on both being set.
     */
    private JProgressBar progressBar;
    private JLabel label = null;
    /**
     * The most recent task thread; triggerGeneration and Cancel only interrupt it, so stopping
     * depends on the task reacting to interruption.
     */
    protected Thread m_workerThread = null;
    IMegaWizardEventHandler megaWizardEventHandler;
    private JButton m_cancelBtn;
    private JButton m_acceptBtn;
    private IModule module;
    /**
     * Backs the MessageWindow; filled only from the event thread by ModuleMessageLogger and read
     * by errorExists.
     */
    protected DefaultListModel dlm = new DefaultListModel();
    /**
     * Decides whether Debug messages appear and whether any message goes to the parent logger.
     */
    private boolean debug;
    /**
     * Gets copies of messages only in debug mode.
     */
    private IMessageLogger parentLogger;

    //the logger for our module.  Used by the Generator.
    private IMessageLogger guiLogger = new ModuleMessageLogger();
    
    public GenerationDialog(IModule module, 
            IMegaWizardEventHandler megaWizardEventHandler,
            boolean debug,
            IMessageLogger parentLogger) {      
        this.debug = debug;
        this.megaWizardEventHandler = megaWizardEventHandler;
        this.module = module;
        this.parentLogger = parentLogger;
        
        String title = null;       
        if (this.getModule() != null) {           
            // Example: display name "FIFO" with version "1.0" gives the title "Generation - FIFO
            // 1.0"; with a null module the frame keeps no title.
            title = this.getModule().getElementClass().getDisplayName().toString() + " " +
                    this.getModule().getElementClass().getVersion().toString();
            this.setTitle("Generation" + " - " + title);
            
        }
        // The resource path is resolved from the classpath root through SummaryPanel's class
        // loader.
        URL url = SummaryPanel.class.getClassLoader().getResource("com/torrazo/megawizard2/resources/megawizard_icon.png");
        ImageIcon icon = new ImageIcon(url);
        this.setIconImage(icon.getImage());
        this.initialize();       
        
    }
    protected IModule getModule() {
        return module;
    }       
    /**
     * 
     * @return the logger for the generation dialog.
     */
    public IMessageLogger getGUILogger() {
        return guiLogger;
    }
    /**
     * Runs the given task on a new worker thread, interrupting any running one.
     * @param runnable the generation task.
     */
    public void triggerGeneration(Runnable runnable ) {        
        // The old thread is interrupted but not joined, so it may still be running when the new
        // one starts.
        if(m_workerThread != null && m_workerThread.isAlive()) {
            m_workerThread.interrupt();
        }
        m_workerThread = new Thread( runnable);           
        m_workerThread.start();         
    }

    private void initialize() {
        JPanel m_mainPanel = new JPanel();
        TitledBorder titledBorder = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "");
        titledBorder.setTitleFont(this.getFont());
        m_mainPanel.setBorder(BorderFactory.createCompoundBorder(
                m_mainPanel.getBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        m_mainPanel.setLayout(new GridBagLayout());       
        GridBagConstraints myLayoutConstraints = new GridBagConstraints();
        myLayoutConstraints.gridx = 0;
        myLayoutConstraints.gridy = 0;
        myLayoutConstraints.weightx = 1.0;
        myLayoutConstraints.weighty = 0.8;
        myLayoutConstraints.fill = GridBagConstraints.BOTH;               
        // The message window displays dlm directly, so entries added to the model show up in the
        // list.
        JScrollPane  m_mwPanel = new JScrollPane(new MessageWindow(dlm, null), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        m_mwPanel.setPreferredSize(new Dimension(450, 200));
        m_mainPanel.add(m_mwPanel, myLayoutConstraints);

        myLayoutConstraints.gridy++;
        // With weighty 0 on the lower rows, all extra height goes to the message list, which has
        // weighty 0.8.
        myLayoutConstraints.weighty = 0.0;
        m_mainPanel.add(new ProgressPanel(), myLayoutConstraints);

        myLayoutConstraints.gridy++;          
        m_mainPanel.add(new ButtonPanel(), myLayoutConstraints);

        getContentPane().add(m_mainPanel);
        //center component
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

        // Computed before pack(), from the frame's size at that point; with a zero size on a
        // 1920x1080 screen this gives x=768, y=432.
        int x = (int) ((d.getWidth() - getWidth()) / 2.5);
        int y = (int) ((d.getHeight() - getHeight()) / 2.5);
        this.setLocation(x, y);
        pack();
        // The window's close control does nothing, leaving the Cancel and Exit buttons to report
        // the outcome to the handler.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addComponentListener(new ComponentAdapter(){
            public void componentResized(ComponentEvent e) {
                JFrame tmp = (JFrame)e.getSource();
                // If either side drops below the preferred size, both are reset: preferred 470x300
                // resized to 600x250 snaps back to 470x300.
                if(tmp.getWidth() < tmp.getPreferredSize().width || tmp.getHeight() < tmp.getPreferredSize().height){
                    tmp.setSize(tmp.getPreferredSize().width, tmp.getPreferredSize().height);
                }
            }
        });

    }
    
    /**
     * Returns whether there has been an error.  Used to determine whether generation was a success.
     * @return whether an error occurred.
     */
    public boolean errorExists() {
        // Checks every entry; Error items are added whatever the debug mode, so a single one marks
        // the generation as failed.
        for(int i = 0; i < dlm.size(); i++)
        {
            MessageItem msg = (MessageItem)dlm.get(i);
            if(msg.getType() == EMessageLevel.Error)
            {
                return true;            
            }
        }  
        return false;
    }

    private class ProgressPanel extends JPanel {
        ProgressPanel() {
            this.setLayout(new GridBagLayout());            
            GridBagConstraints myLayoutConstraints = new GridBagConstraints();
            myLayoutConstraints.gridx = 0;
            myLayoutConstraints.gridy = 0;
            myLayoutConstraints.weightx = 1.0;
            myLayoutConstraints.weighty = 0.0;
            myLayoutConstraints.fill = GridBagConstraints.BOTH;
            myLayoutConstraints.anchor = GridBagConstraints.EAST;
            this.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                    .createCompoundBorder(BorderFactory.createEmptyBorder(2,
                            2, 2, 0), this.getBorder()), BorderFactory
                    .createEmptyBorder(2, 2, 2, 0)));   
         
            // The label takes 0.1 of the spare width and the progress bar 0.9.
            myLayoutConstraints.weightx = 0.1;
            label = new JLabel("Generating integration files : ");
            label.setVisible(true);
            this.add(label, myLayoutConstraints);              
            progressBar = new JProgressBar();
            progressBar.setIndeterminate(true);                
            progressBar.setVisible(true);
            progressBar.setBorderPainted(true);
            progressBar.setPreferredSize(new Dimension(150, progressBar.getPreferredSize().height));
            myLayoutConstraints.gridx++; 
            myLayoutConstraints.weightx = 0.9;
            this.add(progressBar, myLayoutConstraints);
        }
    }
    private class ButtonPanel extends JPanel {
        ButtonPanel() {
            this.setLayout(new GridBagLayout());            
            GridBagConstraints myLayoutConstraints = new GridBagConstraints();
            myLayoutConstraints.gridx = 0;
            myLayoutConstraints.gridy = 0;
            myLayoutConstraints.weightx = 1.0;
            myLayoutConstraints.weighty = 0.0;
            myLayoutConstraints.fill = GridBagConstraints.BOTH;
            myLayoutConstraints.anchor = GridBagConstraints.EAST;
            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEmptyBorder());
            this.setBorder(titledBorder);
            // Wraps the titled border just set between two empty borders.
            this.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder(BorderFactory
                            .createEmptyBorder(0, 2, 2, 0), this.getBorder()), BorderFactory
                            .createEmptyBorder(0, 2, 2, 0)));           

            m_cancelBtn = new JButton();
            m_cancelBtn.setText("Cancel");
            m_cancelBtn.addActionListener(new CancelAction());
            
            m_acceptBtn = new JButton();
            m_acceptBtn.setText("  Exit  ");
            m_acceptBtn.setEnabled(false);
            m_acceptBtn.addActionListener(new ExitAction());
            
            // The blank label takes 0.95 of the spare width, pushing the buttons to the right.
            JLabel lbl = new JLabel("                      ");
            myLayoutConstraints.weightx = 0.95;            
            this.add(lbl, myLayoutConstraints);
            myLayoutConstraints.gridx++;    
            myLayoutConstraints.weightx = 0.05;
            this.add(m_cancelBtn, myLayoutConstraints);  
            myLayoutConstraints.gridx++;
            this.add(new JLabel(" "));
            myLayoutConstraints.gridx++;
            this.add(m_acceptBtn, myLayoutConstraints);                
        }
    }
    class CancelAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try{
                if(m_workerThread != null && m_workerThread.isAlive())
                    m_workerThread.interrupt();                
                // Sent even when no worker is running; any exception from the handler is only
                // printed.
                MegaWizardEvent m = MegaWizardEvent.createInstance(EMegaWizardState.Canceled); 
                megaWizardEventHandler.processEvent(m);        
            }
            catch(Exception exp){
                exp.printStackTrace();
            }
        }
    }
    class ExitAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {                
            // Exit is enabled only by updateButtons, so Finished is sent only after that call.
            MegaWizardEvent m = MegaWizardEvent.createInstance(EMegaWizardState.Finished);                
            megaWizardEventHandler.processEvent(m); 
        }
    }
    /**
     * errorExists sees only the messages whose invokeLater tasks have already run on the event
     * thread before this check.
     */
    public void updateButtons()
    {
        this.m_acceptBtn.setEnabled(true);
        this.m_cancelBtn.setEnabled(false);
        this.m_cancelBtn.setText("Cancel"); 
        if( this.errorExists() ) {
            this.label.setText("Generation FAILED");
        } else{
            this.label.setText("Generation Successful");
        }
        this.progressBar.setVisible(false);
    }
    
    public void cancelling() {
        // Only the cursor, Cancel button, label and bar change; Exit stays as it was.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));       
        this.m_cancelBtn.setEnabled(false);    
        this.label.setText("Canceling generation...");
        this.progressBar.setVisible(false);                
        
    }
    class ModuleMessageLogger implements IMessageLogger {     
        public ModuleMessageLogger() {
            super();
        }
        @Override
        public void receiveMessage(IMessage message) {            
            // Built on the calling thread, with empty strings for the two other text fields.
            final MessageItem msgItem =
                new MessageItem(message.getProblemDescription(), 
                                "", 
                                message.getLevel(), 
                                "");
            // use the java event queue to deliver the message.
            EventQueue.invokeLater( new Runnable () {
                public void run() {
                    // if the msg is debug, only shown in debug mode.
                    if (msgItem.getType().equals(EMessageLevel.Debug)) {
                        if (debug) {
                            dlm.addElement(msgItem);
                            parentLogger.receiveMessage(message);
                        } 
                    // otherwise shown to all.
                    } else {
                        dlm.addElement(msgItem);
                        if (debug) {                            
                            parentLogger.receiveMessage(message);
                        }                          
                    }                    
                }
            });    
        }       
    }      
}
