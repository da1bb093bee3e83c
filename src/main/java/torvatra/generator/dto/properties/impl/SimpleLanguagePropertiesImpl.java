package torvatra.generator.dto.properties.impl;

/**
 * Properties manager
 */
public class SimpleLanguagePropertiesImpl extends AbstractLanguagePropertiesImpl
{

    /**
     * Constructor
     */
    public SimpleLanguagePropertiesImpl()
    {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNewline()
    {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addReference(String ref)
    {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addKeyValue(int column, String key, String value)
    {
        // Only the properties are kept here; this class has no file output, so text, references
        // and newlines are ignored.
        String lang = getLanguage(column);

        // add to properties file
        addLanguageProperty(lang, key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addText(String text)
    {
        // do nothing
    }

}
