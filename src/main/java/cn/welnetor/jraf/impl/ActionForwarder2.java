/*
 * Relays each action event it receives straight to the owner's forwardActionPerformed method,
 * adding no handling of its own.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionForwarder2 implements ActionListener {
    final ActionOwner owner;

    ActionForwarder2(ActionOwner owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.forwardActionPerformed(evt);
    }
}
