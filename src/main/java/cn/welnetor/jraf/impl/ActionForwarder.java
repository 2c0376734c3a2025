/*
 * Passes each ActionEvent it receives straight to the owner's onActionPerformed, so an ActionOwner
 * that is not itself an ActionListener can still be registered as one.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 用来将事件转发到目标onActionPerformed上的中介类
 */
final class ActionForwarder implements ActionListener {

  /** 用于处理事件的目标*/
  final ActionOwner owner;

  /** 创建一个ActionForwarder*/
  ActionForwarder(ActionOwner owner) {this.owner = owner;}

  /** 将事件交给owner处理 */
  public void actionPerformed(ActionEvent e) {
    owner.onActionPerformed(e);
  }
}
