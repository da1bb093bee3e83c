package torvatra.cache.strategy.impl.map.dto;

import java.io.Serializable;
import java.util.Date;

import torvatra.util.DateHelper;

/**
 * This is the holder object of a cache key. It holds the key element with its index position in the cache queue, a referenced and a modified flag.
 */
public class NURKeyHolder<K> implements Serializable
{
	/** UID */
	private static final long serialVersionUID = 3978141045613801520L;

	/** Version number of this class */
	public static final String VERSION = "$Revision: 1.2 $";

	/** the index position in cache queue */
	private int position;

	/** the content key */
	private K key;

	/** The last used time stamp of this key */
	private Date timeStamp;

	/** flag indicating that this object was modified */
	private boolean modified;

	/** flag indicating that this object was referenced */
	private boolean referenced;

	/**
	 * The Constructor
	 * 
	 * @param position the index position
	 * @param key the key value
	 */
	public NURKeyHolder(int position, K key)
	{
		super();
		this.key = key;
		this.position = position;
		// A new holder starts as both referenced and modified.
		this.referenced = true;
		this.modified = true;
		updateTimeStamp();
	}

	/**
	 * Return the key element.
	 * 
	 * @return the value of the key
	 */
	public K getKey()
	{
		return key;
	}

	/**
	 * Return's the application timestamp from this object.
	 * 
	 * @return the timestamp
	 */
	public Date getTimestamp()
	{
		return timeStamp;
	}

	/**
	 * Return the index position.
	 * 
	 * @return the index position
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * If the marker for the key is set to referenced.
	 * 
	 * @return true if the marker for th key is set to referenced, otherwise false.
	 */
	public boolean isReferenced()
	{
		return referenced;
	}

	/**
	 * If the marker for the key is set to modified.
	 * 
	 * @return true if the marker for th key is set to modified, otherwise false.
	 */
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Set the reference flag for this key.
	 * 
	 * @param ref true if the key is a referenced one.
	 */
	public void referenced(boolean ref)
	{
		// Any flag change, setting or clearing, refreshes the time stamp, so it records the last
		// flag update rather than the last access.
		updateTimeStamp();
		this.referenced = ref;
	}

	/**
	 * Set the modified flag for this key.
	 * 
	 * @param m true if the key is a modified one.
	 */
	public void modified(boolean m)
	{
		updateTimeStamp();
		this.modified = m;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Without a key the default Object text is used.
		if (key == null)
		{
			return super.toString();
		}

		// Ends with a newline so a list of holders prints one per line.
		return "key: '" + key + "': positoin=" + position + " referenced=" + referenced + " modified=" + modified + " timeStamp=" + DateHelper.getInstance().toDateString(timeStamp) + "\n";
	}

	// ******************** PRIVATE METHODS *******************************************

	/**
	 * Update the timestamp
	 */
	private void updateTimeStamp()
	{
		timeStamp = new Date();
	}

}
