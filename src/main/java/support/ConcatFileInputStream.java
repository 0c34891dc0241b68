/*
 * Reads a sequence of files, given as an Enumeration of File objects, as one continuous byte
 * stream. The constructor opens the first file. Each read drains the current file; at its end the
 * file is closed and the next one opened, and -1 is returned only once every file is spent.
 */
package support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class ConcatFileInputStream extends InputStream {
    private final Enumeration files;
    private InputStream current;

    public ConcatFileInputStream(final Enumeration files) throws IOException {
        this.files = files;
        openNext();
    }

    /**
     * Closes the finished file and opens the next one. current becomes null once the enumeration
     * is empty, which both read methods treat as end of stream. An element that is not a File
     * fails here with ClassCastException.
     */
    final void openNext() throws IOException {
        if (this.current != null) this.current.close();
        this.current = this.files.hasMoreElements() ? new FileInputStream((File) this.files.nextElement()) : null;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        if (this.current != null) {
            this.current.close();
            this.current = null;
        }
    }

    @Override
    public final int read() throws IOException {
        while (this.current != null) {
            final int ch = this.current.read();
            if (ch != -1) return ch;
            openNext();
        }
        return -1;
    }

    @Override
    public final int read(final byte[] data, final int offset, final int len) throws IOException {
        // Exhaustion is checked before the argument checks, so a spent stream returns -1 even when
        // the arguments are invalid.
        if (this.current == null)
            return -1;
        if(data == null) {
            throw new NullPointerException();
        }
        else if(offset < 0 || len < 0 || len > data.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        else if(len == 0) {
            return 0;
        }
        do {
            final int n = this.current.read(data, offset, len);
            // A read that returns -1 moves on to the next file instead of ending the whole stream.
            if (n > 0) return n;
            openNext();
        } while (this.current != null);
        return -1;
    }
}
