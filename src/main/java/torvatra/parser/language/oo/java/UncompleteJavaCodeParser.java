package torvatra.parser.language.oo.java;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.parser.ParseException;
import torvatra.util.ProgressMonitor;

/**
 * A lenient Java parser for incomplete code: members that stand outside of any type declaration (such as a
 * file holding only some methods and attributes) are read into a class named like the compilation unit.
 * Everything else is read as by the {@link JavaParser}.
 */
public class UncompleteJavaCodeParser extends JavaParser
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(UncompleteJavaCodeParser.class);

  /** True while the class holding the members outside of a type is open. */
  private boolean implicitClassOpen;

  /**
   * Constructor.
   *
   * @param logInfo the log information
   * @param modelRep the model repository to fill; null creates a Java model repository
   */
  public UncompleteJavaCodeParser(LogInformation logInfo, IWritableOOModelRepository modelRep)
  {
    super(logInfo, modelRep);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void parse(String fileName, String content, ProgressMonitor progressMonitor) throws ParseException
  {
    // The flag is reset for every file, so a class opened for a previous file never takes members
    // of this one.
    implicitClassOpen = false;
    try
    {
      super.parse(fileName, content, progressMonitor);
    }
    finally
    {
      // Closing in finally matches the addClass of readTypeDeclaration with one closeClass, also
      // when super.parse throws.
      if (implicitClassOpen)
      {
        getModelRepository().closeClass();
        implicitClassOpen = false;
      }
    }
  }

  /**
   * Reads a type declaration; members outside of a type go into the class named like the compilation unit.
   *
   * @see torvatra.parser.language.oo.java.JavaParser#readTypeDeclaration()
   */
  @Override
  protected void readTypeDeclaration() throws ParseException
  {
    if (JavaSymbolToken.SEPARATOR.equals(getToken()))
    {
      readNextToken();
      return;
    }
    IModifiers modifiers = new ModifiersImpl();
    IMetaDataReferences annotations = readModifiersAndAnnotations(modifiers);
    // While the class is open, the first readType is skipped so that a type found after loose
    // members is read inside that class, not beside it.
    if (!implicitClassOpen && readType(modifiers, annotations))
    {
      return;
    }
    if (!implicitClassOpen)
    {
      String name = getCompilationUnitName();
      LOG.debug(getLogInformation(), "Read members outside of a type into the class " + name + ".");
      // The class starts at the line of the first member that stands outside of a type and is
      // public regardless of the modifiers read.
      getModelRepository().addClass(name, null, null, new ModifiersImpl(JavaModifier.PUBLIC), null, getLineNumber());
      implicitClassOpen = true;
    }
    if (!readType(modifiers, annotations))
    {
      // The modifiers and annotations read above go to the member, since readType did not take
      // them.
      readMemberDeclaration(getCompilationUnitName(), modifiers, annotations);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Logger getLogger()
  {
    return LOG;
  }
}
