/*
 * Serves reads from a fixed in-memory byte array, so MediaPlayer can play media without a file.
 */
package org.cocos2dx.javascript.bridge.util;

import android.media.MediaDataSource;

/** Lets MediaPlayer read media held in memory. */
public class ByteMediaDataSource extends MediaDataSource {

    private final byte[] data;

    public ByteMediaDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // A read at or past the end returns -1, the end-of-stream value MediaDataSource expects.
        if (position >= data.length) {
            return -1;
        }
        // Clamps the read to the bytes that are left. With 10 bytes, position 8 and size 4, it
        // copies 2.
        int count = (int) Math.min(size, data.length - position);
        System.arraycopy(data, (int) position, buffer, offset, count);
        return count;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @Override
    public void close() {
    }
}
