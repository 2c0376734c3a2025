package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;

/** 许可证安装面板：接收转发来的按钮动作和文档变化。 */
public interface ActionOwner {

    void onActionPerformed(ActionEvent e);

    void forwardActionPerformed(ActionEvent e);

    void onDocumentChanged();
}
