/*
 * Swing panel showing a prompt that names the installer's product and a button wired to an
 * UninstallAction built with this panel. onUninstall runs installer.uninstall() and then notifies
 * the registered UninstallListeners with one shared UninstallEvent, firing from the most recently
 * added listener backwards.
 */
package cn.welnetor.jraf.impl;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel that allows the user to uninstall the product.
 */
public final class UninstallPanel extends JPanel
{
    final Installer installer;

    public UninstallPanel ( Installer installer )
    {
        this.installer = installer;
        initComponents();
    }

    private void initComponents()
    {
        this.promptArea = new javax.swing.JTextArea();
        this.uninstallButton = new de.schlichtherle.swing.EnhancedButton();

        setLayout(new java.awt.GridBagLayout());

        promptArea.setEditable(false);
        promptArea.setFont(Fonts.defaultFont);
        promptArea.setLineWrap(true);
        // The product name fills the first argument of the localized UninstallPanel.prompt.text
        // pattern.
        promptArea.setText(MessageBundle.format("UninstallPanel.prompt.text", new Object[] { installer.getProduct().getName() }));
        promptArea.setWrapStyleWord(true);
        promptArea.setBorder(null);
        promptArea.setOpaque(false);
        promptArea.setPreferredSize(new java.awt.Dimension(370, 30));
        // Row 0 stretches the prompt across the panel with 15 pixels below it; the button sits
        // left-aligned in row 1 at its natural size.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        add(promptArea, gridBagConstraints);

        uninstallButton.setText(MessageBundle.getString("UninstallPanel.uninstallButton.text"));
        uninstallButton.addActionListener ( new UninstallAction ( this ) );
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(uninstallButton, gridBagConstraints1);
    }

    void onUninstall ( java.awt.event.ActionEvent event )
    {
        try {
            // Only a normal return from uninstall disables the button and fires the event. On any
            // exception the button stays enabled and the localized message is shown in a dialog
            // titled by UninstallPanel.failure.title.
            installer.uninstall();
            // disable the button during uninstallation
            uninstallButton.setEnabled ( false );
            fireChanged();
        }
        catch ( Exception e ) {
            de.schlichtherle.license.wizard.Dialogs.showMessageDialog (
                this, e.getLocalizedMessage (),
                MessageBundle.getString ( "UninstallPanel.failure.title" ),
                JOptionPane.YES_OPTION
            );
        }
    }

    // ------------------------------------------------------------------------------------------------------------------
    // Event handling
    // ------------------------------------------------------------------------------------------------------------------

    public synchronized void addUninstallListener ( UninstallListener listener )
    {
        // lazy initialize listenerList
        if ( listenerList == null )
        {
            listenerList = new javax.swing.event.EventListenerList ();
        }
        // Listeners are stored under the UninstallListener.class key, so the list can hold other
        // listener types alongside them.
        listenerList.add ( UninstallListener.class, listener );
    }

    public synchronized void removeUninstallListener ( UninstallListener listener )
    {
       listenerList.remove ( UninstallListener.class, listener );
    }

    protected void fireChanged()
    {
        // list will be null if no listeners have been added
        if ( listenerList == null )
        {
            return;
        }

        // getListenerList returns alternating class and listener entries. Stepping back from
        // length - 2 by two visits the last-added listener first and filters out other types.
        Object[] list = listenerList.getListenerList ();
        UninstallEvent changeEvent = null;

        for ( int i = list.length - 2; i >= 0; i -= 2)
        {
            if ( list[ i ] == UninstallListener.class )
            {
                // only create event when necessary, avoid repetitive object-creation
                if ( changeEvent == null )
                {
                    // One event instance is created on first need and shared by all listeners in
                    // this call.
                    changeEvent = new UninstallEvent ( this );
                }
                ( ( UninstallListener ) list[ i + 1 ] ).uninstalled ( changeEvent );
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------------
    // Swing elements
    // ------------------------------------------------------------------------------------------------------------------

    private javax.swing.JTextArea promptArea;

    de.schlichtherle.swing.EnhancedButton uninstallButton;

}
