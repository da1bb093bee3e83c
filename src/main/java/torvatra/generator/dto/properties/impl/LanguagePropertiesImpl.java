package torvatra.generator.dto.properties.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import torvatra.generator.dto.languagecontent.ILanguageFileContent;
import torvatra.generator.dto.languagecontent.impl.LanguageFlatFileContentImpl;
import torvatra.generator.dto.languagecontent.impl.LanguageHierarchyFileContentImpl;
import torvatra.generator.dto.properties.ILanguageProperties;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.FileCacheManager;
import torvatra.util.NaturalOrderMap;

/**
 * Properties manager
 */
public class LanguagePropertiesImpl extends AbstractLanguagePropertiesImpl
{
    // date format
    private static final String DEFAULT_TIMESTAMP_FORMAT = "dd.MM.yyyy";

    private static final Logger log = Logger.getLogger(LanguagePropertiesImpl.class);

    // base language properties
    private ILanguageProperties baseLanguaeProperties;
    
    // language content
    private Map<String, ILanguageFileContent> languageFileContentMap;

    // properties path
    private String outputPath;
    
    // name filename prefix
    private String namePrefix;

    // filename separator
    private String nameSeparator;
    
    // file extension to use (depends on jsonSupport)
    private String fileExtension;

    // Timestamp of the created files
    private Date fileTimestamp; 

    // Version
    private String versionNumber;

    // Client identifier
    private String clientIdentifier;

    // default resource bundle
    private boolean defaultResourceBundle;
    
    // Json support
    private boolean jsonSupport;

    // validation support
    private boolean validate;
    
    private SimpleDateFormat dateFormat;

    /**
     * Constructor
     * 
     * @param baseLanguaeProperties base language properties (in other languages)
     * @param outputPath the output path for the properties file
     * @param namePrefix the prefix name
     * @param nameSeparator the separator to use (if <i>null</i> &quot;&quot;)
     * @param fileTimestamp the timestamp to use for the properties file
     * @param version the version number
     * @param clientId the client id to add, could be an identifier between the client and server side
     * @param createDefaultResourceBundle if set to <code>true</code> a default resource bundle (without language
     *            extension) is created
     * @param jsonSupport if set to <code>true</code> JSON files are created
     * @param validate if set to <code>true</code> validation is enabled (e.g. no double entries in the properties
     *            files)
     */
    public LanguagePropertiesImpl(ILanguageProperties baseLanguaeProperties, String outputPath, String namePrefix, String nameSeparator, Date fileTimestamp, String version, String clientId, boolean createDefaultResourceBundle, boolean jsonSupport, boolean validate)
    {
        this.baseLanguaeProperties = baseLanguaeProperties;
        // One format instance per object, since SimpleDateFormat is not thread-safe.
        this.dateFormat = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
        this.outputPath = outputPath;
        this.namePrefix = namePrefix;
        this.nameSeparator = nameSeparator;
        this.fileTimestamp = fileTimestamp;
        this.versionNumber = version;
        this.clientIdentifier = clientId;
        this.defaultResourceBundle = createDefaultResourceBundle;
        this.jsonSupport = jsonSupport;
        this.validate = validate;
                
        // The extension is fixed here and is used both for the file names and for the default
        // bundle.
        this.fileExtension = ".properties";
        if (jsonSupport)
        {
            this.fileExtension = ".json";
        }
        
        this.languageFileContentMap = new NaturalOrderMap<String, ILanguageFileContent>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNewline()
    {
        // flat file format: keep original format
        addText("");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addReference(String ref)
    {
        // flat file format: keep original format
        addText("# reference number: " + ref);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addKeyValue(int column, String key, String inputValue)
    {
        // The column picks the language by its position in sorted language order, not in the order
        // added.
        String lang = getLanguage(column);

        // if base language properties are given use it to check for language specialties
        // (like different notations of date formats)
        String value = inputValue;
        // A base value for the same language and key replaces the value written to the file
        // content.
        if (this.baseLanguaeProperties != null)
        {
            Properties baseProperties = this.baseLanguaeProperties.getLanguageProperties(lang);
            if (baseProperties != null)
            {
                String baseValue = baseProperties.getProperty(key);
                if (baseValue != null)
                {
                    // use base value instead of input value
                    value = baseValue;
                }
            }
        }
        
        // add to properties file
        addLanguageProperty(lang, key, inputValue);

        // add to properties file content
        languageFileContentMap.get(lang).add(key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addText(String text)
    {
        // Text lines are copied to every language file, which keeps the files aligned line by
        // line.
        for (String lang : getLanguages())
        {
            languageFileContentMap.get(lang).add(text);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addLanguage(String lang, String languageName)
    {
        // The superclass result is not used; the return value depends only on whether file content
        // exists.
        super.addLanguage(lang, languageName);

        // create file contents
        if (this.languageFileContentMap.containsKey(lang))
        {
            return false;
        }

        // prepare properties header
        String separator = "";
        if (nameSeparator != null)
        {
            separator = nameSeparator;
        }

        // start creating the file name
        String filename = this.outputPath.replace('\\', '/') + "/";
        if ((this.namePrefix != null) && (!this.namePrefix.isEmpty()))
        {
            filename = filename + this.namePrefix + separator;
        }

        // add language and clientId when set.
        if ((clientIdentifier != null) && (clientIdentifier.trim().length() > 0))
        {
            // With a client id the name is prefix+sep+lang+sep+client+ext, e.g. "msg_de_web.json"
            // with separator "_".
            filename = filename + lang + separator + clientIdentifier + fileExtension;
        }
        else
        {
            filename = filename + lang + this.fileExtension;
        }

        // create new file content object
        ILanguageFileContent languageFileContent = null;
        if (jsonSupport)
        {
            // Date formatting throws if the timestamp is null.
            languageFileContent = new LanguageHierarchyFileContentImpl(filename, this.dateFormat.format(fileTimestamp), this.versionNumber, this.validate);
        }
        else
        {
            languageFileContent = new LanguageFlatFileContentImpl(filename, this.dateFormat.format(fileTimestamp), this.versionNumber, this.validate);
        }
        
        // add to map
        this.languageFileContentMap.put(lang, languageFileContent);
        return true;
    }

    /**
     * Writes the collected data to the local file system for all given languages
     */
    public void store()
    {
        FileCacheManager manager = new FileCacheManager();
        
        // The index counts the sorted languages, so the default bundle copies the alphabetically
        // first language.
        int idx = 0;
        for (String lang : getLanguages())
        {
            ILanguageFileContent languageFileContent = this.languageFileContentMap.get(lang);
            
            // we have some resource bundle entries, create properties files
            log.debug("Store properties file " + languageFileContent.getFilename() + "...");
            try
            {
                // write out default resource bundle from the first language
                if ((this.defaultResourceBundle) && (idx == 0))
                {
                    if ((this.namePrefix != null) && (!this.namePrefix.isEmpty()))
                    {
                        writeFileContent(manager, this.outputPath + "/" + this.namePrefix + this.fileExtension, languageFileContent);
                    }
                    else
                    {
                        // Without a prefix the default bundle is named after the output path
                        // itself, e.g. "out" gives "out.properties".
                        writeFileContent(manager, this.outputPath + this.fileExtension, languageFileContent);
                    }
                }

                // write out properties file
                writeFileContent(manager, languageFileContent.getFilename(), languageFileContent);
            }
            catch (Exception e)
            {
                // Errors are logged per language so one failed file does not stop the others.
                log.error("Could not store propery file " + languageFileContent.getFilename() + ": " + e.getMessage(), e);
            }
            idx++;
        }
        
    }

    /**
     * Writes out the file content, if the file is not yet there or the timestamp does not match.
     * 
     * @param manager the file cache manager to use
     * @param name the filename to store
     * @param languageFileContent the file content to store
     * @throws IOException if an I/O exception occurs
     * @throws FileNotFoundException if the file can not be found
     */
    private void writeFileContent(FileCacheManager manager, String name, ILanguageFileContent languageFileContent) throws IOException, FileNotFoundException
    {
        File file = new File(name);
        // The file's modification time is set to the given timestamp, so later runs with the same
        // timestamp skip the rewrite.
        if (!FileAccess.getInstance().existFile(name))
        {
            manager.putFile(name, languageFileContent.getContent());
            FileAccess.getInstance().setLastFileModification(file, this.fileTimestamp);

            // log message
            log.debug("Created new resource bundle file " + name + " sucessfully.");
        }
        else if (file.lastModified() != this.fileTimestamp.getTime())
        {
            manager.putFile(name, languageFileContent.getContent());
            FileAccess.getInstance().setLastFileModification(file, this.fileTimestamp);

            // log message
            log.debug("Updated resource bundle file " + name + " sucessfully.");
        }
        else
        {
            // log message
            log.debug("Resourcebundle " + name + " is up to date.");
        }
    }
}
