/*
 * Reads a byte array through a window (a start offset and a length) with a cursor, so a datagram
 * can be cut into nested blocks that all share the one array. getBlock and getDynamicBlock hand
 * out sub-windows and move the parent cursor past them. get, indexOf and lastIndexOf read or
 * search from the cursor, and removeBytes trims a fill byte from either end of the window.
 * Positions and returned indexes count from the window start; bufferStartIndex is added only when
 * the array is touched.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;

public class BufferReader {
    private byte[] buffer;
    private int position = 0;
    /**
     * Offset of this window in the shared array; nested blocks add their parent's offset, so this
     * is always absolute.
     */
    private int bufferStartIndex;
    /**
     * Number of bytes in the window; removeBytes can shrink it and moves bufferStartIndex for
     * leading trims.
     */
    private int bufferLength;

    /**
     * A null array becomes an empty window, so hasBytes is false from the start.
     */
    public BufferReader(byte[] buffer) {
        if (buffer == null) {
            buffer = new byte[0];
        }
        this.buffer = buffer;
        this.bufferStartIndex = 0;
        this.bufferLength = this.buffer.length;
    }

    /**
     * Creates a view over the same array without copying, so blocks share bytes with their parent;
     * getBlock keeps the view inside the parent's window.
     */
    private BufferReader(byte[] buffer, int startIndex, int length) {
        this.buffer = buffer;
        this.bufferStartIndex = startIndex;
        this.bufferLength = length;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        if (position < 0) {
            throw new IllegalArgumentException("position必须大于等于0，现在是："
                    + position);
        }
        // The position must lie strictly inside the window, so an empty window accepts no position
        // and the end position cannot be set here, although get and getBlock can move the cursor
        // there.
        if (position >= this.bufferLength) {
            throw new IllegalArgumentException(
                    "position不能够大于buffer，现在的buffer的长度是："
                            + this.bufferLength + " ，而position设置为："
                            + position);
        }
        this.position = position;
    }

    public BufferReader getBlock(int length) throws TCIException {
        // A negative length takes every byte left after the cursor; for example, a window of 7
        // with the cursor at 4 gives a block of 3.
        if (length < 0) {
            length = this.bufferLength - this.position;
        }
        // A block may not run past this window, even where the shared array goes on.
        if (length > this.bufferLength - this.position) {
            throw new TCIException("报文的定义和接收到的数据不一致,需要的字节长度为:"
                    + length + ",而现在只有:" + (this.bufferLength - this.position));
        }
        // The child's start is the parent cursor plus the parent's absolute offset, and the parent
        // cursor then skips the whole block.
        BufferReader retVal = new BufferReader(this.buffer, this.position
                + this.bufferStartIndex, length);
        this.position += length;
        return retVal;
    }

    /**
     * A block whose length is the text of an earlier field: absent or empty text means zero, and
     * text that is not a number, or a length that does not fit, is a TCIException naming the field.
     */
    public BufferReader getDynamicBlock(String lengthText, Object field) throws TCIException {
        int length = 0;
        try {
            if (lengthText != null && lengthText.length() > 0) {
                length = Integer.parseInt(lengthText);
            }
        } catch (NumberFormatException e) {
            throw new TCIException("字段的长度通过前面的字段获得，但是，此字段的值不能够转换为整型：" + lengthText, e);
        }
        // This bound is against the whole window length; getBlock then checks against the bytes
        // left after the cursor.
        if (length < 0 || length > this.bufferLength) {
            throw new TCIException("字段的长度通过前面的字段获得，希望的是：" + field + " 而现在只有："
                    + this.bufferLength);
        }
        return getBlock(length);
    }

    public boolean hasBytes() {
        return this.position < this.bufferLength;
    }

    public byte[] getRemainBytes() {
        int length = this.bufferLength - this.position;
        byte[] retVal = new byte[length];
        System.arraycopy(this.buffer, this.bufferStartIndex + this.position,
                retVal,
                0, retVal.length);
        return retVal;
    }

    public byte[] getBytes() {
        byte[] retVal = new byte[this.bufferLength];
        System.arraycopy(this.buffer, this.bufferStartIndex, retVal,
                0, retVal.length);
        return retVal;
    }

    public byte get() {
        if (!hasBytes()) {
            throw new IllegalStateException("已经没有字节了，不能够再调用这个方法");
        }
        return this.buffer[this.bufferStartIndex + (this.position++)];
    }

    public int indexOf(byte b) {
        // The result counts from the window start, not from the cursor, so it can be passed to
        // setPosition or used to size a getBlock.
        for (int i = this.position; i < this.bufferLength; ++i) {
            if (this.buffer[(this.bufferStartIndex + i)] == b) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(byte[] pattern) {
        if ((pattern == null) || (pattern.length == 0)) {
            throw new IllegalArgumentException("pattern不能够为空null或者空数组：" + pattern);
        }
        int count = 0;
        for (int i = this.position; i < this.bufferLength; ++i) {
            if (this.buffer[(i + this.bufferStartIndex)] == pattern[count]) {
                // For "aab" and pattern "ab", the mismatch at i=1 sends the scan back to i=1, the
                // match ends at i=2 and 2+1-2 returns 1.
                if (++count == pattern.length) {
                    return (i + 1 - pattern.length);
                }
            } else {
                // restart the match one byte after where the partial match began
                i -= count;
                count = 0;
            }
        }
        return -1;
    }

    public int lastIndexOf(byte b) {
        for (int i = this.bufferLength - 1; i >= this.position; --i) {
            if (this.buffer[(i + this.bufferStartIndex)] == b) {
                return i;
            }
        }
        return -1;
    }

    public int getLength() {
        return this.bufferLength;
    }

    public void removeBytes(byte b, boolean lead) {
        // The cursor is reset first, so the trim scans the whole window and reading starts again
        // at the first kept byte.
        this.position = 0;
        int i;
        if (lead) {
            for (i = this.position; (i < this.bufferLength)
                    && (this.buffer[(i + this.bufferStartIndex)] == b); ++i) {
            }
            // A leading trim moves the window start forward and shortens the window by the number
            // of fill bytes skipped.
            this.bufferStartIndex += i;
            this.bufferLength -= i;
        } else {
            for (i = this.bufferLength - 1; (i >= this.position)
                    && (this.buffer[(i + this.bufferStartIndex)] == b); --i);
            // A trailing trim keeps bytes up to the last non-fill byte; if every byte is fill, i
            // ends at -1 and the length becomes 0.
            this.bufferLength = (i + 1);
        }
    }

    /**
     * Example run: "xxxx6  " is split into "xxxx" and the remaining "6  ", whose trailing spaces
     * are trimmed so the second line prints "6|".
     */
    public static void main(String[] args) {
        BufferReader br = new BufferReader("xxxx6  ".getBytes());
        BufferReader br2 = null;
        try {
            br2 = br.getBlock(4);
        } catch (TCIException e) {
            e.printStackTrace();
        }
        System.out.println(new String(br2.getBytes()));
        try {
            br2 = br.getBlock(-1);
        } catch (TCIException e) {
            e.printStackTrace();
        }

        br2.removeBytes((byte) 0x20, false);

        System.out.println(new String(br2.getBytes()) + "|");
    }
}
