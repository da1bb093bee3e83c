package torvatra.resource;

import java.io.File;

/**
 * Called once per visited file; returning false ends the visit early.
 */
public interface FileVisitorListener
{

    /**
     * Process the given file.
     * 
     * @param file the file
     * @return true if other files have to be checked, otherwise false
     */
    public boolean process(File file);

}
