package cn.welnetor.jraf.impl;

import javax.swing.border.Border;

import de.schlichtherle.swing.InvisibleTitledBorder;

/** 默认边框：与标题边框同样留白、但不显示的边框。 */
final class DefaultBorders {

    static Border createDefaultBorder() {
        return InvisibleTitledBorder.getInstance();
    }
}
