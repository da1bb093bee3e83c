package torvatra.parser.weblog;

/**
 * Processes the records of a web log file.
 * 
 */
public interface WebLogProcessor
{
	/**
	 * Called before the first record of a file.
	 * 
	 * @param filename the name of the web log file.
	 */
	public void startProcessing(String filename);

	/**
	 * Processes one record.
	 * 
	 * @param filename the name of the web log file.
	 * @param lineNumber the line number of the record.
	 * @param weblogData the record.
	 */
	public void process(String filename, long lineNumber, WebLogData weblogData);

	/**
	 * Called after the last record of a file.
	 * 
	 * @param filename the name of the web log file.
	 */
	public void endProcessing(String filename);
}
