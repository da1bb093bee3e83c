package torvatra.generator.dto.properties;

import java.util.Properties;
import java.util.Set;

/**
 * Interface to collect language property data.
 */
public interface ILanguageProperties
{
    
    /**
     * @return the list of defined languages
     */
    public Set<String> getLanguages();
    
    /**
     * Gets the properties for a given language
     * 
     * @param lang the language
     * @return the properties
     */
    public Properties getLanguageProperties(String lang);
    
    /**
     * Adds a new language
     * 
     * @param lang the property key &lt;language&gt; to add
     * @param languageName the language name to add
     * @return <code>true</code>, if added, <code>false</code> otherwise
     */
    public boolean addLanguage(String lang, String languageName);

    /**
     * Adds a new line
     */
    public void addNewline();
    
    /**
     * Adds some text lines
     * 
     * @param text the the text to add
     */
    public void addText(String text);
    
    /**
     * Adds a reference
     * 
     * @param ref the reference to add
     */
    public void addReference(String ref);

    /**
     * Adds a new key/value pair
     * 
     * @param column the column index of the value
     * @param key the property key to add
     * @param value the property value to add
     */
    public void addKeyValue(int column, String key, String value);
    
}
