package cn.welnetor.jraf.impl;

/** 许可证安装面板：它的状态值表示“下一步”是否可用。 */
public interface InstallPanel {

    State getState();

    interface State {
        void setValue(Object value);
    }
}
