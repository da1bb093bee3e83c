package torvatra.model.impl;

import java.io.Serializable;
import java.util.Date;

import torvatra.model.IModelFilter;
import torvatra.util.RegularExpressionHolder;

/**
 * Implements a model filter configuration.
 */
public class ModelFilterImpl implements IModelFilter, Serializable {
    private static final long serialVersionUID = -7238841672105744533L;
    
    /** The start date filter configuration */
    private Date fromDate = null;
    
    /** The end date filter configuration */
    private Date toDate = null;

    /** The include filter configuration */
    private RegularExpressionHolder includePattern;
    
    /** The ignore filter configuration */
    private RegularExpressionHolder ignorePattern;

    /**
     * Constructor.
     */
    public ModelFilterImpl() {
        // The include pattern defaults to ".*", so every name is selected until a pattern is set.
        // A null ignore pattern means nothing is ignored.
        this.includePattern = new RegularExpressionHolder(".*");
        this.ignorePattern = null;
    }
    
    /**
     * Set the lowest date of the selection range (including). <br>
     * The lowest possible value is "null"(= select all from beginning)
     * 
     * @param date the lowest date of the selection range
     */
    @Override
    public void setFromDate(final Date date) {
        this.fromDate = date;
    }

    /**
     * Set the highest date of the selection range (including). <br>
     * The highest possible value is "null"(= select all to end)
     * 
     * @param date the highest date of the selection range
     */
    @Override
    public void setToDate(final Date date) {
        this.toDate = date;
    }

    /**
     * Set the ignore pattern. All matching names are ignored.
     * 
     * @param pattern the new ignore pattern
     */
    @Override
    public void setIgnorePattern(final String pattern) {
        // A null or blank pattern clears the ignore filter instead of compiling an empty
        // expression.
        if((pattern == null) || (pattern.trim().length() == 0)) {
            this.ignorePattern = null;
        }
        else {
            String p = pattern;
            // A leading '*' gets a '.' in front, so "*.xml" is compiled as ".*.xml" and glob-like
            // input still works as a regular expression.
            if(p.startsWith("*")) {
                p = "." + p;
            }
            this.ignorePattern = new RegularExpressionHolder(p);
        }
    }

    /**
     * Set the include pattern. Only matching names are included.
     * 
     * @param pattern the new include pattern
     */
    @Override
    public void setIncludePattern(final String pattern) {
        // A blank pattern resets to match-all rather than null, so isSelected(String) can use
        // includePattern without a null check.
        if((pattern == null) || (pattern.trim().length() == 0)) {
            this.includePattern = new RegularExpressionHolder(".*");
        }
        else {
            String p = pattern;
            if(p.startsWith("*")) {
                p = "." + p;
            }
            this.includePattern = new RegularExpressionHolder(p);
        }
    }

    /**
     * Return true, if the given date is included in the range from fromDate (including) to toDate
     * (including). The operator "==" and "equals" are the same.
     * 
     * @param date the date to check
     * @return true, if the date selected by the filter
     */
    @Override
    public boolean isSelected(final Date date) {
        boolean result = true;
        // A null date is always selected. A null bound leaves that end open. Both bounds are
        // inclusive because before() and after() are strict.
        if(date != null) {
            // check start date
            if(fromDate != null) {
                if(date.before(fromDate)) {
                    result = false;
                }
            }
            // check end date
            if(toDate != null) {
                if(date.after(toDate)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Checks if the given name is selected or should be ignored.
     * 
     * @param filename the filename to check
     * @return true, if the filename is selected by the filter
     */
    @Override
    public boolean isSelected(final String filename) {
        // The ignore pattern wins. A name that matches both patterns is rejected.
        if((ignorePattern != null) && ignorePattern.match(filename)) {
            return false;
        }
        return includePattern.match(filename);
    }
    
    /**
     * Returns a description of this object.
     * @return the description of this
     */
    @Override
    public String toString() {
        return "ModelFilter: \n"
                + "    from          : " + fromDate + "\n"
                + "    to            : " + toDate + "\n"
                + "    includePattern: " + includePattern + "\n"
                + "    ignorePattern : " + ignorePattern + "\n";
    }
}
