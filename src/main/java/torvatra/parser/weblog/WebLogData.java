package torvatra.parser.weblog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One record of a web access log. The browser and the operating system are taken from the user
 * agent. A record can also stand for a visitor: the first record of a run of records by the same
 * user collects the later ones through {@link #addPage(WebLogData)}.
 * 
 */
public class WebLogData implements Serializable
{
	private static final long serialVersionUID = 6135628034672019468L;

	/** The known browsers: a user agent part and the browser name; the first match wins. */
	private static final String[][] BROWSERS = {{"Edg/", "Edge"}, {"OPR/", "Opera"}, {"Opera", "Opera"},
		{"Chrome/", "Chrome"}, {"Firefox/", "Firefox"}, {"MSIE", "Internet Explorer"}, {"Trident/", "Internet Explorer"},
		{"Safari/", "Safari"}};

	/** The known operating systems: a user agent part and the system name; the first match wins. */
	private static final String[][] OPERATING_SYSTEMS = {{"Windows", "Windows"}, {"Android", "Android"},
		{"iPhone", "iOS"}, {"iPad", "iOS"}, {"Mac OS X", "Mac OS X"}, {"Linux", "Linux"}};

	private String remoteHost = null;
	private String remoteUser = null;
	private Date timestamp = null;
	private String rawRequest = null;
	private String rawFromLink = null;
	private String rawReferer = null;
	/**
	 * -1 is the marker for a record without status.
	 */
	private int status = -1;
	private long bytes = 0L;
	/** The response time in nanoseconds. */
	private long responseTime = 0L;
	private String userAgent = null;
	private String browserInformation = null;
	private String operatingSystemInformation = null;
	/**
	 * The list starts empty and is only filled through addPage.
	 */
	private List<WebLogData> pages = new ArrayList<WebLogData>();

	/** The parsed URLs; they are parsed again after deserialization. */
	private transient WebLogURL request = null;
	private transient WebLogURL fromLink = null;
	private transient WebLogURL referer = null;

	/**
	 * Creates a record.
	 * 
	 * @param remoteHost the client host or address.
	 * @param remoteUser the authenticated user, may be null.
	 * @param timestamp the time of the request.
	 * @param request the requested URL.
	 * @param fromLink the link that was followed to make the request; null marks a record that statistics skip.
	 * @param referer the value of the log's referer field ("-" if the log has none).
	 * @param status the HTTP status; -1 marks a record without status.
	 * @param bytes the number of bytes sent.
	 * @param responseTime the response time in nanoseconds.
	 * @param userAgent the user agent, may be null.
	 */
	public WebLogData(String remoteHost, String remoteUser, Date timestamp, String request, String fromLink,
	                  String referer, int status, long bytes, long responseTime, String userAgent)
	{
		this.remoteHost = remoteHost;
		this.remoteUser = remoteUser;
		this.timestamp = timestamp;
		this.rawRequest = request;
		this.rawFromLink = fromLink;
		this.rawReferer = referer;
		this.status = status;
		this.bytes = bytes;
		this.responseTime = responseTime;
		this.userAgent = userAgent;
		// Order matters: Edge and Opera user agents also contain "Chrome/", and Chrome ones
		// contain "Safari/". The more specific entries must therefore stay ahead.
		this.browserInformation = find(BROWSERS, userAgent);
		// Order matters here too: Android agents also contain "Linux", and iPhone and iPad agents
		// contain "Mac OS X".
		this.operatingSystemInformation = find(OPERATING_SYSTEMS, userAgent);
	}

	/**
	 * Returns the name of the first entry whose part occurs in the user agent.
	 * 
	 * @param table the parts and names.
	 * @param agent the user agent.
	 * @return the name, or null if the agent is null or nothing matches.
	 */
	private static String find(String[][] table, String agent)
	{
		if (agent == null)
		{
			return null;
		}
		for (String[] entry : table)
		{
			if (agent.contains(entry[0]))
			{
				return entry[1];
			}
		}
		return null;
	}

	/**
	 * Parses a URL.
	 * 
	 * @param raw the raw URL.
	 * @return the parsed URL, null if raw is null.
	 */
	private static WebLogURL parse(String raw)
	{
		return (raw == null) ? null : new WebLogURL(raw);
	}

	/**
	 * Returns the time of the request. 
	 * @return see above.
	 */
	public Date getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Returns the requested URL. 
	 * @return see above, null if none was given.
	 */
	public WebLogURL getRequest()
	{
		// The URL is parsed on first use and cached. After deserialization the transient field is
		// null and is rebuilt here from the raw text.
		if ((request == null) && (rawRequest != null))
		{
			request = parse(rawRequest);
		}
		return request;
	}

	/**
	 * Returns the link that was followed to make the request. 
	 * @return see above, null if none was given.
	 */
	public WebLogURL getFromLink()
	{
		if ((fromLink == null) && (rawFromLink != null))
		{
			fromLink = parse(rawFromLink);
		}
		return fromLink;
	}

	/**
	 * Returns the referer. 
	 * @return see above, null if none was given.
	 */
	public WebLogURL getReferer()
	{
		if ((referer == null) && (rawReferer != null))
		{
			referer = parse(rawReferer);
		}
		return referer;
	}

	/**
	 * Returns the HTTP status. 
	 * @return see above, -1 if the record has none.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Returns the number of bytes sent. 
	 * @return see above.
	 */
	public long getBytes()
	{
		return bytes;
	}

	/**
	 * Returns the response time in nanoseconds. 
	 * @return see above.
	 */
	public long getResponseTime()
	{
		return responseTime;
	}

	/**
	 * Returns the browser named by the user agent (e.g. Firefox). 
	 * @return see above, null if it is unknown.
	 */
	public String getBrowserInformation()
	{
		return browserInformation;
	}

	/**
	 * Returns the operating system named by the user agent (e.g. Linux). 
	 * @return see above, null if it is unknown.
	 */
	public String getOperatingSystemInformation()
	{
		return operatingSystemInformation;
	}

	/**
	 * Checks whether the other record comes from the same user: the same host, user and user agent.
	 * 
	 * @param other the other record.
	 * @return true if both records come from the same user.
	 */
	public boolean isSameUser(WebLogData other)
	{
		if (other == null)
		{
			return false;
		}
		// Null matches null. Two records from the same host with no user and no user agent count
		// as the same user.
		return same(remoteHost, other.remoteHost) && same(remoteUser, other.remoteUser) && same(userAgent, other.userAgent);
	}

	/**
	 * Compares two texts, null safe.
	 * 
	 * @param s1 the first text.
	 * @param s2 the second text.
	 * @return true if both are null or equal.
	 */
	private static boolean same(String s1, String s2)
	{
		return (s1 == null) ? (s2 == null) : s1.equals(s2);
	}

	/**
	 * Adds a later record of the same user to this record.
	 * 
	 * @param page the later record.
	 */
	public void addPage(WebLogData page)
	{
		// Nothing here checks for null or for the same user; the caller decides what belongs
		// together.
		pages.add(page);
	}

	/**
	 * Returns the later records of the same user that were added to this record.
	 * 
	 * @return see above.
	 */
	public List<WebLogData> getPages()
	{
		// This is the live list, so changes by the caller change this record.
		return pages;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The raw texts are used so that printing does not trigger URL parsing.
		return remoteHost + " " + remoteUser + " [" + timestamp + "] " + rawRequest + " " + status + " " + bytes
			+ " (" + rawFromLink + ", " + rawReferer + ", " + userAgent + ")";
	}
}
