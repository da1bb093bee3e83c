package torvatra.model.database.impl.dezign4database;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.parser.StringParser;
import torvatra.util.ByteArray;

/**
 * Parser for the meta data information.
 * 
 */
public class MetaDataParser
{
	/** Logger */
	private static final Logger log = Logger.getLogger(MetaDataParser.class);

	// constants
	private final static ByteArray METADATA_START = new ByteArray("@");
	private final static ByteArray METADATA_COLON = new ByteArray(":");
	private final static ByteArray METADATA_COMA = new ByteArray(",");

	// members
	private StringParser metaDataParser;
	// the last separator read by parseParameters; an '@' there already starts the next tag
	private ByteArray lastSeparator;
	private LogInformation logInfo;

	/**
	 * Default constructor.
	 * 
	 * @param logInfo log information
	 */
	public MetaDataParser(LogInformation logInfo)
	{
		this.logInfo = logInfo;
		metaDataParser = new StringParser();
		metaDataParser.setLogInformation(logInfo);
	}

	/**
	 * Parse the meta data string.
	 * 
	 * @param metaData meta data
	 * @return the meta data reference
	 */
	public IMetaDataReferences parse(String metaData)
	{
		// anything to parse?
		IMetaDataReferences metaDataReferences = new MetaDataReferencesImpl();
		if ((metaData == null) || (metaData.trim().length() == 0))
		{
			return metaDataReferences;
		}

		// init parser
		metaDataParser.init(metaData);
		lastSeparator = null;
		// Newline, space, '@', ',' and ':' all end a text token, so each readText call returns at
		// most one word and the separator that follows is read on its own.
		metaDataParser.addStopBytes(ByteArray.NL);
		metaDataParser.addStopBytes(ByteArray.SPACE);
		metaDataParser.addStopBytes(METADATA_START);
		metaDataParser.addStopBytes(METADATA_COMA);
		metaDataParser.addStopBytes(METADATA_COLON);

		// parse complete line
		while (!metaDataParser.isEOL())
		{
			// jump to the meta data tags or end of line; the text read here is not used
			if (!METADATA_START.equals(lastSeparator))
			{
				metaDataParser.readText();

				// end of line or no start of meta data tag?
				if (metaDataParser.isEOL() || !METADATA_START.equals(metaDataParser.readSeparator()))
				{
					continue;
				}
			}
			lastSeparator = null;

			// parse meta data
			parseTag(metaDataReferences);
		}

		return metaDataReferences;
	}

	/**
	 * Parse the meta data tags.
	 * 
	 * @param metaDataReferences metadata references
	 */
	private void parseTag(IMetaDataReferences metaDataReferences)
	{
		String currentData = null;
		IMetaDataReference currentReference = null;
		
		// parse tag name
		if (!metaDataParser.isEOL())
		{
			currentData = metaDataParser.readText();
		}
		if ((currentData != null) && (currentData.length() > 0))
		{
			currentReference = new MetaDataReferenceImpl(currentData, null);
			// A duplicate tag name is logged as an error but still added, so duplicates are not
			// rejected.
			if (metaDataReferences.hasMetaData(currentReference.getName()))
			{
				log.error(logInfo, "Duplicate meta data in model: " + currentReference.getName());
			}
			metaDataReferences.addMetaDataReference(currentReference);
		}

		// parse parameter
		parseParameters(currentReference);
	}

	/**
	 * Parse the tag parameter(s).
	 * 
	 * @param currentReference current meta data reference
	 */
	private void parseParameters(IMetaDataReference currentReference)
	{
		// end of line?
		if (metaDataParser.isEOL())
		{
			return;
		}

		// read parameter section
		String currentData = metaDataParser.readText();

		// end of line?
		if (metaDataParser.isEOL())
		{
			return;
		}

		// read separator at startup
		ByteArray separator = lastSeparator = metaDataParser.readSeparator();

		// read all parameters
		while (!metaDataParser.isEOL() && (METADATA_COLON.equals(separator) || METADATA_COMA.equals(separator)))
		{
			// init
			StringBuilder key = new StringBuilder();
			StringBuilder value = new StringBuilder();

			// process key name
			currentData = metaDataParser.readText();
			if ((currentData != null) && (currentData.length() > 0))
			{
				key.append(currentData);
			}

			// get the first separator
			if (!metaDataParser.isEOL())
			{
				separator = lastSeparator = metaDataParser.readSeparator();
			}
			
			// parse all values (key : value, key : value2, value3)
			while (!metaDataParser.isEOL() && (METADATA_COLON.equals(separator) || ByteArray.SPACE.equals(separator)))
			{
				// After the key, a ':' adds the next token to the key, while a space adds " " plus
				// the token to the value. For example, ": a b" gives key "a" and value "b".
				if (METADATA_COLON.equals(separator))
				{
					currentData = metaDataParser.readText();
					if ((currentData != null) && (currentData.length() > 0))
					{
						key.append(currentData);
					}
				}
				else
				{
					currentData = "";
					if (ByteArray.SPACE.equals(separator))
					{
						currentData += " ";
					}
					currentData += metaDataParser.readText();
					if ((currentData != null) && (currentData.length() > 0))
					{
						value.append(currentData);
					}
				}

				// read next separator after reading the value
				if (!metaDataParser.isEOL())
				{
					separator = lastSeparator = metaDataParser.readSeparator();
				}
			}
			
			// append parameter
			String v = value.toString().trim();
			String k = key.toString().trim();
			key = new StringBuilder();
			value = new StringBuilder();
			// Keys that are blank after trimming are dropped, and a blank value is stored as null,
			// not "".
			if ((k.length() > 0) && (currentReference != null))
			{
				if (v.length() == 0)
				{
					v = null;
				}
				String msg = "Append parameter: [" + k + "]";
				if (v != null)
				{
					msg += ", [" + v + "]";
				}
				if (log.isDebugEnabled())
				{
					log.debug(logInfo, msg);
				}
				currentReference.addParameter(k, v);
			}
		}
	}
}
