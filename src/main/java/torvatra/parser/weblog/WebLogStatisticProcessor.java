package torvatra.parser.weblog;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import torvatra.util.RegularExpressionHolder;
import torvatra.util.statistic.StatisticData;

/**
 * Calculate statistics about web users.
 * 
 */
public class WebLogStatisticProcessor implements WebLogProcessor
{
    private RegularExpressionHolder holder = null;
    
    private StatisticData<String, String> visitorStatisticData = new StatisticData<String, String>();
    private StatisticData<String, String> pageStatisticData = new StatisticData<String, String>();
    private StatisticData<String, String> fromLinkStatisticData = new StatisticData<String, String>();
    private StatisticData<String, String> browserData = new StatisticData<String, String>();
    private StatisticData<String, String> operatingSystemData = new StatisticData<String, String>();
    private List<WebLogData> visitors = new LinkedList<WebLogData>();
    
    private WebLogData info = null;
    
    /**
     * Creates a new statistic.
     * 
     * @param rules the regex rules to exclude request and/or request from data.
     * 
     * @throws PatternSyntaxException if the regex is not valid.
     */
    public WebLogStatisticProcessor(String rules) throws PatternSyntaxException
    {
        // Rules are compiled once here, so an invalid pattern fails at construction and not during
        // processing.
        holder = new RegularExpressionHolder(rules, 32);
        info = null;
    }
    
    /** {@inheritDoc}*/
    public void startProcessing(String filename)
    {
        // nothing to do
    }

    /** {@inheritDoc}*/
    public void endProcessing(String filename)
    {
        // nothing to do
    }
    
    /** {@inheritDoc}*/
    @SuppressWarnings("unchecked")
    public void process(String filename, long lineNumber, WebLogData weblogData)
    {
        // A record is excluded if it has no from-link (as in WebLogStatistic) or if its referer or its
        // from-link raw request matches a rule. Excluded records count in no statistic.
        if ((weblogData.getFromLink() == null)
            || ((weblogData.getReferer() != null) && holder.match(weblogData.getReferer().getRawRequest()))
            || holder.match(weblogData.getFromLink().getRawRequest()))
        {
            return;
        }
        
        // Visitors are built from runs of consecutive records by the same user. If the same user
        // appears again after another user, that starts a new visitor entry.
        if (info == null)
        {
            info = weblogData;
        }
        else if (info.isSameUser(weblogData))
        {
            // The first record of a run accumulates the later pages, so that WebLogData instance
            // is modified and also acts as the visitor.
            info.addPage(weblogData);
        }
        else
        {
            // A user change closes the previous run. The current run stays pending in info until
            // the next change or getVisitors.
            visitors.add(info);
            info = weblogData;
        }
        
        // Counters are updated for every non-excluded record, independently of visitor grouping.
        visitorStatisticData.add(weblogData.getRequest().getRequestPathAndRequestAction());
        fromLinkStatisticData.add(weblogData.getFromLink().getRequestPathAndRequestAction());
        // The referer, browser and operating system information are optional and skipped when absent.
        if (weblogData.getReferer() != null)
        {
            pageStatisticData.add(weblogData.getReferer().getRequestPathAndRequestAction());
        }
        if (weblogData.getBrowserInformation() != null)
        {
            browserData.add(weblogData.getBrowserInformation());
        }
        if (weblogData.getOperatingSystemInformation() != null)
        {
            operatingSystemData.add(weblogData.getOperatingSystemInformation());
        }
    }

    /**
     * Returns a list with the detected visitors.
     * This method should be called, after a file has been processed completly, otherwise the visitors list may not contain the last usr.
     * 
     * @return see above.
     */
    public List getVisitors()
    {
        // Flushes the pending run so the last visitor is included. Calling this again before new
        // data adds nothing twice. Later data continues into the same list that was returned.
        if (info != null)
        {
            visitors.add(info);
            info = null;
        }
        return visitors;
    }
    
    /**
     * Returns statistic information about the requests of the visitors.
     * 
     * @return see above.
     */
    public StatisticData getVisitorStatisticData()
    {
        return visitorStatisticData;
    }

    /**
     * Returns statistic information about the pages (referer).
     * 
     * @return see above.
     */
    public StatisticData getPageStatisticData()
    {
        return pageStatisticData;
    }

    /**
     * Returns statistic information about frequently visited links.
     * 
     * @return see above.
     */
    public StatisticData getFromLinkStatisticData()
    {
        return fromLinkStatisticData;
    }

    /**
     * Returns statistic data about the browsers of all visitors.
     * 
     * @return see above.
     */
    public StatisticData getBrowserStatisticData()
    {
        return browserData;
    }
    
    /**
     * Returns statistic data about the operating systems of all visitors.
     * 
     * @return see above.
     */
    public StatisticData getOperatingSystemStatisticData()
    {
        return operatingSystemData;
    }
}
