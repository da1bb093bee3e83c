/*
 * Checks the contracts of the core utility classes by feeding chosen input and asserting the exact
 * result. The classes covered are `ByteArray`, `StringHelper`, `NaturalOrderMap` and
 * `NaturalOrderSet`, `EnumUtil`, `StackTrace` and `ArchiveUtil`. The private `Key` class gives the
 * map keys with equality but no ordering. The archive test writes its files into a
 * `TemporaryFolder` and reads them back. Each test method is independent and shares no state.
 */
package torvatra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.io.ZipInputReader;

/**
 * Rules of the core classes ByteArray, StringHelper, NaturalOrderMap/NaturalOrderSet, EnumUtil and StackTrace.
 */
public class CoreUtilTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A key without natural order. */
    private static final class Key
    {
        /**
         * Equality and hash code rest on this name alone; the class is not `Comparable`, so the
         * map cannot sort it.
         */
        private final String name;

        Key(String name)
        {
            this.name = name;
        }

        @Override
        public boolean equals(Object o)
        {
            // `instanceof` is false for `null`, so `equals(null)` returns false without a cast.
            return o instanceof Key && ((Key)o).name.equals(name);
        }

        @Override
        public int hashCode()
        {
            return name.hashCode();
        }
    }

    /**
     * ByteArray: little endian ints, ranges cut to the data, in-place chopping, search and reverse.
     */
    @Test
    public void byteArray()
    {
        // Little endian: 0x12345678 gives the lowest byte first, 78 56 34 12.
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, ByteArray.toBytes(0x12345678));
        // A negative value survives the round trip, so the sign is kept.
        assertEquals(-2, ByteArray.toInteger(ByteArray.toBytes(-2)));

        ByteArray data = new ByteArray("[a|b]");
        // The end index is exclusive: (1, 3) on "[a|b]" takes indices 1 and 2, "a|".
        assertEquals(new ByteArray("a|"), data.getBytes(1, 3));
        // An end of 99 past the length of 5 is cut to the data, leaving "b]".
        assertEquals(new ByteArray("b]"), data.toByteArray(3, 99));
        // A start after the end gives an empty array, not an exception.
        assertEquals(0, data.getBytes(4, 2).length());
        assertEquals(2, data.indexOf(new ByteArray("|")));
        assertTrue(data.startsWith(new ByteArray("[")) && data.endsWith(new ByteArray("]")));
        // The chop calls change this array in place, turning "[a|b]" into "a|b".
        data.chopLeft(1);
        data.chopRight(1);
        assertEquals("a|b", data.toString());
        // `reverse` returns a new array; the next line shows the original is unchanged.
        assertEquals("b|a", data.reverse().toString());
        assertEquals("a|b", data.toString());
        // Appending `null` adds nothing, and each `append` returns an array so the calls chain.
        assertEquals(new ByteArray("a|bxy"), data.append((ByteArray)null).append((byte)'x').append("y"));
        // The leading blank is tolerated when converting to a number.
        assertEquals(7L, new ByteArray(" 7").toLong());
    }

    /**
     * StringHelper: padding never cuts, blocks wrap at blanks, header columns, camel case and trimming.
     */
    @Test
    public void stringHelper()
    {
        assertEquals("ab..", StringHelper.getFormatedStringWidth("ab", 4, '.', true));
        assertEquals("..ab", StringHelper.getFormatedStringWidthLeft(new StringBuilder("ab"), 4, '.'));
        // Text longer than the width is returned whole, never cut.
        assertEquals("abcdef", StringHelper.getFormatedStringWidth("abcdef", 4, '.', true));
        // Width 8 counts the text without the prefix, and the first line gets no prefix;
        // "fourfives" is longer than 8, so it is broken after 8 characters.
        assertEquals("one two\n  three\n  fourfive\n  s", StringHelper.getFormatedBlockString("  ", "one two three fourfives", 8, false, false, false));
        // Every line gets the prefix and the suffix, and is padded with blanks to width 2, so "c"
        // becomes "c ".
        assertEquals("<!-- ab -->\n<!-- c  -->\n", StringHelper.getFormatedBlockString("<!-- ", "ab\nc", " -->\n", 2, true, true, true, ' '));
        // The name is padded to 5 before " : ", and the line ends with a newline.
        assertEquals("# Name : v\n", StringHelper.getFormatedHeaderData("# ", "Name", 5, "v", 10, true, false, true));
        // The value "12" is right-aligned in 6 characters after ": ", giving "    12".
        assertEquals("  a:     12", StringHelper.getFormatedHeaderData("  ", "a", 1, "12", 6, false, true, false));
        // Each line gets the prefix, but the final newline adds no empty prefixed line.
        assertEquals("  x\n  y\n", StringHelper.insertBlockString("x\ny\n", "  "));
        assertEquals("OrderId", StringHelper.toCamelCase("order_id", true));
        // With false the first letter stays lower case, and capitals inside a part are kept.
        assertEquals("saveNotFound", StringHelper.toCamelCase("save_NotFound", false));
        // An empty part between two adjacent separators is kept as "".
        assertEquals(Arrays.asList("06", "", "2004"), StringHelper.splitAsList("06..2004", "."));
        assertEquals("a", StringHelper.trimRight(StringHelper.trimLeft("''a''", '\''), '\''));
        // An element containing a blank is written in double quotes.
        assertEquals("a \"b c\"", StringHelper.convertToString(new String[] {"a", "b c"}));
    }

    /**
     * NaturalOrderMap keeps insertion order for keys without natural order, replaces a key in place, and gives
     * a key set that is a set and a list.
     */
    @Test
    public void naturalOrder()
    {
        NaturalOrderMap<Key, Integer> map = new NaturalOrderMap<Key, Integer>();
        Key c = new Key("c");
        Key a = new Key("a");
        Key b = new Key("b");
        map.put(c, 1);
        map.put(a, 2);
        map.put(b, 3);
        // Putting an existing key changes only its value; `c` keeps its first position.
        map.put(c, 4);
        assertEquals(Arrays.asList(c, a, b), map.keySet());
        // The new key takes the old key's place at index 1, together with the new value 5.
        map.replaceKey(a, new Key("x"), 5);
        assertEquals(new Key("x"), map.keySet().get(1));
        // Values follow key order: c=4, x=5, b=3.
        assertEquals(Arrays.asList(4, 5, 3), Arrays.asList(map.values().toArray()));

        // The duplicate "b" is dropped, leaving [b, a].
        NaturalOrderSet<String> set = new NaturalOrderSet<String>(Arrays.asList("b", "a", "b"));
        assertFalse(set.add("a"));
        // Inserting an element already present leaves the set unchanged; it is not moved to index
        // 0.
        set.add(0, "a");
        assertEquals(Arrays.asList("b", "a"), set);
        // Setting "a" at index 0 replaces "b" and drops the other "a", so one element remains.
        set.set(0, "a");
        assertEquals(Collections.singletonList("a"), set);
        assertTrue(set.contains("a") && !set.contains("b"));
    }

    /**
     * EnumUtil finds constants ignoring case, StackTrace finds the caller and reads printed traces.
     *
     * @throws Exception on error
     */
    @Test
    public void enumsAndStackTraces() throws Exception
    {
        assertEquals(Thread.State.RUNNABLE, EnumUtil.valueOf(Thread.State.class, "runnable"));
        // An unknown name yields `null` instead of an exception.
        assertNull(EnumUtil.valueOf(Thread.State.class, "unknown"));

        String[] trace = StackTrace.getTrace(0);
        // The asserted layout puts method, simple class name and package at indices 2, 3 and 4.
        assertEquals(Arrays.asList("enumsAndStackTraces", "CoreUtilTest", "torvatra.util"),
                     Arrays.asList(trace[2], trace[3], trace[4]));
        assertEquals("enumsAndStackTraces", StackTrace.getLastTrace()[2]);

        // The first line, the exception message, gives no element, and the "java.base/" module
        // prefix is stripped from the class name.
        StackTraceElement[] elements = StackTrace.parseStackTraceElements(
            "java.lang.IllegalStateException: x\n\tat a.b.C.run(C.java:12)\n\tat java.base/java.lang.Thread.run(Native Method)\n", 0, -1);
        assertEquals(2, elements.length);
        assertEquals(new StackTraceElement("a.b.C", "run", "C.java", 12), elements[0]);
        assertEquals("java.lang.Thread", elements[1].getClassName());
        // "Native Method" becomes an element whose `isNativeMethod` is true.
        assertTrue(elements[1].isNativeMethod());
    }

    /**
     * ArchiveUtil opens a ".gz" file unzipped and a ".zip" file as archive reader.
     *
     * @throws Exception on error
     */
    @Test
    public void archives() throws Exception
    {
        File gz = tmp.newFile("a.txt.gz");
        Files.write(gz.toPath(), ArchiveUtil.gzip("line1\n".getBytes()));
        // With the ".gz" name and the `true` flag, the reader returns the unpacked text.
        try (BufferedReader r = new BufferedReader(ArchiveUtil.openFile(gz, "UTF-8", true, null)))
        {
            assertEquals("line1", r.readLine());
        }

        File zip = tmp.newFile("b.zip");
        // Closing the stream in try-with-resources finishes the archive before it is read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry("x.csv"));
            out.write("a;b".getBytes());
        }
        // A ".zip" file comes back as a `ZipInputReader`; `getNextEntry` moves to the first entry
        // so that reading returns its content.
        ZipInputReader reader = (ZipInputReader)ArchiveUtil.openFile(zip, "UTF-8", true, null);
        assertEquals("x.csv", reader.getNextEntry().getFilename());
        assertEquals("a;b", new BufferedReader(reader).readLine());
        reader.close();
        // With `false` the stream reader is not an archive reader.
        assertFalse(ArchiveUtil.getStreamReader("b.zip", zip, false) instanceof ZipInputReader);
    }
}
