package torvatra.generator.dto.properties.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import torvatra.generator.dto.properties.ILanguageProperties;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;

/**
 * Properties manager
 */
public abstract class AbstractLanguagePropertiesImpl implements ILanguageProperties
{
    // languages to use
    private Map<String, String> languages;
    
    // properties per language
    private Map<String, Properties> languageContent;

    /**
     * Constructor
     */
    protected AbstractLanguagePropertiesImpl()
    {
        super();
        this.languages = new NaturalOrderMap<String, String>();
        this.languageContent = new HashMap<String, Properties>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getLanguages()
    {
        return this.languages.keySet();
    }

    /**
     * @param pos the position of the language to get
     * @return the property for the language
     */
    @SuppressWarnings("unchecked")
    public String getLanguage(int pos)
    {
        // The cast assumes the key set of NaturalOrderMap is a NaturalOrderSet; the position is
        // the column index in sorted language order.
        return ((NaturalOrderSet<String>) this.languages.keySet()).get(pos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addLanguage(String lang, String languageName)
    {
        // A language already present keeps its first name; the call then returns false.
        if (!this.languages.containsKey(lang))
        {
            // add a new language
            this.languages.put(lang, languageName);
            return true;
        }
        
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties getLanguageProperties(String lang)
    {
        return this.languageContent.get(lang);
    }

    /**
     * Adds a property for a language
     * 
     * @param lang the language to use
     * @param key the key to add
     * @param value the value to add
     * @return old key value, if there is one yet
     */
    protected String addLanguageProperty(String lang, String key, String value)
    {
        // Entries with no language or key, such as text lines, are not stored as properties.
        if ((lang == null) || (key == null))
        {
            // only real key,value pairs
            return null;
        }
        
        Properties prop = getLanguageProperties(lang);
        if (prop == null)
        {
            // create new properties
            prop = new Properties();
        }
        // The previous value is read first so it can be returned when the new value replaces it.
        String result = prop.getProperty(key);
        prop.setProperty(key, value);
        // Put every time, so a newly created Properties object is registered for the language.
        this.languageContent.put(lang, prop);
        return result;
    }
    

}
