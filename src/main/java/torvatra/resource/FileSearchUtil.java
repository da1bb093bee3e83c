package torvatra.resource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.util.IPropertyExpander;
import torvatra.util.StringHelper;

/**
 * This class helps to search in a directory structure for files.
 * 
 * A date format between single quotes in a file name pattern means the substitution of the date, e.g.:
 * <ul>
 * <li>'yyMMdd' or
 * <li>'yyyy/MM/dd' if you need a hierarchical structure.
 * </ul>
 *
 */
public final class FileSearchUtil
{
    /** the logger */
    private final static Logger log = Logger.getLogger(FileSearchUtil.class); 
    
    /** singleton instance */
    private final static FileSearchUtil INSTANCE = new FileSearchUtil();
    
    /**
     * Hidden constructor.
     */
    private FileSearchUtil()
    {
        // avoid instantiation
    }
    
    /**
     * Returns the singleton instance.
     * 
     * @return the singleton instance
     */
    public static FileSearchUtil getInstance()
    {
        return INSTANCE;
    }    
    
    /**
     * This method searches for files with a given namePattern (namePattern is relative to the 
     * given searchPath).
     * 
     * @param propertyExpander the property expander
     * @param searchPath the search path
     * @param namePattern the name pattern. '*' can be used for wildcard filtering
     * @return the list of found files
     */
    public List<String> searchFiles(IPropertyExpander propertyExpander, String searchPath, String namePattern)
    {
        // Prepare path
        String inputPath = FileAccess.getInstance().simplifyPath(searchPath);
        if (inputPath == null)
        {
            // Without a simplified path, the current directory "." is searched.
            inputPath = new File(".").getName();
        }
        // Collapse doubled slashes and end with one slash, e.g. "data//in" becomes "data/in/", so
        // file names can be appended directly.
        inputPath = StringHelper.replace(inputPath, "//", "/") + "/";

        // Prepare pattern
        String searchPattern = getInstance().prepareSearchFilePattern(propertyExpander, namePattern);

        log.debug("Search pattern '" + searchPattern + "' in path '" + inputPath + "'.");
        log.increaseHierarchyLevel();

        List<String> result = new ArrayList<String>();

        if (searchPattern == null)
        {
            log.decreaseHierarchyLevel();
            return result;
        }

        log.debug("Search expression: [" + searchPattern + "]");
        List<File> files = FileAccess.getInstance().selectAllFiles(searchPattern, inputPath, true, false, null);

        // sort the result
        Collections.sort(files, new Comparator<File>()
        {
            // Orders by file size, smallest first. Equal sizes keep their order, since
            // Collections.sort is stable.
            public int compare(File o1, File o2)
            {
                if (o1.length() == o2.length())
                {
                    return 0;
                }
                if (o1.length() < o2.length())
                {
                    return -1;
                }
                return 1;
            }
        });

        if (files != null && !files.isEmpty())
        {
            // Add contained files
            for (File file : files)
            {
                file.length();
                String relativePath = new File(inputPath).toURI().relativize(file.toURI()).getPath();
                log.debug("Add file dependency " + inputPath + relativePath);
                // Each entry is the search path plus the file path relative to it, with backslashes
                // turned into slashes.
                result.add(inputPath + StringHelper.replace(relativePath, "\\", "/"));
            }
        }

        log.decreaseHierarchyLevel();

        return result;
    }

    /**
     * This method replaces the date formats between single quotes by the given date
     * (or the current date if no date is given).
     * 
     * @param propertyExpander the property expander
     * @param namePattern the name pattern
     * @param date the date to use for exchange
     * @return the processed string or null if the input string was null
     */
    public String prepareFilenamePattern(IPropertyExpander propertyExpander, String namePattern, Date date)
    {
        // if nothing to prepare return
        if (namePattern == null)
        {
            return null;
        }
        
        // Init date
        Date inputDate = date;
        if (inputDate == null)
        {
            // No date given: the current time is used.
            inputDate = new Date();
        }

        String fileNamePattern = namePattern;
        if (propertyExpander != null)
        {
            fileNamePattern = propertyExpander.expand(namePattern);
        }
        // Mapping applies after property expansion, so mapped names may come from expanded values.
        fileNamePattern = ResourceManager.getInstance().getMappedResourceName(fileNamePattern);

        String filenameHead = "";
        String filenameTrailer = "";
        int start = fileNamePattern.indexOf('\'');
        while (start >= 0)
        {
            filenameHead = fileNamePattern.substring(0, start);
            filenameTrailer = "";
            int end = fileNamePattern.indexOf('\'', start + 1);
            SimpleDateFormat datFormatter = new SimpleDateFormat();
            if (end >= 0)
            {
                // replace the value
                datFormatter = new SimpleDateFormat(fileNamePattern.substring(start + 1, end));
                filenameTrailer = fileNamePattern.substring(end + 1);
            }
            // Each quoted part is replaced by the formatted date, and the search restarts from the
            // beginning. For example, "log_'yyMMdd'.txt" becomes "log_" plus six digits plus
            // ".txt".
            fileNamePattern = filenameHead + datFormatter.format(inputDate) + filenameTrailer;

            // next value
            start = fileNamePattern.indexOf('\'');
        }

        return fileNamePattern;
    }

    /**
     * This method converts the given pattern into a regular expression. Date formats between
     * single quotes are replaced by digit placeholders.
     * 
     * @param inputPattern the pattern
     * @param propertyExpander the property expander
     * @return the regular expression
     */
    public String prepareSearchFilePattern(IPropertyExpander propertyExpander, String inputPattern)
    {
        log.debug("Search pattern '" + inputPattern + "'.");

        String searchPattern = "";
        if (inputPattern != null)
        {
            searchPattern = inputPattern;

            if (propertyExpander != null)
            {
                searchPattern = propertyExpander.expand(inputPattern);
            }
        }

        // Null input is treated as empty, which yields "^.*$" and matches any path.
        int start = searchPattern.indexOf('\'');
        while (start >= 0)
        {
            String searchPatternHead = searchPattern.substring(0, start);
            String searchPatternDate = "";
            String searchPatternAppendix = "";

            int end = searchPattern.indexOf('\'', start + 1);
            if (end >= 0)
            {
                // replace the value
                searchPatternDate = searchPattern.substring(start + 1, end);
                searchPatternAppendix = searchPattern.substring(end + 1);

                // fix date pattern
                searchPatternDate = StringHelper.replace(searchPatternDate, "*", "\\*");
                String result = "";
                for (int j = 0; j < searchPatternDate.length(); j++)
                {
                    // Each date pattern letter becomes exactly one digit, so "'yyMMdd'" turns into
                    // six "[0-9]". Only numeric fields of the written width match, and other
                    // characters such as "/" or "-" stay.
                    if ("uyYMdQqwWFhHmsS".indexOf(searchPatternDate.charAt(j)) >= 0)
                    {
                        result += "[0-9]";
                    }
                    else
                    {
                        result += searchPatternDate.charAt(j);
                    }
                }
                searchPatternDate = result;
            }
            searchPattern = searchPatternHead + searchPatternDate + searchPatternAppendix;

            // search the next value to replace
            start = searchPattern.indexOf('\'');
        }

        // prepare expression for regexp
        searchPattern = StringHelper.replace(searchPattern, ".", "\\.");
        // Dots are escaped before stars are expanded. The other order would escape the dot of each
        // ".*".
        searchPattern = StringHelper.replace(searchPattern, "*", ".*");
        if (searchPattern.length() > 0)
        {
            searchPattern = "/" + searchPattern + "(\\.gz)?";
        }
        searchPattern = "^.*" + searchPattern + "$";

        return searchPattern;
    }
}
