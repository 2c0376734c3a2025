package cn.welnetor.jraf.impl;

public final class PanelFactory {

    /** Creates a new instance of PanelFactory */
    PanelFactory() {
    }

    /**
     * 表示结束阶段代码的常量.<br>
     *
     * 值设为与字段名相同.
     */
    public static final String FINISH = "FINISH";
}
