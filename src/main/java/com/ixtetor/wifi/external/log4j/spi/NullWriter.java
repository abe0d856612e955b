package com.ixtetor.wifi.external.log4j.spi;

import java.io.Writer;

/**
 * Writer that drops everything written to it; VectorWriter keeps the lines itself.
 */
class NullWriter extends Writer {
    public void close() {
    }

    public void flush() {
    }

    public void write(char[] cbuf, int off, int len) {
    }
}
