package torvatra.util.excel;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import torvatra.logger.Logger;
import torvatra.resource.FileAccess;

/**
 * Creates and writes Excel (.xls) workbooks.
 */
public final class ExcelWorkbook
{
    private static final Logger LOG = Logger.getLogger(ExcelWorkbook.class);

    /**
     * Constructor, only static methods.
     */
    private ExcelWorkbook()
    {
    }

    /**
     * Creates a new workbook; the missing directories of the file are created.
     * @param fileName the file name
     * @param overwrite true to replace an existing file
     * @return the workbook, written into the file by {@link #close(WritableWorkbook)}
     * @throws IOException if the file exists and may not be overwritten, or could not be created
     */
    public static WritableWorkbook getWorkbook(String fileName, boolean overwrite) throws IOException
    {
        File file = new File(fileName);
        // The check runs before any directory is created, so a refused file leaves the file system
        // untouched.
        if (file.exists() && !overwrite)
        {
            throw new IOException("The file " + fileName + " already exists!");
        }
        FileAccess.getInstance().createFilePath(file);
        LOG.debug("Create workbook " + fileName + ".");
        // The sheets reach the file only when close(WritableWorkbook) writes them.
        return Workbook.createWorkbook(file);
    }

    /**
     * Writes the workbook into its file and closes it. Errors are logged.
     * @param workbook the workbook
     */
    public static void close(WritableWorkbook workbook)
    {
        if (workbook == null)
        {
            return;
        }
        try
        {
            // write() must come before close(). If write() throws, close() is skipped and only the
            // IOException is logged.
            workbook.write();
            workbook.close();
        }
        catch (IOException e)
        {
            LOG.warn("Could not write the workbook: " + e.getMessage(), e);
        }
        catch (WriteException e)
        {
            LOG.warn("Could not close the workbook: " + e.getMessage(), e);
        }
    }
}
