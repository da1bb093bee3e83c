package torvatra.util.generator;

/**
 * Marks the component that loads the source contents a {@link torvatra.parser.language.LanguageFileParser}
 * parses; the parser is given it by <code>setSourceContentLocator</code>.
 */
public interface SourceContentLocator
{
}
