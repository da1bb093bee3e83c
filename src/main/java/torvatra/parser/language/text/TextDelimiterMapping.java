package torvatra.parser.language.text;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import torvatra.parser.StopBytes;
import torvatra.util.ByteArray;
import torvatra.util.NaturalOrderMap;

/**
 * Holds a sorted list with the text delimiters mapping with the corresponding "to search" bytes
 * and the origin {@link ITextDelimiter}s.
 *
 *
 * @see ITextDelimiter
 */
public class TextDelimiterMapping implements Serializable {

	/** the serial version UID */
	private static final long serialVersionUID = 1094354837388336500L;

	/** The byte array to {@link ITextDelimiter} mapping. */
	private Map<ByteArray, ITextDelimiter> byteArrayToDelimiterMapping;
	
	/** The {@link ITextDelimiter} to byte array mapping. */
	private Map<ITextDelimiter, ByteArray> delimiterToByteArrayMapping;

	/** Internal map with all stop elements. */
	private StopBytes stopBytes = new StopBytes();

	/**
	 * Default constructor.
	 */
	public TextDelimiterMapping() {
		// Both maps are always filled together in addDelimiterMapping, giving lookups in both
		// directions.
		byteArrayToDelimiterMapping = new NaturalOrderMap<ByteArray, ITextDelimiter>();
		delimiterToByteArrayMapping= new NaturalOrderMap<ITextDelimiter, ByteArray>();
	}

	/**
	 * If there is a valid delimiter mapping for the given data.
	 * 
	 * @param data the data to be checked
	 * @return <code>null</code> if there is no such delimiter mapping.
	 */
	public ITextDelimiter containsDelimiter(ByteArray data) {
		if (data == null) {
			return null;
		}

		// No delimiter has been added yet, so nothing can match.
		if (stopBytes.isEmpty()) {
			return null;
		}

		// The bytes found by the stop bytes are looked up exactly, so only data registered as a
		// delimiter gives a non-null result.
		return getDelimiter(stopBytes.isPartOf(data));
	}

	/**
	 * The delimiter for the following data.
	 * 
	 * @param data the given data
	 * @return the delimiter which is mapped for the given data or <code>null</code> if there is nothing
	 */
	public ITextDelimiter getDelimiter(ByteArray data) {
		if (data == null) {
			return null;
		}

		if (byteArrayToDelimiterMapping.isEmpty()) {
			return null;
		}

		return byteArrayToDelimiterMapping.get(data);
	}

	/**
	 * Adds a new mapping.
	 * 
	 * @param byteDelimiter the delimiter byte
	 * @param delimiter the delimiter
	 */
	public void addDelimiterMapping(byte byteDelimiter, ITextDelimiter delimiter) {
		addDelimiterMapping(ByteArray.createByteArray(byteDelimiter, 1), delimiter);
	}

	/**
	 * Adds a new mapping.
	 * 
	 * @param delimiterData the delimiter string
	 * @param delimiter the delimiter
	 */

	public void addDelimiterMapping(String delimiterData, ITextDelimiter delimiter) {
		addDelimiterMapping(new ByteArray(delimiterData), delimiter);
	}

	/**
	 * Adds a new mapping.
	 * 
	 * @param delimiterData the delimiter data
	 * @param delimiter the delimiter
	 */

	public void addDelimiterMapping(ByteArray delimiterData, ITextDelimiter delimiter) {
		// Null arguments are ignored silently, so nothing half registered ends up in the maps.
		if (delimiter == null) {
			return;
		}

		if (delimiterData == null) {
			return;
		}

		// All three structures are updated together. Mapping a delimiter to new bytes replaces its
		// entry in the reverse map, but the old bytes stay mapped.
		stopBytes.addStopBytes(delimiterData);
		delimiterToByteArrayMapping.put(delimiter, delimiterData);
		byteArrayToDelimiterMapping.put(delimiterData, delimiter);
	}

	/**
	 * @return <code>true</code> if this list is empty; else <code>false</code>
	 */

	public boolean isEmpty() {
		// The byte map alone is checked, since both maps only ever grow together.
		return byteArrayToDelimiterMapping.isEmpty();
	}

	/**
	 * @return the set of delimiters. Note: use this set only for reading
	 *         purpose!
	 */

	public Set<ITextDelimiter> getTextDelimiters() {
		return delimiterToByteArrayMapping.keySet();
	}

	/**
	 * Returns the delimiter for the given text delimiter.
	 * 
	 * @param delimiter the adjacent text delimiter
	 * @return the adjacent delimiter; <code>null</code> if the mapping does not exists.
	 */

	public ByteArray getDelimiter(ITextDelimiter delimiter) {
		return delimiterToByteArrayMapping.get(delimiter);
	}

	/**
	 * @return all stop bytes.
	 */
	public StopBytes getStopBytes() {
		return stopBytes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// With map hashes h1 and h2 the result is 1000003 * h1 + h2, wrapping on int overflow.
		final int prime = 1000003;
		int result = 0;

		if (delimiterToByteArrayMapping != null) {
			result = prime * result + delimiterToByteArrayMapping.hashCode();
		}
		if (byteArrayToDelimiterMapping != null) {
			result = prime * result + byteArrayToDelimiterMapping.hashCode();
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object oth) {
		if (this == oth) {
			return true;
		}

		if (oth == null) {
			return false;
		}

		if (oth.getClass() != getClass()) {
			return false;
		}

		TextDelimiterMapping other = (TextDelimiterMapping) oth;

		// The stop bytes are left out of the comparison because they are only filled alongside the
		// maps, which matches hashCode.
		if (!equalsObjectHelper(delimiterToByteArrayMapping,
				other.delimiterToByteArrayMapping)) {
			return false;
		}
		if (!equalsObjectHelper(byteArrayToDelimiterMapping,
				other.byteArrayToDelimiterMapping)) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuffer stAttr = new StringBuffer("': '");
		StringBuffer edAttr = new StringBuffer("'");
		StringBuffer inAttr = new StringBuffer("  ");
		StringBuffer nl = new StringBuffer("\n");

		StringBuffer buffer = new StringBuffer();
		buffer.append("TextDelimiterList:" + nl);
		buffer.append(inAttr).append("delimiterToByteArrayMapping").append(
				stAttr).append(delimiterToByteArrayMapping).append(edAttr)
				.append(nl);
		buffer.append(inAttr).append("delimiterTextMapping").append(stAttr)
				.append(byteArrayToDelimiterMapping).append(edAttr).append(nl);

		return buffer.toString();
	}

	/**
	 * Helper to compare two objects.
	 * 
	 * @param o1 first object
	 * @param o2 second object
	 * @return true or false
	 */
	private boolean equalsObjectHelper(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		}

		if (o1 == null) {
			if (o2 != null) {
				return false;
			}
		} else if (!o1.equals(o2)) {
			return false;
		}

		return true;
	}
}
