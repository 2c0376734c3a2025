package cn.welnetor.jraf.impl;

import java.util.EventObject;

/** 许可证已卸载的事件。 */
public class UninstallEvent extends EventObject {

    public UninstallEvent(Object source) {
        super(source);
    }
}
