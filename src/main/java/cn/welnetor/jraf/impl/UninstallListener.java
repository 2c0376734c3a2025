package cn.welnetor.jraf.impl;

import java.util.EventListener;

/** 许可证卸载后得到通知。 */
public interface UninstallListener extends EventListener {

    void uninstalled(UninstallEvent event);
}
