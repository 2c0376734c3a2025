package cn.welnetor.jraf.impl;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 示例程序：展示本库的 Swing 控件（编辑菜单、BaseDialog、助记符标签和单选按钮、
 * 同步的文本框与下拉框、UninstallPanel）。
 */
public final class SwingExample implements Runnable {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new SwingExample());
    }

    public void run() {
        final JFrame frame = new JFrame("JRAF Swing example");
        JMenuBar bar = new JMenuBar();
        bar.add(new ActionResources());
        frame.setJMenuBar(bar);

        // 文本框和可编辑下拉框共用同步的文档和模型；“只读”让两者都不可编辑
        final PropertyDocument doc = new PropertyDocument("copy me");
        PropertyComboBoxModel model = new PropertyComboBoxModel(new Object[] { "alpha", "beta", "gamma" });
        DocumentComboSync sync = new DocumentComboSync();
        sync.setComboModel(model);
        sync.setDocument(doc);
        JComboBox combo = new JComboBox(model);
        model.addPropertyChangeListener(new EditableEnabledListener(combo));
        model.setEditable(true);
        final JTextField field = new JTextField(doc, null, 15);
        MnemonicLabel fieldLabel = new MnemonicLabel("&Text:");
        fieldLabel.setLabelFor(field);
        MnemonicLabel comboLabel = new MnemonicLabel("C&hoice && more:");
        comboLabel.setLabelFor(combo);
        final MnemonicRadioButton editable = new MnemonicRadioButton("&Editable", true);
        final MnemonicRadioButton readOnly = new MnemonicRadioButton("&Read only");
        ButtonGroup group = new ButtonGroup();
        group.add(editable);
        group.add(readOnly);
        ActionListener mode = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doc.setEditable(editable.isSelected());
                field.setEditable(editable.isSelected());
            }
        };
        editable.addActionListener(mode);
        readOnly.addActionListener(mode);

        final BaseDialog dialog = new BaseDialog(frame, "BaseDialog: ESC closes");
        JButton ok = new JButton("OK");
        dialog.getContentPane().add(new MnemonicLabel("Press ESC or &OK."), BorderLayout.CENTER);
        dialog.getContentPane().add(ok, BorderLayout.SOUTH);
        ok.addActionListener(new ActionListenerAdapter(dialog));
        dialog.setDefaultButton(ok);
        dialog.pack();
        JButton open = new JButton("Open dialog");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setLocationRelativeTo(frame);
                dialog.setVisible(true);
            }
        });

        // 示例的 Installer：没有许可证可卸载，只报告成功
        final UninstallPanel uninstall = new UninstallPanel(new Installer() {
            public Product getProduct() {
                return new Product() {
                    public String getName() { return "the JRAF example"; }
                };
            }
            public void uninstall() {
            }
        });
        final MnemonicLabel status = new MnemonicLabel("Licence: not uninstalled");
        uninstall.addUninstallListener(new UninstallListener() {
            public void uninstalled(UninstallEvent event) {
                status.setText("Licence: uninstalled");
            }
        });

        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.setBorder(Fonts.defaultBorder);
        form.add(fieldLabel);
        form.add(field);
        form.add(comboLabel);
        form.add(combo);
        form.add(editable);
        form.add(readOnly);
        form.add(open);
        form.add(status);
        frame.getContentPane().add(form, BorderLayout.CENTER);
        frame.getContentPane().add(uninstall, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
