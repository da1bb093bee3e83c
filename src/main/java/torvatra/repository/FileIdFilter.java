package torvatra.repository;

import java.util.Date;

import torvatra.util.RegularExpressionHolder;

/**
 * Filter to select a subset of a list of file ids.
 */
public class FileIdFilter implements Cloneable
{
    /**
     * A null include pattern selects everything that is not ignored.
     */
    private RegularExpressionHolder includePattern;
    /**
     * A null ignore pattern ignores nothing.
     */
    private RegularExpressionHolder ignorePattern;
    private Date fromDate;
    private Date toDate;
    private boolean selectFiles;
    private boolean selectDirectories;

	/**
	 * This is only stored and returned here; isSelected does not look at it.
	 */
	private Long maxSize;
    
    /**
     * Constructor with default pattern and dates
     */
    public FileIdFilter()
    {
        // By default everything matches, files are selected, directories are not, and there is no
        // date or size limit.
        this(".*", null, null, null, true, false, null);
    }
    
    /**
     * Constructor with default dates. Note: here is no syntax check for the patterns.
     * @param includePattern the include pattern
     * @param ignorePattern the ignore pattern
     */
    public FileIdFilter(String includePattern, String ignorePattern)
    {
        this(includePattern, ignorePattern, null, null, true, false, null);
    }
    
    /**
     * Constructor with all values
     * @param includePattern the include pattern
     * @param ignorePattern the ignore pattern
     * @param selectFiles  flag to select or exclude files
     * @param selectDirectories  flag to select or exclude directories
     * @param maxSize the maximum file size (files greater than this size are excluded) or <i>null</i> for no restriction
     */
    public FileIdFilter(String includePattern, String ignorePattern, boolean selectFiles, boolean selectDirectories, Long maxSize)
    {
        this(includePattern, ignorePattern, null, null, selectFiles, selectDirectories, maxSize);
    }
    
    /**
     * Constructor with all values
     * @param includePattern the include pattern
     * @param ignorePattern the ignore pattern
     * @param from the from date (start)
     * @param to   the to date (end)
     * @param selectFiles  flag to select or exclude files
     * @param selectDirectories  flag to select or exclude directories
     * @param maxSize the maximum file size (files greater than this size are excluded) or <i>null</i> for no restriction
     */
    public FileIdFilter(String includePattern, String ignorePattern, Date from, Date to, boolean selectFiles, boolean selectDirectories, Long maxSize)
    {
        this.fromDate = from;
        this.toDate = to;
        this.selectFiles = selectFiles;
        this.selectDirectories = selectDirectories;
        // This default is replaced right away by setIncludePattern. A null include argument ends
        // as null, which selects all.
        this.includePattern = new RegularExpressionHolder(".*");
        this.ignorePattern = null;
        this.maxSize = maxSize;
        setIncludePattern(includePattern);
        setIgnorePattern(ignorePattern);
    }

    /**
     * Set the flag for the selection of files.
     * @param selectFiles the flag to set
     */
	public void setSelectFiles(boolean selectFiles)
    {
        this.selectFiles = selectFiles;
    }
    
    /**
     * Set the flag for the selection of directories.
     * @param selectDirectories the flag to set
     */
	public void setSelectDirectories(boolean selectDirectories)
    {
        this.selectDirectories = selectDirectories;
    }

    /**
     * Set the from date (start)
     * @param date the from date to set
     */
    public void setFromDate(Date date)
    {
        this.fromDate = date;
    }
    
    /**
     * Set the to date (end)
     * @param date the to date to set
     */
    public void setToDate(Date date)
    {
        this.toDate = date;
    }
    
    /**
     * Set the ignore pattern
     * @param pattern the ignore pattern to set
     */
    public void setIgnorePattern(String pattern)
    {
        if(pattern == null)
        {
            this.ignorePattern = null;
        }
        else
        {
            String p = pattern;
            // A leading glob "*" becomes ".*", so "*.java" turns into ".*.java" and the dot stays
            // a regex wildcard. Only the first character is rewritten, so "a*.txt" stays
            // unchanged.
            if(p.startsWith("*"))
            {
                p = "."+p;
            }
            this.ignorePattern = new RegularExpressionHolder(p);
        }
    }
    
    /**
     * Set the include pattern
     * @param pattern the include pattern to set
     */
    public void setIncludePattern(String pattern)
    {
        if(pattern == null)
        {
            this.includePattern = null;
        }
        else
        {
            String p = pattern;
            // This uses the same leading "*" rewrite as the ignore pattern.
            if(p.startsWith("*"))
            {
                p = "."+p;
            }
            this.includePattern = new RegularExpressionHolder(p);
        }
    }

    /**
     * Select the files.
     * @return boolean - flag for select files.
     */
	public boolean selectFiles()
    {
        return this.selectFiles;
    }
    
    /**
     * Select the directories.
     * @return boolean - flag for select directories.
     */
	public boolean selectDirectories()
    {
        return this.selectDirectories;
    }

    
    /**
     * Check if the date matches the date filter values
     * @param date the date to check
     * @return boolean - true means the date field matches the date filter requirements
     */
    public boolean isSelected(Date date)
    {
        boolean result = true;
        // A null date is always selected. Both bounds are inclusive, because only dates strictly
        // before the from date or strictly after the to date are rejected.
        if(date != null)
        {
            if(fromDate != null && date.before(fromDate))
            {
                result = false;
            }
            if(toDate != null && date.after(toDate))
            {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Check if the filename matches the filename filter requirements
     * @param filename the filename to check
     * @return boolean - true means the filename matches the filename filter requirements
     */
    public boolean isSelected(String filename)
    {
        // The ignore pattern is checked first, so it wins over a matching include pattern.
        if(ignorePattern != null && ignorePattern.match(filename))
        {
            return false;
        }
        if(includePattern == null)
        {
            return true;
        }
        return includePattern.match(filename);
    }


    /**
     * Get the maximum selectable file size (files with a greater size are excluded)
     * @return Long or <i>null</i> (for no size filter)
     */
    public Long getMaxSize()
    {
    	return maxSize;
    }

    /**
     * Set the maximum selectable file size (files with a greater size are excluded)
     * @param maxSize the size (or <i>null</i> to disable the size filter)
     */
    public void setMaxSize(Long maxSize)
    {
	    this.maxSize = maxSize;
    }
    
    @Override
    public String toString()
    {
        return "FileIdFilter: " 
        + "\n    from          : "+fromDate
        + "\n    to            : "+toDate
        + "\n    includePattern: "+includePattern
        + "\n    ignorePattern : "+ignorePattern
        + "\n    selectFiles : "+selectFiles
        + "\n    selectDirectories : "+selectDirectories
        + "\n";
    }
    
    @Override
    public FileIdFilter clone()
    {
        // This starts from a default filter and then overwrites every field. The patterns get
        // their own copies, while the dates are shared with the original.
        FileIdFilter filter = new FileIdFilter();
        filter.includePattern = includePattern != null ? includePattern.clone() : null;
        filter.ignorePattern = ignorePattern != null ? ignorePattern.clone() : null;
        filter.fromDate = fromDate;
        filter.toDate = toDate;
        filter.selectFiles = selectFiles;
        filter.selectDirectories = selectDirectories;
        filter.maxSize = maxSize;
        return filter;
    }
}
