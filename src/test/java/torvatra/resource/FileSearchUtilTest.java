package torvatra.resource;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the file search by date pattern of the {@link FileSearchUtil}.
 */
public class FileSearchUtilTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the files whose names fit the date pattern are found, compressed ones too.
     *
     * @throws Exception on error
     */
    @Test
    public void findsFilesByDatePattern() throws Exception
    {
        tmp.newFile("log_240101.txt");
        tmp.newFile("log_240102.txt.gz");
        tmp.newFile("log_2401.txt");
        tmp.newFile("log_abcdef.txt");

        String path = FileAccess.getInstance().simplifyPath(tmp.getRoot().getPath());
        List<String> files = FileSearchUtil.getInstance().searchFiles(null, path, "log_'yyMMdd'.txt");
        files.sort(null);
        assertEquals(Arrays.asList(path + "/log_240101.txt", path + "/log_240102.txt.gz"), files);

        String name = FileSearchUtil.getInstance().prepareFilenamePattern(null, "log_'yyMMdd'.txt",
            new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-03"));
        assertEquals("log_240103.txt", name);
    }

    /**
     * A closed date part followed by a single unmatched quote ends; the quote takes the default date format.
     *
     * @throws Exception on error
     */
    @Test(timeout = 5000)
    public void unmatchedQuoteAfterDatePartEnds() throws Exception
    {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-03");
        assertEquals("log_240103_" + new SimpleDateFormat().format(date),
            FileSearchUtil.getInstance().prepareFilenamePattern(null, "log_'yyMMdd'_'.txt", date));
    }
}
