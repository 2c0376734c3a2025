package cn.welnetor.jraf.impl;

public final class ReservedPlaceholder {

    /** Creates a new instance of ReservedPlaceholder */
    public ReservedPlaceholder() {
    }
}
