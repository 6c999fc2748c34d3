/*
 * Collects output bytes in a growing in-memory stream and gives them back as one array; getBytes
 * returns a fresh copy of everything written so far and length counts those bytes.
 */
package com.lorneno.tci.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BufferWriter {
    private ByteArrayOutputStream bos;

    public BufferWriter() {
        this.bos = new ByteArrayOutputStream();
    }

    public BufferWriter(int size) {
        this.bos = new ByteArrayOutputStream(size);
    }

    public byte[] getBytes() {
        return this.bos.toByteArray();
    }

    /**
     * A count of zero or less writes nothing.
     */
    public void write(byte b, int count) {
        for (int i = 0; i < count; ++i)
            write(b);
    }

    public void write(byte b) {
        this.bos.write(b);
    }

    public void write(byte[] bytes) {
        try {
            this.bos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int length() {
        return this.bos.size();
    }
}
