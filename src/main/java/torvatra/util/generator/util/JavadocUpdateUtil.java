package torvatra.util.generator.util;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.ICommentLine;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.CommentLineImpl;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.metadata.IMetaDataDeclaration;

/**
 * Keeps the Javadoc of generated or updated code in line with the code: the <code>@param</code> lines follow
 * the parameters (in their order, lines of removed parameters are dropped), a <code>@return</code> line exists
 * exactly for methods returning a value, and each declared exception has a <code>@throws</code> (or
 * <code>@exception</code>) line. Types get their <code>@author</code> and <code>@version</code> lines.
 */
public final class JavadocUpdateUtil
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(JavadocUpdateUtil.class);

  /** The parameter tag. */
  private static final String PARAM_TAG = "@param";

  /** The return tag. */
  private static final String RETURN_TAG = "@return";

  /** The exception tag. */
  private static final String THROWS_TAG = "@throws";

  /** The old exception tag. */
  private static final String EXCEPTION_TAG = "@exception";

  /** The author tag. */
  private static final String AUTHOR_TAG = "@author";

  /** The version tag. */
  private static final String VERSION_TAG = "@version";

  /**
   * No instances.
   */
  private JavadocUpdateUtil()
  {
  }

  /**
   * Updates the Javadoc of a method or constructor. The comment of the new symbol is taken if the original
   * has none or if forced; then the comment is brought in line with the parameters, the return type and the
   * exceptions of the original symbol. A symbol without comment gets one.
   *
   * @param logInfo the log information
   * @param orgSym the method or constructor to update
   * @param newSym the symbol whose comment may be taken, or null
   * @param force true to take the comment of the new symbol even if the original has one
   * @return true if the comment of the original symbol changed
   */
  public static boolean updateJavadoc(LogInformation logInfo, IConstructor orgSym, IConstructor newSym, boolean force)
  {
    if (orgSym == null)
    {
      return false;
    }
    IComment comment = orgSym.getComment();
    // The comment of newSym is taken only if it is another object, and only when forced or when
    // orgSym has no comment.
    if (newSym != null && newSym != orgSym && newSym.getComment() != null && (force || comment == null))
    {
      comment = newSym.getComment().clone();
    }
    List<ICommentLine> lines = (comment == null) ? new ArrayList<ICommentLine>() : comment.getComments();

    List<ICommentLine> description = new ArrayList<ICommentLine>();
    List<ICommentLine> others = new ArrayList<ICommentLine>();
    List<ICommentLine> exceptions = new ArrayList<ICommentLine>();
    ICommentLine returnLine = null;
    // Lines are sorted by tag. @param lines are left out here and rebuilt below from the
    // parameters, so they follow the parameter order and lines of removed parameters are dropped.
    // Only the last @return line is kept.
    for (ICommentLine line : lines)
    {
      if (line.getTag() == null)
      {
        description.add(line);
      }
      else if (THROWS_TAG.equals(line.getTag()) || EXCEPTION_TAG.equals(line.getTag()))
      {
        exceptions.add(line);
      }
      else if (RETURN_TAG.equals(line.getTag()))
      {
        returnLine = line;
      }
      else if (!PARAM_TAG.equals(line.getTag()))
      {
        others.add(line);
      }
    }
    if (description.isEmpty())
    {
      // Only a comment without untagged lines gets this generated description.
      description.add(new CommentLineImpl(null, null, (orgSym instanceof IMethod) ? "The method " + orgSym.getName() + "."
        : "Constructor.", null));
    }

    // Order of the result: description, @param, @return, exception lines, then all other tags.
    List<ICommentLine> result = new ArrayList<ICommentLine>(description);
    if (orgSym.getParameters() != null)
    {
      for (IParameter p : orgSym.getParameters())
      {
        // Lines are matched by the first word of their text. Two parameters with the same name
        // reuse the same line.
        ICommentLine line = findLine(lines, PARAM_TAG, null, p.getName());
        if (line == null)
        {
          // Example: a parameter count without a comment gives "count the count".
          String text = (p.getComment() != null && p.getComment().trim().length() > 0) ? p.getComment().trim() : "the " + p.getName();
          line = new CommentLineImpl(null, PARAM_TAG, p.getName() + " " + text, null);
        }
        result.add(line);
      }
    }
    if (orgSym instanceof IMethod)
    {
      IMethod method = (IMethod) orgSym;
      // A missing return type counts as void, so no @return line is kept.
      boolean returnsValue = method.getReturnType() != null && !"void".equals(method.getReturnType().getType());
      if (returnsValue && returnLine == null)
      {
        returnLine = new CommentLineImpl(null, RETURN_TAG, "the " + FileGeneratorUtil.cutPackageName(method.getReturnType().getType()), null);
      }
      if (returnsValue)
      {
        result.add(returnLine);
      }
    }
    // All existing exception lines are kept, including those of exceptions that are no longer
    // declared.
    result.addAll(exceptions);
    if (orgSym.getExceptions() != null)
    {
      for (IException e : orgSym.getExceptions())
      {
        String name = e.getType() == null ? e.getName() : e.getType().getType();
        String simpleName = FileGeneratorUtil.cutPackageName(name);
        // A line naming the exception by full or simple name counts. Example: "@throws IOException
        // ..." matches java.io.IOException.
        if (findLine(exceptions, THROWS_TAG, EXCEPTION_TAG, name) == null
            && findLine(exceptions, THROWS_TAG, EXCEPTION_TAG, simpleName) == null)
        {
          result.add(new CommentLineImpl(null, THROWS_TAG, simpleName + " if an error occurs", null));
        }
      }
    }
    result.addAll(others);

    // Nothing changes only when the result holds the same line objects in the same order and the
    // comment is still orgSym's own. Any new line or taken comment counts as a change.
    if (comment != null && sameLines(comment.getComments(), result) && comment == orgSym.getComment())
    {
      return false;
    }
    IComment newComment = new CommentImpl(result);
    // The single-line form is kept only if the old comment had it and the result has just one
    // line.
    if (comment instanceof CommentImpl && ((CommentImpl) comment).isSingleLineComment() && result.size() == 1)
    {
      newComment.setSingleLineComment(true);
    }
    orgSym.setComment(newComment);
    if (LOG.isDebugEnabled())
    {
      LOG.debug(logInfo, "Updated the Javadoc of " + orgSym.getName() + ".");
    }
    return true;
  }

  /**
   * Updates the Javadoc of a type or annotation declaration: the comment of the new symbol is taken if the
   * original has none or if forced; the comment gets the <code>@author</code> and <code>@version</code> lines
   * if they are missing and given.
   *
   * @param logInfo the log information
   * @param sym the declaration to update
   * @param newSym the declaration whose comment may be taken, or null
   * @param author the author or null
   * @param version the version or null
   * @param force true to take the comment of the new declaration even if the original has one
   * @return true if the comment of the declaration changed
   */
  public static boolean updateJavadoc(LogInformation logInfo, IMetaDataDeclaration sym, IMetaDataDeclaration newSym, String author,
                                      String version, boolean force)
  {
    if (sym == null)
    {
      return false;
    }
    boolean changed = false;
    IComment comment = sym.getComment();
    // A comment equal to the current one is not taken and does not count as a change.
    if (newSym != null && newSym != sym && newSym.getComment() != null && (force || comment == null)
        && !newSym.getComment().equals(comment))
    {
      comment = newSym.getComment().clone();
      changed = true;
    }
    if (comment == null)
    {
      comment = new CommentImpl();
      comment.addComment("The " + sym.getTypeIdentifier() + " " + sym.getName() + ".");
      changed = true;
    }
    // Author and version lines are added only when their value is non-empty and the comment has no
    // such tag yet.
    if (author != null && author.length() > 0 && !comment.contains(AUTHOR_TAG))
    {
      comment.addComment(AUTHOR_TAG, author);
      changed = true;
    }
    if (version != null && version.length() > 0 && !comment.contains(VERSION_TAG))
    {
      comment.addComment(VERSION_TAG, version);
      changed = true;
    }
    if (changed)
    {
      sym.setComment(comment);
      LOG.debug(logInfo, "Updated the Javadoc of " + sym.getName() + ".");
    }
    return changed;
  }

  /**
   * Takes the header comment of the new compilation unit if it has one that differs.
   *
   * @param logInfo the log information
   * @param orgSym the compilation unit to update
   * @param newSym the new compilation unit
   * @return true if changed
   */
  public static boolean updateHeaderComment(LogInformation logInfo, ICompilationUnit orgSym, ICompilationUnit newSym)
  {
    // A new unit without a header comment never clears the header of the original.
    if (orgSym == null || newSym == null || newSym.getHeaderComment() == null
        || newSym.getHeaderComment().equals(orgSym.getHeaderComment()))
    {
      return false;
    }
    orgSym.setHeaderComment(newSym.getHeaderComment().clone());
    LOG.debug(logInfo, "Updated the header comment of " + orgSym.getName() + ".");
    return true;
  }

  /**
   * Takes the footer comment of the new compilation unit if it has one that differs.
   *
   * @param logInfo the log information
   * @param orgSym the compilation unit to update
   * @param newSym the new compilation unit
   * @return true if changed
   */
  public static boolean updateFooterComment(LogInformation logInfo, ICompilationUnit orgSym, ICompilationUnit newSym)
  {
    if (orgSym == null || newSym == null || newSym.getFooterComment() == null
        || newSym.getFooterComment().equals(orgSym.getFooterComment()))
    {
      return false;
    }
    orgSym.setFooterComment(newSym.getFooterComment().clone());
    LOG.debug(logInfo, "Updated the footer comment of " + orgSym.getName() + ".");
    return true;
  }

  /**
   * Finds the line with one of the tags whose first word is the given key.
   *
   * @param lines the lines
   * @param tag the tag
   * @param otherTag another accepted tag or null
   * @param key the key
   * @return the line or null
   */
  private static ICommentLine findLine(List<ICommentLine> lines, String tag, String otherTag, String key)
  {
    for (ICommentLine line : lines)
    {
      // A null key never matches. The tag must be one of the two given ones.
      if ((tag.equals(line.getTag()) || (otherTag != null && otherTag.equals(line.getTag()))) && key != null
          && key.equals(firstWord(line.getDescription())))
      {
        return line;
      }
    }
    return null;
  }

  /**
   * Gets the first word of a text.
   *
   * @param text the text or null
   * @return the first word or null
   */
  private static String firstWord(String text)
  {
    if (text == null)
    {
      return null;
    }
    // Trimming first keeps leading blanks from giving an empty first word. Empty text gives "".
    String t = text.trim();
    int i = 0;
    while (i < t.length() && !Character.isWhitespace(t.charAt(i)))
    {
      i++;
    }
    return t.substring(0, i);
  }

  /**
   * Compares two lists of comment lines by their tags and descriptions.
   *
   * @param a the first lines
   * @param b the second lines
   * @return true if equal
   */
  private static boolean sameLines(List<ICommentLine> a, List<ICommentLine> b)
  {
    if (a.size() != b.size())
    {
      return false;
    }
    for (int i = 0; i < a.size(); i++)
    {
      // Lines are compared by reference, not by tag and description.
      if (a.get(i) != b.get(i))
      {
        return false;
      }
    }
    return true;
  }
}
