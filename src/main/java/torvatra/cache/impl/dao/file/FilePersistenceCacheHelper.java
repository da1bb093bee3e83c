package torvatra.cache.impl.dao.file;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.repository.FileId;
import torvatra.util.StringHelper;
import torvatra.util.formatter.HexFormatter;

/**
 * Helper class to checking validationcheck for file cache based storage.<br>
 *
 */
public class FilePersistenceCacheHelper
{
    /** @see Logger */
    private static final Logger log = Logger.getLogger(FilePersistenceCacheHelper.class);

    /**
     * @see #getInstance()
     */
    private static FilePersistenceCacheHelper instance = null;

    /** @see DateFormat */
    private DateFormat dateFileFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * The constructor (singleton).
     */
    private FilePersistenceCacheHelper()
    {
        super();
    }

    /**
     * Gets the object instance
     *
     * @return FilePersistenceCacheHelper the cache
     */
    public static FilePersistenceCacheHelper getInstance()
    {
        if (instance == null) {
            instance = new FilePersistenceCacheHelper();
        }
        return instance;
    }

    /**
     * Gets the file path based on identifier. The result is with leading '/'.
     *
     * @param identifier the identifier
     *
     * @return the file path
     */
    public String getFilePath(long identifier)
    {
        // Pairs of hex digits become directory levels, and the last pair (or a single trailing
        // digit) is left out. For example, "0a1b2c" gives "/0a/1b", "abcde" gives "/ab/cd", and a
        // two-digit string gives "".
        String name = HexFormatter.toHex(identifier).toLowerCase();
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < name.length(); i += 2) {
            if (i + 2 < name.length()) {
                path.append('/');
                path.append(name.substring(i, i + 2));
            }
        }
        return path.toString();
    }

    /**
     * Checks if a file is valid. The file must be within the validy range.
     *
     * @param fileId the file
     * @param identifier the identifier (optional), if null then ignored
     *
     * @return boolean true if valid
     */
    public boolean isValidFile(FileId fileId, Long identifier)
    {
        if (fileId == null) {
            return false;
        }
        // The identifier check compares against the filename only, so the path part of the FileId
        // plays no role.
        return isValidFile(fileId.getFullFilename(), identifier);
    }

    /**
     * Checks if a file is valid. The file must be within the validy range.
     *
     * @param filename the filename
     * @param identifier the identifier (optional), if null then ignored
     *
     * @return boolean true if valid
     */
    public boolean isValidFile(String filename, Long identifier)
    {
        if (filename == null) {
            return false;
        }

        // remove extension and path
        String name = filename;
        // This strips the directory part and then the last extension. Only the remaining base name
        // is split.
        int idx = name.lastIndexOf('/');
        if (idx >= 0 && name.length() > idx) {
            name = name.substring(idx + 1);
        }
        idx = name.lastIndexOf('.');
        if (idx >= 0) {
            name = name.substring(0, idx);
        }

        // The name must have at least three '-' separated parts: identifier, from-date and
        // to-date, with dates in yyyyMMddHHmmssSSS. Any further parts are ignored.
        List<String> filenamePartList = StringHelper.splitAsList(name, "-");
        if (filenamePartList == null || filenamePartList.size() <= 2 ||
                (identifier != null && filenamePartList.get(0).equals("" + identifier) == false))
        {
            return false;
        }

        try {
            // parseDate returns null for an unparsable part. The resulting exception from getTime
            // is caught below and yields false.
            Date fromDate = parseDate(filenamePartList.get(1));
            Date toDate = parseDate(filenamePartList.get(2));
            long now = Calendar.getInstance().getTime().getTime();
            // The range is half-open: valid from the from-date inclusive up to the to-date
            // exclusive.
            if (now < fromDate.getTime() || now >= toDate.getTime()) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            log.debug("Could not parse date from filename " + filename + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Helper to format a date as string.<br>
     *
     * @param date the date
     *
     * @return String the string representation
     */
    public String formatDate(Date date)
    {
        if (date == null) {
            // A null date formats as the empty string, not as a parse-able value.
            return "";
        }
        // SimpleDateFormat keeps mutable state. All callers share the singleton's formatter, so
        // every format and parse locks on it.
        synchronized (dateFileFormat) {
            return dateFileFormat.format(date);
        }
    }

    /**
     * Helper to parse a date.<br>
     *
     * @param dateInfo the dateInfo
     *
     * @return Date the date
     */
    public Date parseDate(String dateInfo)
    {
        if (dateInfo == null) {
            return null;
        }
        Date date = null;
        try {
            synchronized (dateFileFormat) {
                date = dateFileFormat.parse(dateInfo);
            }
        }
        catch (Exception e) {
            log.debug("Could not parse date " + dateInfo + ": " + e.getMessage());
        }
        // Null for null input and for any parse failure. Callers must handle null.
        return date;
    }
}
