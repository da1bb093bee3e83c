/*
 * Orders FileIds by their full filename alone, using String natural order after giving each name a
 * leading slash.
 */
package torvatra.repository;

import java.util.Comparator;

/**
 * Comparator for FileIds. Note: this only compares the full filename!
 */
public class FileIdComparator implements Comparator<FileId>
{
    @Override
    public int compare(FileId o1, FileId o2)
    {
        if(o1 == null) return -1;
        if(o2 == null) return -1;
        
        String f1 = o1.getFullFilename();
        String f2 = o2.getFullFilename();
        // A path without a leading slash, such as "docs/a.txt", becomes "/docs/a.txt" so it sorts
        // among rooted names.
        if(f1.startsWith("/") == false)
        {
            f1 = "/"+f1;
        }
        if(f2.startsWith("/") == false)
        {
            f2 = "/"+f2;
        }
        return f1.compareTo(f2);
    }
}
