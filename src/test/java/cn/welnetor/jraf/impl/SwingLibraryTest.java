package cn.welnetor.jraf.impl;

import static org.junit.Assert.*;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.Test;

/** Swing library, headless (BaseDialog needs a display: tried under Xvfb with SwingExample). */
public class SwingLibraryTest {

    @Test
    public void mnemonicRules() {
        MnemonicText t = new MnemonicText("Save && E&xit&");
        assertEquals("Save & Exit", t.getText());
        assertEquals(8, t.getMnemonicIndex());
        assertEquals('x', t.getMnemonicChar());
        assertFalse(t.isHtml());
        t = new MnemonicText("Plain");
        assertEquals(-1, t.getMnemonicIndex());
        assertTrue(new MnemonicText(" <HTML>&Bold").isHtml());

        MnemonicLabel label = new MnemonicLabel("C&ut");
        assertEquals("Cut", label.getText());
        assertEquals(KeyEvent.VK_U, label.getDisplayedMnemonic());
        assertEquals(1, label.getDisplayedMnemonicIndex());
        MnemonicRadioButton radio = new MnemonicRadioButton("&Yes", true);
        assertEquals("Yes", radio.getText());
        assertEquals(KeyEvent.VK_Y, radio.getMnemonic());
        radio.setText("<html>&No");
        assertEquals("<html>No", radio.getText());
        assertEquals(KeyEvent.VK_N, radio.getMnemonic());
        // null text (JLabel(Icon) sets it) no longer throws
        assertNull(new MnemonicLabel(new ImageIcon()).getText());
        assertEquals("", new MnemonicRadioButton(new ImageIcon()).getText());
    }

    @Test
    public void editMenuCutCopyPaste() {
        ActionResources menu = new ActionResources();
        assertEquals("Edit", menu.getText());
        assertEquals(KeyEvent.VK_E, menu.getMnemonic());
        assertEquals(3, menu.getItemCount());
        String[] names = { "Cut", "Copy", "Paste" };
        int[] keys = { KeyEvent.VK_X, KeyEvent.VK_C, KeyEvent.VK_V };
        int[] mnemonics = { KeyEvent.VK_U, KeyEvent.VK_O, KeyEvent.VK_A };
        for (int i = 0; i < 3; i++) {
            JMenuItem item = menu.getItem(i);
            assertEquals(names[i], item.getText());
            assertEquals(mnemonics[i], item.getMnemonic());
            assertEquals(KeyStroke.getKeyStroke(keys[i], InputEvent.CTRL_DOWN_MASK), item.getAccelerator());
            assertEquals(names[i] + " text.", item.getToolTipText());
        }
        Action cut = menu.getItem(0).getAction(), copy = menu.getItem(1).getAction(),
                paste = menu.getItem(2).getAction();
        JTextField field = new JTextField("hello world");
        field.select(0, 6);
        cut.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "cut"));
        assertEquals("world", field.getText());
        field.setCaretPosition(5);
        paste.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "paste"));
        assertEquals("worldhello ", field.getText());
        field.select(0, 5);
        copy.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "copy"));
        field.setCaretPosition(field.getText().length());
        paste.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "paste"));
        assertEquals("worldhello world", field.getText());
    }

    @Test
    public void documentComboSyncBothWays() {
        PropertyDocument doc = new PropertyDocument("typed");
        PropertyComboBoxModel model = new PropertyComboBoxModel(new Object[] { "a", "b" });
        DocumentComboSync sync = new DocumentComboSync();
        sync.setDocument(doc);
        sync.setComboModel(model);
        assertEquals("a", doc.getText());
        model.setSelectedItem("b");
        assertEquals("b", doc.getText());
        doc.setText("c");
        assertEquals("c", model.getSelectedItem());

        JComboBox combo = new JComboBox(model);
        model.addPropertyChangeListener(new EditableEnabledListener(combo));
        doc.setEditable(false);
        assertFalse(model.isEnabled());
        assertFalse(combo.isEnabled());
        model.setEnabled(true);
        assertTrue(doc.isEditable());
        assertTrue(combo.isEnabled());
        model.setEditable(true);
        assertTrue(combo.isEditable());

        sync.setDocument(null);
        model.setSelectedItem("a");
        assertEquals("c", doc.getText());
    }

    @Test
    public void defaultButtonListensForShow() {
        JPanel parent = new JPanel();
        ButtonRootPane root = new ButtonRootPane();
        parent.add(root);
        JButton ok = new JButton("OK");
        root.updateDefaultButton(ok);
        assertSame(ok, root.getDefaultButton());
        assertTrue(Arrays.asList(parent.getComponentListeners()).contains(root.parentListener));
        root.updateDefaultButton(null);
        assertNull(root.getDefaultButton());
        assertFalse(Arrays.asList(parent.getComponentListeners()).contains(root.parentListener));
    }

    @Test
    public void uninstallPanelAsksTheInstaller() {
        final List<String> calls = new ArrayList<String>();
        TestInstaller ok = new TestInstaller(calls, null);
        UninstallPanel panel = new UninstallPanel(ok);
        panel.addUninstallListener(new UninstallListener() {
            public void uninstalled(UninstallEvent event) {
                calls.add("told " + (event.getSource() instanceof UninstallPanel));
            }
        });
        assertEquals("Uninstall License Certificate", panel.uninstallButton.getText());
        assertEquals(KeyEvent.VK_U, panel.uninstallButton.getMnemonic());
        panel.uninstallButton.doClick(0);
        assertEquals(Arrays.asList("uninstall", "told true"), calls);
        assertFalse(panel.uninstallButton.isEnabled());

        calls.clear();
        panel = new UninstallPanel(new TestInstaller(calls, new Exception("no licence installed")));
        try {
            panel.uninstallButton.doClick(0);
            fail("failure dialog expected");
        } catch (HeadlessException e) {
            // the failure title was found and the message dialog was asked for
        }
        assertEquals(Arrays.asList("uninstall"), calls);
        assertTrue(panel.uninstallButton.isEnabled());
    }

    @Test
    public void wizardEventsReachTheOwner() {
        final List<String> calls = new ArrayList<String>();
        ActionOwner owner = new ActionOwner() {
            public void onActionPerformed(ActionEvent e) { calls.add("action"); }
            public void forwardActionPerformed(ActionEvent e) { calls.add("forward"); }
            public void onDocumentChanged() { calls.add("document"); }
        };
        JButton button = new JButton();
        button.addActionListener(new ActionForwarder(owner));
        button.addActionListener(new ActionForwarder2(owner));
        button.doClick(0);
        PropertyDocument doc = new PropertyDocument();
        doc.addDocumentListener(new DocumentChangeListener(owner));
        doc.setText("key.lic");
        new ChangeForwarder(new InstallPanel() {
            public State getState() {
                return new State() {
                    public void setValue(Object value) { calls.add("next " + value); }
                };
            }
        }).onScreenChanged(new DataEvent(this, null));
        // ActionListeners run last-added first; setText removes (empty: no event) then inserts
        assertEquals(Arrays.asList("forward", "action", "document", "next true"), calls);
    }

    static final class TestInstaller implements Installer {
        final List<String> calls;
        final Exception failure;

        TestInstaller(List<String> calls, Exception failure) {
            this.calls = calls;
            this.failure = failure;
        }

        public Product getProduct() {
            return new Product() {
                public String getName() { return "JRAF"; }
            };
        }

        public void uninstall() throws Exception {
            calls.add("uninstall");
            if (failure != null) throw failure;
        }
    }
}
