package torvatra.generator.dto.languagecontent.impl;

import java.util.Map;

import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * Implementation of the {@link AbstractLanguageFileContentImpl}.
 * 
 * Created content of a JSON file in the form:<br>
 * 
 * <pre>
 * {
 *     "key11": "value1",
 *     "key12": "value2",
 *     "key2": {
 *         "key21": "value3"
 *     }
 * }
 * </pre>
 * 
 * Please note: Known restrictions:
 * <ul>
 * <li>Hierarchies are be based by keys containing a "."</li>
 * <li>Duplicated keys are not supported</li>
 * <li>No header/footers are supported</li>
 * <li>No printing of the validation code is supported (for flat properties files).</li>
 * <li>Sub maps are sorted by their key</li>
 * </ul>
 */
public class LanguageHierarchyFileContentImpl extends AbstractLanguageFileContentImpl
{
    // parent key, becomes the name of the sub map
    private String parentKey;

    // hierarchy level of the map
    private int hierarchyLevel = 1;

    // sub hierarchy content
    private Map<String, LanguageHierarchyFileContentImpl> subFileContentMap;

    /**
     * Constructor
     * 
     * @param filename the filename to store
     * @param date the date to add to the file
     * @param version the version number to add to the file
     * @param validateSupport the validate support flag
     */
    public LanguageHierarchyFileContentImpl(String filename, String date, String version, boolean validateSupport)
    {
        super(filename, date, version, validateSupport);

        // Natural ordering of this map makes child objects come out sorted by key, unlike the
        // entries of this level, which keep insertion order.
        this.subFileContentMap = new NaturalOrderMap<String, LanguageHierarchyFileContentImpl>();
    }

    /**
     * Constructor for a sub hierarchy
     * 
     * @param parentKey the parent key
     * @param hierarchyLevel the hierarchy level
     * @param validateSupport the validate support flag
     */
    private LanguageHierarchyFileContentImpl(String parentKey, final int hierarchyLevel, boolean validateSupport)
    {
        // Child levels have no filename, date or version; only their content is used, inside the
        // parent's output.
        this(null, null, null, validateSupport);
        this.parentKey = parentKey;
        this.hierarchyLevel = hierarchyLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(String key, String value)
    {
        // Text lines, blank lines and references have no key and cannot be placed in JSON, so they
        // are dropped.
        if (key == null)
        {
            return;
        }

        // At the top level the parent key tracks the most recent key added, which children take
        // for error reports.
        if (hierarchyLevel == 1)
        {
            // set parent key for this item
            this.parentKey = key;
        }

        // check for hierarchy
        String baseKey = key;
        // Only the first dot splits, so "a.b.c" goes to child "a" with key "b.c" and nests again
        // there; a leading dot (idx 0) keeps the key flat.
        int idx = baseKey.indexOf('.');
        if (idx > 0)
        {
            // has a sub map with a hierarchy
            baseKey = baseKey.substring(0, idx);

            // This checks the inherited key set (the leaf keys of this level), so a sub map named
            // like an existing leaf is reported here.
            boolean ignore = validate() && containsKey(baseKey);
            if (ignore)
            {
                // ignore double sub maps
                reportValidationError(baseKey, value);
            }
            else
            {
                LanguageHierarchyFileContentImpl languageHierarchyFileContent = subFileContentMap.get(baseKey);
                if (languageHierarchyFileContent == null)
                {
                    // The child is one level deeper, which sets its indent and keeps it from
                    // writing outer braces.
                    languageHierarchyFileContent = new LanguageHierarchyFileContentImpl(this.parentKey, hierarchyLevel + 1, validate());
                    subFileContentMap.put(baseKey, languageHierarchyFileContent);
                }
                String subHierarchyKey = key.substring(idx + 1);
                languageHierarchyFileContent.add(subHierarchyKey, value);
            }
        }
        else
        {
            // has a normal key,value pair

            boolean ignore = validate() && subFileContentMap.containsKey(key);
            if (ignore)
            {
                String p = key;
                // In a child the error names the parent key instead of the short local key, giving
                // more context.
                if ((parentKey != null) && (hierarchyLevel > 1))
                {
                    p = this.parentKey;
                }

                // ignore double keys
                reportValidationError(p, value);
            }
            else
            {
                // add key,value(or string)
                super.add(key, value);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContent()
    {
        // Four spaces per level; level 1 gives four spaces of indent inside the outer braces.
        StringBuilder indent = StringHelper.prepareString(hierarchyLevel * 4, ' ');
        StringBuilder buffer = new StringBuilder();

        if (hierarchyLevel <= 1)
        {
            // add JSON start
            buffer.append("{\n");
        }

        // print content
        long counter = 1;
        long size = getFileContentSize();
        for (KeyValueHolder<String, String> k : getFileContent())
        {
            buffer.append(indent);
            buffer.append("\"" + escapeJson(k.getKey()) + "\"");
            buffer.append(": ");
            // Keys and values are written with JSON escaping, so quotes, backslashes and control
            // characters in them stay valid.
            buffer.append("\"" + escapeJson(k.getValue()) + "\"");

            // check if there is a comma to add
            if ((counter < size) || ((subFileContentMap != null) && (!subFileContentMap.isEmpty())))
            {
                buffer.append(",");
            }
            buffer.append("\n");

            counter++;
        }

        // print sub map content
        if (subFileContentMap != null)
        {
            long subMapSize = subFileContentMap.size();
            long subCounter = 1;

            for (String key : subFileContentMap.keySet())
            {
                LanguageHierarchyFileContentImpl languageHierarchyFileContent = subFileContentMap.get(key);

                buffer.append(indent);
                buffer.append("\"" + key + "\": ");
                buffer.append("{");
                buffer.append("\n");

                if (languageHierarchyFileContent != null)
                {
                    buffer.append(languageHierarchyFileContent.getContent());
                }

                buffer.append(indent);

                // close sub map
                buffer.append("}");
                // The last child object gets no comma, which keeps the JSON valid.
                if (subCounter < subMapSize)
                {
                    buffer.append(",");
                }
                buffer.append("\n");

                subCounter++;
            }
        }

        // Only the top level adds the outer braces; children are wrapped by their parent's "key":
        // { ... } lines.
        if (hierarchyLevel <= 1)
        {
            // JSON end
            buffer.append("}\n");
        }

        return buffer.toString();
    }

    private static String escapeJson(String s)
    {
        if (s == null)
        {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((subFileContentMap == null) ? 0 : subFileContentMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        LanguageHierarchyFileContentImpl other = (LanguageHierarchyFileContentImpl) obj;
        if (subFileContentMap == null)
        {
            if (other.subFileContentMap != null)
            {
                return false;
            }
        }
        else
            if (!subFileContentMap.equals(other.subFileContentMap))
            {
                return false;
            }
        return true;
    }

    @Override
    public String toString()
    {
        return "LanguageHierarchyFileContent [" + super.toString() + ", subFileContent=" + subFileContentMap + "]";
    }

}
