/*
 * Collects printed text in memory instead of writing it out. Each overridden print, println or
 * write call appends exactly one String to the vector, so println adds no line separator and
 * consecutive print calls are not joined. toStringArray then returns the collected entries in call
 * order.
 */
package com.ixtetor.wifi.external.log4j.spi;

import java.io.PrintWriter;
import java.util.Vector;

class VectorWriter extends PrintWriter {
    /**
     * Holds one entry per overridden call, always a String, so the cast in toStringArray cannot
     * fail.
     */
    private Vector lines = new Vector();

    VectorWriter() {
        super(new NullWriter());
    }

    public void print(Object o) {
        this.lines.addElement(String.valueOf(o));
    }

    public void print(String s) {
        this.lines.addElement(s);
    }

    public void print(char[] s) {
        this.lines.addElement(new String(s));
    }

    public void println(Object o) {
        this.lines.addElement(String.valueOf(o));
    }

    public void println(String s) {
        this.lines.addElement(s);
    }

    public void println(char[] s) {
        this.lines.addElement(new String(s));
    }

    /**
     * Copies the entries in insertion order; with nothing collected it returns a zero-length
     * array.
     */
    public String[] toStringArray() {
        final int len = lines.size();
        final String[] str = new String[len];

        for (int i = 0; i < len; i++) {
            str[i] = (String) lines.elementAt(i);
        }

        return str;
    }

    public void write(String s) {
        this.lines.addElement(s);
    }

    public void write(String s, int off, int len) {
        // Takes the characters from off up to off + len, so write("abcdef", 1, 3) stores "bcd".
        this.lines.addElement(s.substring(off, off + len));
    }

    public void write(char[] s) {
        this.lines.addElement(new String(s));
    }

    public void write(char s[], int off, int len) {
        this.lines.addElement(new String(s, off, len));
    }
}
