package torvatra.generator.dto.languagecontent.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import torvatra.generator.dto.languagecontent.ILanguageFileContent;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderSet;

/**
 * Implementation of the {@link ILanguageFileContent}.
 */
public abstract class AbstractLanguageFileContentImpl implements ILanguageFileContent
{
    // filename to store the language file
    private String filename;

    // file date to write to the header
    private String date;

    // version number to write to the header
    private String version;

    // content of the file
    private List<KeyValueHolder<String, String>> fileContent;

    // key set to check for validation
    private Set<String> keySet;

    // perform validation
    private boolean validate;

    /**
     * Constructor
     * 
     * @param filename the filename to store
     * @param date the date to add to the file
     * @param version the version number to add to the file
     * @param validateSupport the validate support flag
     */
    protected AbstractLanguageFileContentImpl(String filename, String date, String version, boolean validateSupport)
    {
        // Only the constructor assigns these fields; the key set starts empty and add fills it.
        this.filename = filename;
        this.date = date;
        this.version = version;
        this.validate = validateSupport;
        this.fileContent = new ArrayList<KeyValueHolder<String, String>>();
        // Key lookups for validation go through this set.
        this.keySet = new NaturalOrderSet<String>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(String value)
    {
        // A null key marks a plain text line; the flat writer prints only the value for it.
        add(null, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(String key, String value)
    {
        // Without validation every entry is kept, duplicates included, in insertion order.
        if (!validate())
        {
            getFileContent().add(new KeyValueHolder<String, String>(key, value));
        }
        else
        {
            if (containsKey(key))
            {
                // The default handler throws, so a duplicate aborts the add and nothing is stored;
                // an override that returns drops the entry.
                reportValidationError(key, value);
            }
            else
            {
                getFileContent().add(new KeyValueHolder<String, String>(key, value));
                if (key != null)
                {
                    this.keySet.add(key);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFilename()
    {
        return filename;
    }

    /**
     * {@inheritDoc}
     */
    public String getDate()
    {
        return date;
    }

    /**
     * {@inheritDoc}
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * {@inheritDoc}
     */
    public boolean validate()
    {
        return this.validate;
    }

    /**
     * Hash and equals both cover date, filename, version and content but not the validate flag or
     * the key set, so two objects differing only there are equal.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((filename == null) ? 0 : filename.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((fileContent == null) ? 0 : fileContent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class match keeps flat and hierarchy contents with the same data unequal, which
        // keeps equals symmetric across subclasses.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        AbstractLanguageFileContentImpl other = (AbstractLanguageFileContentImpl) obj;
        if (date == null)
        {
            if (other.date != null)
            {
                return false;
            }
        }
        else
            if (!date.equals(other.date))
            {
                return false;
            }
        if (filename == null)
        {
            if (other.filename != null)
            {
                return false;
            }
        }
        else
            if (!filename.equals(other.filename))
            {
                return false;
            }
        if (version == null)
        {
            if (other.version != null)
            {
                return false;
            }
        }
        else
            if (!version.equals(other.version))
            {
                return false;
            }
        if (fileContent == null)
        {
            if (other.fileContent != null)
            {
                return false;
            }
        }
        else
            if (!fileContent.equals(other.fileContent))
            {
                return false;
            }
        return true;
    }

    @Override
    public String toString()
    {
        return "AbstractLanguageFileContent [filename=" + filename + ", date=" + date + ", version=" + version + ", fileContent=" + fileContent + "]";
    }

    /**
     * @return the fileContent
     */
    protected List<KeyValueHolder<String, String>> getFileContent()
    {
        return fileContent;
    }

    /**
     * @return get the size of the file content
     */
    protected long getFileContentSize()
    {
        // Returned as long so callers can compare it with their long counters directly.
        return fileContent.size();
    }

    /**
     * Checks whether the given key already exists
     * 
     * @param key the key to check
     * @return <code>true</code> if the key exits, <code>false</code> otherwise
     */
    protected boolean containsKey(String key)
    {
        return this.keySet.contains(key);
    }

    /**
     * Method called to report a validation error
     * 
     * @param key the key which is a duplicate
     * @param value the value to be ignored
     */
    protected void reportValidationError(String key, String value)
    {
        // By default throw an exception
        throw new IllegalArgumentException("ERROR: Duplicate key found [" + key + "], ignore [" + value + "]!");
    }
}
