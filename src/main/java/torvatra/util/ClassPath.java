package torvatra.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * Searches files and classes on the class path (the entries of the system property java.class.path).
 */
public final class ClassPath
{
    private static final Logger LOG = Logger.getLogger(ClassPath.class);

    /** The instance. */
    private static final ClassPath INSTANCE = new ClassPath();

    /**
     * Hidden constructor: use {@link #getInstance()}.
     */
    private ClassPath()
    {
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    public static ClassPath getInstance()
    {
        return INSTANCE;
    }

    /**
     * Searches the files of the class path (in directories and jar files) whose path relative to the class path
     * entry, with '/' as separator, matches the regular expression.
     *
     * @param regExp the regular expression
     * @return the URLs of the found files, in class path order
     */
    public List<URL> searchFileByRegExpAsURLList(String regExp)
    {
        Pattern pattern = Pattern.compile(regExp);
        List<URL> result = new ArrayList<URL>();
        // A missing property gives one empty entry, which is skipped. The entries are split on the
        // platform path separator.
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
        {
            // Empty entries, for example from two separators in a row, are skipped.
            if (entry.isEmpty())
            {
                continue;
            }
            File file = new File(entry);
            try
            {
                // An entry that is neither a directory nor a file, such as a missing path, is
                // skipped without a warning.
                if (file.isDirectory())
                {
                    searchDirectory(file, "", pattern, result);
                }
                else if (file.isFile())
                {
                    searchJar(file, pattern, result);
                }
            }
            catch (IOException e)
            {
                // A failing entry is only logged, and the search goes on with the next entries.
                LOG.warn("Could not search class path entry " + entry + ": " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Tells if a class of the given name can be loaded (see {@link #searchClassByName(LogInformation, String)}).
     *
     * @param logInfo the log information
     * @param reference the class name
     * @return <code>true</code> if the class exists
     */
    public boolean checkClassByName(LogInformation logInfo, String reference)
    {
        List<String> result = searchClassByName(logInfo, reference);
        return result != null && !result.isEmpty();
    }

    /**
     * Searches a class by name. The name may have the form "a.b.C", "a/b/C", end with ".class" or ".java", or be a
     * simple name of a class of java.lang.
     *
     * @param logInfo the log information
     * @param reference the class name
     * @return the full names of the found classes (empty if none), or <code>null</code> for an empty reference
     */
    public List<String> searchClassByName(LogInformation logInfo, String reference)
    {
        if (reference == null || reference.trim().isEmpty())
        {
            return null;
        }
        String name = reference.trim();
        if (name.endsWith(".class") || name.endsWith(".java"))
        {
            // Only the last dot part is cut, and only for these two suffixes: "a/b/C.class"
            // becomes "a/b/C".
            name = name.substring(0, name.lastIndexOf('.'));
        }
        // Both kinds of separator become dots, so "a/b/C" and "a\b\C" give "a.b.C" before
        // StringHelper.trimLeft.
        name = StringHelper.trimLeft(name.replace('\\', '.').replace('/', '.'), '.');

        List<String> result = new ArrayList<String>();
        if (exists(name))
        {
            result.add(name);
        }
        else if (name.indexOf('.') < 0 && exists("java.lang." + name))
        {
            result.add("java.lang." + name);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInfo, "Search class " + reference + " on the class path: " + result);
        }
        return result;
    }

    /**
     * Tells if the class can be loaded (without initialising it).
     */
    private boolean exists(String className)
    {
        try
        {
            // The false flag loads the class without running its static initialisers.
            Class.forName(className, false, ClassPath.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            return false;
        }
    }

    /**
     * Adds the matching files of a directory tree.
     */
    private void searchDirectory(File dir, String path, Pattern pattern, List<URL> result) throws MalformedURLException
    {
        File[] files = dir.listFiles();
        // listFiles() gives null when the directory cannot be listed. Such a directory is skipped.
        if (files == null)
        {
            return;
        }
        for (File f : files)
        {
            // The relative path always uses '/', so the same pattern works on every platform and
            // for jar entries.
            String name = path + f.getName();
            if (f.isDirectory())
            {
                searchDirectory(f, name + "/", pattern, result);
            }
            else if (pattern.matcher(name).matches())
            {
                result.add(f.toURI().toURL());
            }
        }
    }

    /**
     * Adds the matching entries of a jar file.
     */
    private void searchJar(File file, Pattern pattern, List<URL> result) throws IOException
    {
        try (JarFile jar = new JarFile(file))
        {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements())
            {
                JarEntry e = entries.nextElement();
                // Directory entries are skipped, as they are for directories on disk.
                if (!e.isDirectory() && pattern.matcher(e.getName()).matches())
                {
                    // This gives a URL of the form "jar:file:/.../x.jar!/a/b/C.class".
                    result.add(new URL("jar:" + file.toURI().toURL() + "!/" + e.getName()));
                }
            }
        }
    }
}
