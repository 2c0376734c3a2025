/*
 * Accumulates text written by an evaluated template script; content returns everything appended so
 * far.
 */
package cn.welnetor.cfg.util;

public class GenPageOut {

    private StringBuffer buffer;


    public GenPageOut() {
        buffer = new StringBuffer();
    }


    public void write(String str) {
        buffer.append(str);
    }


    public void print(final String str) {
        buffer.append(str);
    }

    public void write(char c) {
        buffer.append(c);
    }

    public void print(Object obj) {
        buffer.append(obj);
    }

    public String content() {

        return buffer.toString();
    }

}
