package torvatra.swing;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * File choosers for the generators.
 */
public final class JPFileChooser
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(JPFileChooser.class);

  /**
   * Hidden constructor.
   */
  private JPFileChooser()
  {
  }

  /**
   * Lets the user choose java source files and directories. A chosen directory stands for the java files in it.
   *
   * @param startDirectory the directory the chooser starts in ("" for the user's default directory)
   * @param recursive true to take the java files of the sub directories of a chosen directory, too
   * @param logInformation the log information
   * @return the paths of the chosen java files, empty if the user cancelled
   */
  public static List<String> chooseJavaFiles(String startDirectory, boolean recursive, LogInformation logInformation)
  {
    JFileChooser chooser = new JFileChooser(startDirectory);
    chooser.setDialogTitle("Choose java files");
    // Directories must be selectable, since a chosen directory stands for its java files.
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setMultiSelectionEnabled(true);
    // The filter only limits what the dialog lists; addJavaFiles checks the .java ending again for
    // names typed in.
    chooser.setFileFilter(new FileNameExtensionFilter("Java source files", "java"));

    List<String> files = new ArrayList<String>();
    // Cancel and a dialog error both give the empty list.
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
    {
      LOG.info(logInformation, "No java files chosen.");
      return files;
    }
    for (File file : chooser.getSelectedFiles())
    {
      addJavaFiles(files, file, recursive);
    }
    LOG.debug(logInformation, "Chosen java files: " + files.size());
    return files;
  }

  /**
   * Adds a java file, or the java files of a directory.
   *
   * @param files the list to fill
   * @param file the file or directory
   * @param recursive true to descend into sub directories
   */
  private static void addJavaFiles(List<String> files, File file, boolean recursive)
  {
    if (file.isFile())
    {
      // The ending is case sensitive, so Foo.JAVA is left out.
      if (file.getName().endsWith(".java"))
      {
        files.add(file.getAbsolutePath());
      }
      return;
    }
    // Null for a path that is not a readable directory, for example one that does not exist; such
    // a path is skipped.
    File[] children = file.listFiles();
    if (children == null)
    {
      return;
    }
    // Sorted by path, so the order of the files does not depend on the directory listing.
    Arrays.sort(children);
    for (File child : children)
    {
      // The chosen directory is always read, and its files are always taken; sub directories are
      // entered only when recursive.
      if (child.isFile() || recursive)
      {
        addJavaFiles(files, child, recursive);
      }
    }
  }
}
