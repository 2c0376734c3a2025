package cn.welnetor.jraf.impl;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * 可以通过ESC键关闭的基础类。
 */
public class BaseDialog extends JDialog {

    /**
     * Constructs a dialog.
     */
    public BaseDialog() throws HeadlessException {
        super();
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner frame.
     * @param owner the Frame from which the dialog is displayed
     */
    public BaseDialog(Frame owner) throws HeadlessException {
        super(owner);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner frame and modality.
     * @param owner the Frame from which the dialog is displayed
     * @param modal true for a modal dialog, false for one that allows
     *   other windows to be active at the same time
     */
    public BaseDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner frame and title.
     * @param owner the Frame from which the dialog is displayed
     * @param title the String to display in the dialog's title bar
     */
    public BaseDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner frame, title, and
     * modality.
     * @param owner the Frame from which the dialog is displayed
     * @param title the title to display in the dialog's border
     * @param modal true for a modal dialog, false for one that allows
     *   other windows to be active at the same time
     */
    public BaseDialog(Frame owner, String title, boolean modal)
            throws HeadlessException {
        super(owner, title, modal);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner frame, title and modality,
     * and GraphicsConfiguration.  If <code>gc</code> is <code>null</code>,
     * then a <code>GraphicsConfiguration</code> is chosen by the system
     * automatically, based on the default <code>GraphicsConfiguration</code>
     * of this dialog's owner frame.
     * @param owner the Frame from which the dialog is displayed
     * @param title the title to display in the dialog's border
     * @param modal true for a modal dialog, false for one that allows
     *   other windows to be active at the same time
     * @param gc the GraphicsConfiguration to use for this dialog
     */
    public BaseDialog(Frame owner, String title, boolean modal,
            GraphicsConfiguration gc) throws HeadlessException {
        super(owner, title, modal, gc);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner dialog.
     * @param owner the Dialog from which the dialog is displayed
     */
    public BaseDialog(Dialog owner) throws HeadlessException {
        super(owner);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner dialog and modality.
     * @param owner the Dialog from which the dialog is displayed
     * @param modal true for a modal dialog, false for one that allows
     *   other windows to be active at the same time
     */
    public BaseDialog(Dialog owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner dialog and title.
     * @param owner the Dialog from which the dialog is displayed
     * @param title the String to display in the dialog's title bar
     */
    public BaseDialog(Dialog owner, String title) throws HeadlessException {
        super(owner, title);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner dialog, title, and
     * modality.
     * @param owner the Dialog from which the dialog is displayed
     * @param title the title to display in the dialog's border
     * @param modal true for a modal dialog, false for one that allows
     *   other windows to be active at the same time
     */
    public BaseDialog(Dialog owner, String title, boolean modal)
            throws HeadlessException {
        super(owner, title, modal);
        bindEscapeKey();
    }

    /**
     * Constructs a dialog with the specified owner dialog, title and modality,
     * and GraphicsConfiguration.  If <code>gc</code> is <code>null</code>,
     * then a <code>GraphicsConfiguration</code> is chosen by the system
     * automatically, based on the default <code>GraphicsConfiguration</code>
     * of this dialog's owner dialog.
     * @param owner the Dialog from which the dialog is displayed
     * @param title the title to display in the dialog's border
     * @param modal true for a modal dialog, false for one that allows
     *   other windows to be active at the same time
     * @param gc the GraphicsConfiguration to use for this dialog
     */
    public BaseDialog(Dialog owner, String title, boolean modal,
            GraphicsConfiguration gc) throws HeadlessException {
        super(owner, title, modal, gc);
        bindEscapeKey();
    }

    // 设置 Esc 键关闭对话框
    private void bindEscapeKey() {
        getRootPane().registerKeyboardAction(new ActionListenerAdapter(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected void onCancel(ActionEvent e) {
        setVisible(false);
    }

    @Override
    protected JRootPane createRootPane() {
        return new ButtonRootPane();
    }

    /**
     * 设置按回车键触发的默认按钮。
     */
    public void setDefaultButton(JButton defaultButton) {
        JRootPane rootPane = this.getRootPane();
        if (rootPane instanceof ButtonRootPane) {
            ((ButtonRootPane) rootPane).updateDefaultButton(defaultButton);
        } else {
            rootPane.setDefaultButton(defaultButton);
        }
    }

    /**
     * 获得根面板上的默认按钮。
     */
    public JButton getDefaultButton() {
        return this.getRootPane().getDefaultButton();
    }
}
