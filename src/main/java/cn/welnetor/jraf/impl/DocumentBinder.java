package cn.welnetor.jraf.impl;

public interface DocumentBinder {
    /** 启动绑定过程 */
    public void begin();
    /** 返回文档模型 */
    public ValueMetrics getModel();
    /** 设置文档模型 */
    public void setModel(ValueMetrics model);
    /** 结束绑定过程 */
    public void end();
}
