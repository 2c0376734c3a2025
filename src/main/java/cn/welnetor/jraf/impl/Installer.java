package cn.welnetor.jraf.impl;

/** 由调用者交给 UninstallPanel：卸载其产品的许可证。 */
public interface Installer {

    Product getProduct();

    void uninstall() throws Exception;

    interface Product {
        String getName();
    }
}
