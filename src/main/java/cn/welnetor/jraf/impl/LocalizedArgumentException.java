/*
 * An IllegalArgumentException whose localized message is always MessageFormatter's formatting of a
 * fixed string rebuilt from a constant long array.
 */
package cn.welnetor.jraf.impl;

public final class LocalizedArgumentException extends IllegalArgumentException {


    @Override
    public String getLocalizedMessage() {
        return MessageFormatter.format(new cn.welnetor.jraf.util.ObfStr(new long[] {
        -6087108248892165543L, 4668112285741627657L,
        -1028382439244694792L, -1679939343705678708L}).toString());
    }
}
