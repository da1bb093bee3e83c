package torvatra.model.database.impl.transformation.plugin;

import java.util.List;

import torvatra.model.IModelInformation;
import torvatra.model.transformation.plugin.AbstractTransformationPlugin;
import torvatra.model.util.ModelInformationHelper;
import torvatra.util.StringHelper;

/**
 * The base of the transformation plug-ins which take database models as input.
 */
public abstract class AbstractDatabaseTransformationPlugin extends AbstractTransformationPlugin
{
	/**
	 * Default constructor.
	 */
	protected AbstractDatabaseTransformationPlugin()
	{
		super();
	}

	/**
	 * Returns the model information as plain text lines.
	 * 
	 * @param info the model information
	 * @return the text or an empty text
	 */
	protected String getModelInformationAsText(IModelInformation info)
	{
		if (info == null)
		{
			return "";
		}
		String text = ModelInformationHelper.getInstance().formatModelInformationAsPlainText(info);
		// A null from the helper becomes an empty text, so callers only have to test the length.
		return text == null ? "" : text;
	}

	/**
	 * Returns the model information as a block comment, e.g. for the head of an SQL script:
	 * <pre>
	 * /*
	 *  * line 1
	 *  *&#47;
	 * </pre>
	 * 
	 * @param info the model information
	 * @return the comment or an empty text
	 */
	protected String getModelInformationAsComment(IModelInformation info)
	{
		String text = getModelInformationAsText(info);
		// Without model information no comment is produced at all, not an empty comment block.
		if (text.length() == 0)
		{
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append("/*\n");
		List<String> lines = StringHelper.splitAsList(text, "\n");
		if (lines != null)
		{
			for (String line : lines)
			{
				// Each line gets the " * " prefix, so the text sits inside the block comment
				// opened above.
				buffer.append(" * ").append(line).append("\n");
			}
		}
		buffer.append(" */\n");
		return buffer.toString();
	}
}
