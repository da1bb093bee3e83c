package torvatra.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.util.formatter.HexFormatter;

/**
 * Tests the hex dump and the diff of two files with its character and hex output.
 */
public class DiffTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Job 1: a hex dump of some bytes, and the diff of two files printed as characters and as hex.
     *
     * @throws Exception on error
     */
    @Test
    public void hexDumpAndDiffOfFiles() throws Exception
    {
        // "Hi!\n" is the four bytes 48 69 21 0A; the 36 blanks pad the hex column from 11 to 47
        // characters, so the character column lines up even on a short row. The newline byte shows
        // there as '.'.
        assertEquals("00000000 : 48 69 21 0A" + " ".repeat(36) + " |Hi!.\n", new HexFormatter().hexDump("Hi!\n").toString());

        File f1 = tmp.newFile("a.txt");
        File f2 = tmp.newFile("b.txt");
        Files.write(f1.toPath(), "abcdef".getBytes(StandardCharsets.US_ASCII));
        Files.write(f2.toPath(), "abXcdef".getBytes(StandardCharsets.US_ASCII));

        Diff diff = new Diff("files");
        diff.diff(f1, f2);
        assertEquals(1, diff.getDifferences().count());
        // Ranges are start-end byte offsets with the end excluded, so "2-2: []" is an empty range
        // on the left: the X was inserted at offset 2.
        assertEquals("2-2: [] / 2-3: [X]\n", diff.getDifferences().getDump());
        // The separator is 12 + 6 + 60 = 86 dashes wide. Each offset is printed six wide, as in "[
        // 2-     2]", and 58 is the hex of 'X'.
        String line = "-".repeat(6 * 2 + 6 + 3 * 20);
        assertEquals("Diff files: 1 difference(s)\n" + line + "\n"
            + "< [     2-     2]\n"
            + "> [     2-     3] 58\n" + line + "\n", diff.getDifferences().getHexDump(true));

        // a replaced byte is one entry
        Diff replaced = new Diff("replaced");
        // A byte changed in place gives the same range, 2-3, on both sides rather than a deletion
        // plus an insertion.
        replaced.diff("12345".getBytes(StandardCharsets.US_ASCII), "12945".getBytes(StandardCharsets.US_ASCII));
        assertEquals("2-3: [3] / 2-3: [9]\n", replaced.getDifferences().getDump());

        // a replacement of unequal length is one entry too
        replaced.diff("Hello X end".getBytes(StandardCharsets.US_ASCII), "Hello YZ end".getBytes(StandardCharsets.US_ASCII));
        assertEquals("6-7: [X] / 6-8: [YZ]\n", replaced.getDifferences().getDump());
        // The same Diff is reused here; the count of 1 shows that each diff call drops the
        // differences of the one before.
        replaced.diff("abcXYdef".getBytes(StandardCharsets.US_ASCII), "abcQdef".getBytes(StandardCharsets.US_ASCII));
        assertEquals(1, replaced.getDifferences().count());
        assertEquals("3-5: [XY] / 3-4: [Q]\n", replaced.getDifferences().getDump());
    }
}
