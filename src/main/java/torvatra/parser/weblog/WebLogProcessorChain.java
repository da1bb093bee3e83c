/*
 * Passes each processing callback on to a list of sub-processors, in the order they were added and
 * with the same arguments. The chain implements the same interface, so it can stand wherever a
 * single processor is expected. Sub-processors are added one at a time with addProcessor and
 * removed all together with clear.
 */
package torvatra.parser.weblog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class to chain multiple {@link WebLogProcessor}.
 * 
 */
public class WebLogProcessorChain implements WebLogProcessor
{
	private List<WebLogProcessor> processorChain = new ArrayList<WebLogProcessor>();

	/** {@inheritDoc}*/
	public void startProcessing(String filename)
	{
		// With no sub-processors every callback returns at once. Otherwise each one is called in
		// turn, and if one throws, the rest are not called for that event.
		if ( (processorChain == null) || (processorChain.size() == 0) )
		{
			return;
		}
		
		for (Iterator<WebLogProcessor> it = processorChain.iterator(); it.hasNext();)
		{
			WebLogProcessor processor = it.next(); 
			processor.startProcessing(filename);
		} 
	}

	/** {@inheritDoc}*/
	public void endProcessing(String filename)
	{
		if ( (processorChain == null) || (processorChain.size() == 0) )
		{
			return;
		}
		
		for (Iterator<WebLogProcessor> it = processorChain.iterator(); it.hasNext();)
		{
			WebLogProcessor processor = it.next(); 
			processor.endProcessing(filename);
		} 
	}

	/** {@inheritDoc}*/
	public void process(String filename, long lineNumber, WebLogData weblogData)
	{
		if ( (processorChain == null) || (processorChain.size() == 0) )
		{
			return;
		}
		
		for (Iterator<WebLogProcessor> it = processorChain.iterator(); it.hasNext();)
		{
			WebLogProcessor processor = it.next(); 
			processor.process(filename, lineNumber, weblogData);
		} 
	}

	/**
	 * Adds the given sub-processor to the chain.
	 * 
	 * @param processor the sub-processor.
	 */
	public void addProcessor(WebLogProcessor processor)
	{
		processorChain.add(processor);
	}
	
	/**
	 * Removes all sub-processors.
	 */
	public void clear()
	{
		processorChain.clear();
	}
}
