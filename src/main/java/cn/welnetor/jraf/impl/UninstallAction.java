package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 把卸载按钮的动作交给 UninstallPanel。 */
final class UninstallAction implements ActionListener {

    final UninstallPanel panel;

    UninstallAction(UninstallPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onUninstall(e);
    }
}
