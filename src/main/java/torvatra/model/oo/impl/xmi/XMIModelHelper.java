package torvatra.model.oo.impl.xmi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.ICommentLine;
import torvatra.model.impl.CommentLineImpl;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.version.Version;
import torvatra.xml.AbstractSAXDefaultHandler;

/**
 * Converts XMI attribute values into model elements: comments, modifiers and version numbers.
 */
public final class XMIModelHelper
{
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(XMIModelHelper.class);

    /** The instance. */
    private static final XMIModelHelper INSTANCE = new XMIModelHelper();

    /**
     * Constructor.
     */
    private XMIModelHelper()
    {
    }

    /**
     * Gets the instance.
     * 
     * @return the instance
     */
    public static XMIModelHelper getInstance()
    {
        // The helper has no instance fields, so one shared instance serves all callers.
        return INSTANCE;
    }

    /**
     * Splits a comment body into comment lines. A line starting with <code>@</code> becomes a tag
     * line (such as <code>@deprecated use x</code>); carriage returns are dropped.
     * 
     * @param logInfo the log information
     * @param nodePath the current node path (for the log)
     * @param text the comment body
     * @return the comment lines
     */
    public List<ICommentLine> parseComment(LogInformation logInfo, AbstractSAXDefaultHandler.NodePath nodePath, String text)
    {
        List<ICommentLine> lines = new ArrayList<ICommentLine>();
        if (text == null)
        {
            return lines;
        }
        // Carriage returns are removed, so CRLF and LF text split alike. Empty text gives one
        // empty line; trailing empty lines are dropped by split.
        for (String line : text.replace("\r", "").split("\n"))
        {
            String trimmed = line.trim();
            // Trimmed first, so a tag may follow leading whitespace.
            if (trimmed.startsWith("@"))
            {
                int idx = 0;
                // The tag ends at the first whitespace: "@param x the x" gives tag "@param" and
                // text "x the x"; "@deprecated" alone gives empty text.
                while (idx < trimmed.length() && !Character.isWhitespace(trimmed.charAt(idx)))
                {
                    idx++;
                }
                // The untrimmed line is kept as the last argument.
                lines.add(new CommentLineImpl(null, trimmed.substring(0, idx), trimmed.substring(idx).trim(), line));
            }
            else
            {
                // Lines without a tag keep their leading whitespace.
                lines.add(new CommentLineImpl(null, null, line, line));
            }
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInfo, "Comment (" + nodePath + "): " + lines.size() + " line(s)");
        }
        return lines;
    }

    /**
     * Reads the modifiers of an XMI element: <code>visibility</code> (public, protected, private;
     * package gives none), <code>isStatic</code>, <code>isAbstract</code> and <code>isLeaf</code>
     * (final).
     * 
     * @param logInfo the log information
     * @param attributeMap the XMI attributes
     * @return the modifiers
     */
    public IModifiers readModifier(LogInformation logInfo, Map<String, String> attributeMap)
    {
        IModifiers modifiers = new ModifiersImpl();
        if (attributeMap == null)
        {
            return modifiers;
        }
        String visibility = attributeMap.get("visibility");
        // Compared case-insensitively; "package", a missing value or any other value adds no
        // visibility modifier.
        if ("public".equalsIgnoreCase(visibility))
        {
            modifiers.add(JavaModifier.PUBLIC);
        }
        else if ("protected".equalsIgnoreCase(visibility))
        {
            modifiers.add(JavaModifier.PROTECTED);
        }
        else if ("private".equalsIgnoreCase(visibility))
        {
            modifiers.add(JavaModifier.PRIVATE);
        }
        // Only the value "true", in any case, sets the flag; missing or other values leave it
        // unset.
        if ("true".equalsIgnoreCase(attributeMap.get("isAbstract")))
        {
            modifiers.add(JavaModifier.ABSTRACT);
        }
        if ("true".equalsIgnoreCase(attributeMap.get("isStatic")))
        {
            modifiers.add(JavaModifier.STATIC);
        }
        if ("true".equalsIgnoreCase(attributeMap.get("isLeaf")))
        {
            // isLeaf is read as final.
            modifiers.add(JavaModifier.FINAL);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInfo, "Modifiers of " + attributeMap.get("name") + ": " + modifiers);
        }
        return modifiers;
    }

    /**
     * Parses a version number.
     * 
     * @param versionNumber the version number, such as <code>1.2.3</code>
     * @return the version, or null if missing or not parsable
     */
    public Version parseVersionNumber(String versionNumber)
    {
        // Null, empty or whitespace-only input returns null; the value is trimmed before parsing.
        if (versionNumber == null || versionNumber.trim().length() == 0)
        {
            return null;
        }
        try
        {
            return new Version(versionNumber.trim());
        }
        catch (ParseException e)
        {
            // Parse errors do not propagate; they are logged at debug level without log
            // information.
            LOG.debug("Invalid version number " + versionNumber + ": " + e.getMessage());
            return null;
        }
    }
}
