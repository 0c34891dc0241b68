/*
 * Tests ConcatFileInputStream, which reads the files of an Enumeration one after another as one
 * stream, byte by byte and by block, and opens the first file when it is constructed.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class ConcatFileInputStreamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ASCII text keeps one byte per character, so byte counts match string lengths.
     */
    private File file(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    @Test
    public void readsTheFilesBackToBack() throws IOException {
        File ab = file("ab", "ab"), empty = file("empty", ""), cd = file("cd", "cd");

        ConcatFileInputStream bytes = new ConcatFileInputStream(Collections.enumeration(Arrays.asList(ab, empty, cd)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int ch; (ch = bytes.read()) != -1; ) out.write(ch);
        assertEquals("abcd", out.toString("US-ASCII"));

        // one block read never mixes two files; an empty file is skipped
        ConcatFileInputStream blocks = new ConcatFileInputStream(Collections.enumeration(Arrays.asList(ab, empty, cd)));
        byte[] buffer = new byte[10];
        // Ten bytes are asked for but only 2 come back: a block read stops at the end of the
        // current file.
        assertEquals(2, blocks.read(buffer, 0, 10));
        assertEquals("ab", new String(buffer, 0, 2, StandardCharsets.US_ASCII));
        // Offset 8 plus length 5 makes 13, past the 10-byte buffer; the failed call loses no data,
        // as the next reads show.
        assertThrows(IndexOutOfBoundsException.class, () -> blocks.read(buffer, 8, 5));
        // A zero-length read returns 0, not -1, even between files.
        assertEquals(0, blocks.read(buffer, 0, 0));
        assertEquals(2, blocks.read(buffer, 0, 10));
        assertEquals("cd", new String(buffer, 0, 2, StandardCharsets.US_ASCII));
        assertEquals(-1, blocks.read(buffer, 0, 10));
        // once every file is done, -1 comes before the arguments are checked
        assertEquals(-1, blocks.read(null, 0, 1));
    }

    @Test
    public void missingFirstFileFailsTheConstructor() {
        File missing = new File(folder.getRoot(), "missing");
        // The first file is opened in the constructor, so a missing one fails there rather than on
        // the first read.
        assertThrows(FileNotFoundException.class,
                () -> new ConcatFileInputStream(Collections.enumeration(Arrays.asList(missing))));
    }
}
