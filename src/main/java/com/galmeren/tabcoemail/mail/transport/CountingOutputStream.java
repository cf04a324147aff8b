package com.galmeren.tabcoemail.mail.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that counts the number of bytes written to it.
 */
public class CountingOutputStream extends OutputStream {
    private long mCount;

    public long getCount() {
        return mCount;
    }

    @Override
    public void write(int oneByte) throws IOException {
        ++mCount;
    }
}
