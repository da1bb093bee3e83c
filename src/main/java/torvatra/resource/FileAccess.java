package torvatra.resource;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import torvatra.logger.Logger;

/**
 * Access to the files of the local file system: checks, streams, paths and file selection.
 *
 */
public final class FileAccess
{
    /** the logger */
    private static final Logger LOG = Logger.getLogger(FileAccess.class);

    /** characters which are not allowed in a file name */
    private static final String INVALID_FILENAME_CHARACTERS = "\"<>|*?\0";

    /** singleton instance */
    private static final FileAccess INSTANCE = new FileAccess();

    /**
     * Hidden constructor.
     */
    private FileAccess()
    {
        // avoid instantiation
    }

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance
     */
    public static FileAccess getInstance()
    {
        return INSTANCE;
    }

    /**
     * Checks if a file or directory exists.
     *
     * @param fileName the file name
     * @return true if it exists
     */
    public boolean existFile(String fileName)
    {
        return fileName != null && new File(fileName).exists();
    }

    /**
     * Checks if a readable file (not a directory) exists.
     *
     * @param fileName the file name
     * @return true if the file exists and can be read
     */
    public boolean existReadableFile(String fileName)
    {
        if (fileName == null)
        {
            return false;
        }
        File file = new File(fileName);
        return file.isFile() && file.canRead();
    }

    /**
     * Checks if a writable file (not a directory) exists.
     *
     * @param fileName the file name
     * @return true if the file exists and can be written
     */
    public boolean existWritableFile(String fileName)
    {
        if (fileName == null)
        {
            return false;
        }
        File file = new File(fileName);
        return file.isFile() && file.canWrite();
    }

    /**
     * Checks if a file or directory exists and can be read.
     *
     * @param fileName the file or directory name
     * @return true if it can be read
     */
    public boolean isReadable(String fileName)
    {
        if (fileName == null)
        {
            return false;
        }
        File file = new File(fileName);
        return file.exists() && file.canRead();
    }

    /**
     * Checks if a file or directory can be written: an existing one must be writable, a new one
     * needs a writable parent directory.
     *
     * @param fileName the file or directory name
     * @return true if it can be written
     */
    public boolean isWritable(String fileName)
    {
        if (fileName == null)
        {
            return false;
        }
        File file = new File(fileName);
        if (file.exists())
        {
            return file.canWrite();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory() && parent.canWrite();
    }

    /**
     * Checks if a file name is valid: not empty and without characters which are not allowed in file
     * names.
     *
     * @param fileName the file name
     * @return true if the name is valid
     */
    public boolean checkFilename(String fileName)
    {
        if (fileName == null || fileName.trim().isEmpty())
        {
            return false;
        }
        for (int i = 0; i < fileName.length(); i++)
        {
            // Separators and ':' are not in the list, so names with directories and drive letters
            // pass this check.
            if (INVALID_FILENAME_CHARACTERS.indexOf(fileName.charAt(i)) >= 0)
            {
                return false;
            }
        }
        try
        {
            // Names the default file system can not represent are rejected here as well.
            Paths.get(fileName);
        }
        catch (InvalidPathException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Checks the access to a file: the name must be valid, and if the file exists it must be readable
     * and, unless only read access is needed, writable. A file which does not exist passes.
     *
     * @param fileName the file name
     * @param readOnly true if only read access is needed
     * @throws IOException if the name is invalid or the access is not possible
     */
    public void checkFileAccess(String fileName, boolean readOnly) throws IOException
    {
        if (!checkFilename(fileName))
        {
            throw new IOException("Invalid file name '" + fileName + "'!");
        }
        File file = new File(fileName);
        // A file that does not exist passes without any check of its parent directory.
        if (file.exists())
        {
            if (!file.canRead())
            {
                throw new IOException("No read access to file '" + fileName + "'!");
            }
            if (!readOnly && !file.canWrite())
            {
                throw new IOException("No write access to file '" + fileName + "'!");
            }
        }
    }

    /**
     * Checks the read access to a file, see {@link #checkFileAccess(String, boolean)}.
     *
     * @param fileName the file name
     * @throws IOException if the name is invalid or the file can not be read
     */
    public void checkReadOnlyFileAccess(String fileName) throws IOException
    {
        checkFileAccess(fileName, true);
    }

    /**
     * Creates the directories of a path. A path whose last name has an extension (e.g.
     * "out/data.txt") is taken as a file and only its parent directories are created; otherwise the
     * path itself is created as directory.
     *
     * @param file the file or directory
     * @throws IOException if a directory could not be created
     */
    public void createFilePath(File file) throws IOException
    {
        if (file == null || file.exists())
        {
            return;
        }
        File dir = file;
        // A dot at position 0, as in ".cache", does not count as an extension, so such a path is
        // created as a directory. A directory name with a dot, such as "lib.d", is treated as a
        // file and only its parents are created.
        if (file.getName().lastIndexOf('.') > 0)
        {
            // The path is made absolute so a bare name like "data.txt" gets the current directory
            // as parent instead of null.
            dir = file.getAbsoluteFile().getParentFile();
        }
        if (dir != null && !dir.isDirectory())
        {
            LOG.debug("Create path '" + dir.getPath() + "'.");
            // mkdirs also returns false when the directory was created meanwhile by someone else;
            // the second check accepts that case.
            if (!dir.mkdirs() && !dir.isDirectory())
            {
                throw new IOException("Could not create path '" + dir.getPath() + "'!");
            }
        }
    }

    /**
     * Removes a file.
     *
     * @param fileName the file name
     * @return true if the file was removed
     */
    public boolean removeFile(String fileName)
    {
        return fileName != null && removeFile(new File(fileName));
    }

    /**
     * Removes a file.
     *
     * @param file the file
     * @return true if the file was removed
     */
    public boolean removeFile(File file)
    {
        // Only plain files are removed here; directories need removeDirectory.
        if (file == null || !file.isFile())
        {
            return false;
        }
        LOG.debug("Remove file '" + file.getPath() + "'.");
        return file.delete();
    }

    /**
     * Removes a directory with all its content.
     *
     * @param directory the directory
     * @return true if the directory was removed
     */
    public boolean removeDirectory(File directory)
    {
        if (directory == null || !directory.exists())
        {
            return false;
        }
        // listFiles gives null for a plain file or on an I/O error; a plain file passed here is
        // then simply deleted.
        File[] children = directory.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                if (child.isDirectory())
                {
                    removeDirectory(child);
                }
                else
                {
                    // Failures of single deletes are not reported; they show up only as false from
                    // the final delete, because a directory that is not empty can not be deleted.
                    child.delete();
                }
            }
        }
        LOG.debug("Remove directory '" + directory.getPath() + "'.");
        return directory.delete();
    }

    /**
     * Opens a file to read.
     *
     * @param fileName the file name
     * @return the input stream
     * @throws FileNotFoundException if the file does not exist or can not be read
     */
    public FileInputStream getInputStream(String fileName) throws FileNotFoundException
    {
        // A directory or a null name fails here as well, a null name with a NullPointerException.
        return new FileInputStream(fileName);
    }

    /**
     * Opens a file to write; missing parent directories are created.
     *
     * @param fileName the file name
     * @param append true to append to an existing file, false to overwrite it
     * @return the output stream
     * @throws FileNotFoundException if the file can not be opened
     */
    public FileOutputStream getOutputStream(String fileName, boolean append) throws FileNotFoundException
    {
        File parent = new File(fileName).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists())
        {
            // The result of mkdirs is ignored; a failure shows up as a FileNotFoundException from
            // the stream constructor.
            parent.mkdirs();
        }
        return new FileOutputStream(fileName, append);
    }

    /**
     * Simplifies a path: backslashes become slashes, and "." and ".." names and doubled slashes are
     * removed, e.g. "a\\b/./c/../d" gives "a/b/d". A trailing slash is dropped.
     *
     * @param path the path
     * @return the simplified path, "." for the current directory or null if the path is null or blank
     */
    public String simplifyPath(String path)
    {
        if (path == null || path.trim().isEmpty())
        {
            return null;
        }
        String p = path.replace('\\', '/');
        boolean absolute = p.startsWith("/");
        LinkedList<String> names = new LinkedList<String>();
        // Empty names from doubled, leading or trailing slashes are skipped.
        for (String name : p.split("/"))
        {
            if (name.isEmpty() || ".".equals(name))
            {
                continue;
            }
            if ("..".equals(name))
            {
                // A ".." removes the previous name unless there is none or it is a ".." itself.
                // Leading ".." are kept on a relative path ("../../a" stays) but dropped above the
                // root of an absolute path ("/../a" gives "/a").
                if (!names.isEmpty() && !"..".equals(names.getLast()))
                {
                    names.removeLast();
                }
                else if (!absolute)
                {
                    names.add(name);
                }
            }
            else
            {
                names.add(name);
            }
        }
        String result = String.join("/", names);
        if (absolute)
        {
            // An absolute path that reduces to nothing gives "/".
            return "/" + result;
        }
        if (result.isEmpty())
        {
            // A relative path that reduces to nothing, e.g. "a/..", gives ".".
            return ".";
        }
        return result;
    }

    /**
     * Sets the last modification time of a file.
     *
     * @param file the file
     * @param date the modification time
     * @return true if it was set
     */
    public boolean setLastFileModification(File file, Date date)
    {
        if (file == null || date == null)
        {
            return false;
        }
        return file.setLastModified(date.getTime());
    }

    /**
     * Selects the files (not directories) of a directory whose name or path matches a regular
     * expression. The path is compared with slashes as separators, e.g. "data/in/a.txt".
     *
     * @param regExp the regular expression, which has to be found in the name or path
     * @param path the directory to search in
     * @param matchPath true to match the path of the file, false to match only its name
     * @param recursive true to search the sub directories too
     * @param filter an additional file filter or null
     * @return the list of selected files, never null
     */
    public List<File> selectAllFiles(String regExp, String path, boolean matchPath, boolean recursive, FileFilter filter)
    {
        List<File> result = new ArrayList<File>();
        if (path == null)
        {
            return result;
        }
        Pattern pattern = null;
        if (regExp != null)
        {
            // A null expression selects all files; an invalid one throws a PatternSyntaxException.
            pattern = Pattern.compile(regExp);
        }
        // A path that does not exist or is no directory gives an empty list.
        selectFiles(new File(path), pattern, matchPath, recursive, filter, result);
        LOG.debug("Selected " + result.size() + " file(s) in path '" + path + "'.");
        return result;
    }

    /**
     * Visits all files and directories below (and including) a given file until the listener
     * returns false.
     *
     * @param listener the listener which processes the files
     * @param file the file or directory to start with
     * @return true if all files were visited, false if the listener ended the visit
     */
    public boolean visitAllFiles(FileVisitorListener listener, File file)
    {
        // The start file and each directory are passed to the listener before their children.
        // Returning false ends the whole visit, not only the current branch.
        if (!listener.process(file))
        {
            return false;
        }
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    if (!visitAllFiles(listener, child))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds the matching files of a directory to the result.
     *
     * @param dir the directory
     * @param pattern the pattern or null for all files
     * @param matchPath true to match the path, false to match the name
     * @param recursive true to search the sub directories too
     * @param filter the filter or null
     * @param result the result list
     */
    private void selectFiles(File dir, Pattern pattern, boolean matchPath, boolean recursive, FileFilter filter, List<File> result)
    {
        File[] children = dir.listFiles();
        if (children == null)
        {
            return;
        }
        for (File child : children)
        {
            // Directories are never added, and neither the pattern nor the filter is applied to
            // them, so the filter can not prune sub directories.
            if (child.isDirectory())
            {
                if (recursive)
                {
                    selectFiles(child, pattern, matchPath, recursive, filter, result);
                }
            }
            else
            {
                // The path is built from the given start path, e.g. "data/in/a.txt" for path
                // "data", with slashes on every platform. find() matches anywhere in the text; use
                // ^ and $ to match it whole.
                String text = matchPath ? child.getPath().replace('\\', '/') : child.getName();
                if ((pattern == null || pattern.matcher(text).find()) && (filter == null || filter.accept(child)))
                {
                    result.add(child);
                }
            }
        }
    }
}
