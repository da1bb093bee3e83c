package torvatra.model.transformation.plugin;

import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.resource.Configuration;

/**
 * The configuration of a transformation plug-in: its own properties (the <code>model.NAME.*</code>
 * settings), the formatter settings and the paths and author of the run.
 * 
 */
public class PluginConfiguration extends Configuration implements Cloneable
{
	/** define serial version uid */
	private static final long	serialVersionUID	= -3570930574301398127L;

	/** The formatter key of the indention. */
	public static final String INDENT = "formatter.indent";

	/** The formatter key of the line separator. */
	public static final String NEWLINE = "formatter.newline";

	/** The formatter key of the javadoc version. */
	public static final String JAVADOC_VERSION = "formatter.javadocVersion";

	/** The log information. */
	private LogInformation logInfo;

	/** The name of the plug-in. */
	private String name;

	/** The base path of the input models. */
	private String baseInputModelPath;

	/** The output path. */
	private String outputModelPath;

	/** The author. */
	private String author;

	/** The formatter configuration. */
	private Configuration formatterConfiguration;

	/**
	 * Creates a plug-in configuration.
	 * 
	 * @param logInfo the log information
	 * @param name the name of the plug-in
	 * @param baseInputModelPath the base path of the input models
	 * @param outputModelPath the output path
	 * @param author the author
	 * @param pluginConfiguration the properties of the plug-in
	 * @param formatterConfiguration the formatter settings
	 */
	public PluginConfiguration(LogInformation logInfo, String name, String baseInputModelPath, String outputModelPath, String author, Configuration pluginConfiguration, Configuration formatterConfiguration)
	{
		super(pluginConfiguration == null ? null : pluginConfiguration.getProperties());
		this.logInfo = logInfo;
		this.name = name;
		this.baseInputModelPath = baseInputModelPath;
		this.outputModelPath = outputModelPath;
		this.author = author;
		// A null formatter configuration becomes an empty one, so the getters below fall back to
		// their defaults instead of failing on null.
		this.formatterConfiguration = formatterConfiguration == null ? new Configuration() : formatterConfiguration;
	}

	/**
	 * Returns the log information.
	 * 
	 * @return the log information
	 */
	public LogInformation getLogInformation()
	{
		return logInfo;
	}

	/**
	 * Returns the name of the plug-in.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the base path of the input models.
	 * 
	 * @return the base path
	 */
	public String getBaseInputModelPath()
	{
		return baseInputModelPath;
	}

	/**
	 * Returns the output path.
	 * 
	 * @return the output path
	 */
	public String getOutputModelPath()
	{
		return outputModelPath;
	}

	/**
	 * Returns the author.
	 * 
	 * @return the author
	 */
	public String getAuthor()
	{
		return author;
	}

	/**
	 * Returns the text of the <code>@version</code> tag of generated comments
	 * (formatter setting <code>javadocVersion</code>).
	 * 
	 * @return the version text
	 */
	public String getCommentVerison()
	{
		// Without the javadocVersion setting the tag text is "$Revision$".
		return formatterConfiguration.getProperty(JAVADOC_VERSION, "$Revision$");
	}

	/**
	 * Returns the code formatting of generated code (formatter settings <code>indent</code> and
	 * <code>newline</code>).
	 * 
	 * @return the code formatting
	 */
	public CodeFormatting getCodeFormatting()
	{
		// Defaults are four spaces of indention and "\n". Each call builds a new object from the
		// current settings.
		return new CodeFormatting(formatterConfiguration.getProperty(INDENT, "    "), formatterConfiguration.getProperty(NEWLINE, "\n"));
	}

	/**
	 * Clones the configuration; the clone has its own properties.
	 * 
	 * @return the cloned configuration
	 */
	@Override
	public PluginConfiguration clone()
	{
		// Null is passed for the plug-in properties, and a copy of this object's properties is
		// added below. The clone's properties are therefore its own, but the formatter
		// configuration and the log information are the same objects in both.
		PluginConfiguration c = new PluginConfiguration(logInfo, name, baseInputModelPath, outputModelPath, author, null, formatterConfiguration);
		c.addProperties((Properties) getProperties().clone());
		return c;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		// Author and formatter settings are not part of the text.
		return "PluginConfiguration [name=" + name + ", input=" + baseInputModelPath + ", output=" + outputModelPath + ", properties=" + super.toString() + "]";
	}

	/**
	 * The code formatting of generated code.
	 */
	public static class CodeFormatting
	{
		/** The indention of one level. */
		private final String indention;

		/** The line separator. */
		private final String newline;

		/**
		 * Creates a code formatting.
		 * 
		 * @param indention the indention of one level
		 * @param newline the line separator
		 */
		public CodeFormatting(String indention, String newline)
		{
			// Values are stored as given; null is not replaced here.
			this.indention = indention;
			this.newline = newline;
		}

		/**
		 * Returns the indention of one level.
		 * 
		 * @return the indention
		 */
		public String getIndention()
		{
			return indention;
		}

		/**
		 * Returns the line separator.
		 * 
		 * @return the line separator
		 */
		public String getNewline()
		{
			return newline;
		}
	}
}
