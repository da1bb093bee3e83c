/*
 * Reads PlantUML text into the object-oriented model by supplying the shared base reader with a
 * PlantUML parser. It declares text models as its only supported input type.
 */
package torvatra.model.oo.impl.plantuml;

import torvatra.logger.Logger;
import torvatra.model.ModelType;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.AbstractOOModelReader;
import torvatra.parser.language.LanguageFileParser;
import torvatra.parser.language.oo.plantuml.PlantUMLParser;

public class PlantUMLModelReader extends AbstractOOModelReader
{
  /** The log instance */
  private static final Logger log = Logger.getLogger(PlantUMLModelReader.class);

  /**
   * {@inheritDoc}
   * @see  torvatra.model.impl.AbstractModelReader#getSupportedModelTypes()
   */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    // A fresh array on every call, so callers cannot alter a shared list.
    return new ModelType[]
        { ModelType.TEXT_MODEL };
  }

  /**
   * {@inheritDoc}
   * @see  torvatra.model.oo.impl.AbstractOOModelReader#getParser()
   */
  @Override
  protected LanguageFileParser<IWritableOOModelRepository> getParser()
  {
    // Built anew on each call, so the parser is bound to whichever repository and log information
    // are current.
    return new PlantUMLParser(getLogInformation(), getCurrentModelRepository());
  }

  /**
   * {@inheritDoc}
   * @see  torvatra.model.impl.AbstractModelReader#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return log;
  }

}
