package torvatra.parser.language.text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of the {@link ITextParser#parseText(String)}.
 *
 *
 * @see ITextParser
 */
public class TextParserResult implements Serializable {

	/** The serial version UID */
	private static final long serialVersionUID = -247845643504543029L;

	/** Text item list. */
	private List<ITextItem> textItemList;

	/** Public default constructor. */
	public TextParserResult() {
		// The list starts empty. Items are kept in the order they are added.
		this.textItemList = new ArrayList<ITextItem>();
	}

	/**
	 * Adds a text item to the list.
	 * 
	 * @param item the item
	 */
	public void addTextItem(ITextItem item) {
		// Null and duplicate items are accepted as given.
		textItemList.add(item);
	}

	/**
	 * @return the list with all text items
	 */
	public List<ITextItem> getTextItems() {
		// The internal list itself is returned, so changes made by the caller alter this result.
		return textItemList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 1000003;
		int result = 0;

		if (textItemList != null) {
			// Since result starts at 0 this is just the list hash, so it agrees with equals, which
			// compares the lists element by element in order.
			result = prime * result + textItemList.hashCode();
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

		// The classes must be exactly the same, so a subclass instance is never equal.
		if (oth.getClass() != getClass()) {
			return false;
		}

		TextParserResult other = (TextParserResult) oth;

		if (!equalsObjectHelper(textItemList, other.textItemList)) {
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
		buffer.append("TextParserResult:" + nl);
		buffer.append(inAttr).append("textItemList").append(stAttr).append(
				textItemList).append(edAttr).append(nl);

		return buffer.toString();
	}

	/**
	 * Helper method to compare two objects.<br>
	 * Either both objects are null of they are equal using {@link Object#equals(Object)}.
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
