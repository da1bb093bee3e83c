/*
 * Reads Java sources into an object-oriented model repository by giving the base reader a
 * JavaParser. The parser is created on the first getParser call and then reused, bound to the
 * repository that was current at that moment.
 */
package torvatra.model.oo.impl.java;

import torvatra.logger.Logger;
import torvatra.model.ModelType;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.AbstractOOModelReader;
import torvatra.parser.language.LanguageFileParser;
import torvatra.parser.language.oo.java.JavaParser;

public class JavaModelReader extends AbstractOOModelReader
{

  private static final Logger log = Logger.getLogger(JavaModelReader.class);

  private JavaParser parser = null;

  /**
   * @see torvatra.model.IModelReader#getSupportedModelTypes()
   */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    return new ModelType[] { ModelType.JAVA };
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#clone()
   */
  @Override
  public JavaModelReader clone()
  {
    JavaModelReader obj = (JavaModelReader) super.clone();
    return obj;
  }

  /**
   * @see torvatra.model.impl.AbstractModelReader#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return log;
  }

  @Override
  protected LanguageFileParser<IWritableOOModelRepository> getParser()
  {
    // The parser keeps the repository that was current when it was created, and later calls return
    // that same parser even if getCurrentModelRepository has changed since.
    if (parser == null)
    {
      log.debug(getLogInformation(), "Create JavaParser.");
      parser = new JavaParser(getLogInformation(), getCurrentModelRepository());
    }
    return parser;
  }

}
