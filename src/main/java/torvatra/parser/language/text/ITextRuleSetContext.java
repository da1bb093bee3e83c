package torvatra.parser.language.text;

/**
 * This is the context interface for the rule set and contains all data which is needed/can be used in the {@link ITextRuleSet}.<br>
 * Unused fields should be null or undefined!
 *
 * 
 * @see ITextRuleSet
 */
public interface ITextRuleSetContext
{
   /**
    * @return the delimiter (data can only be null if this is the "outer" most parser call)
    */
   public ITextDelimiter getDelimiter();
   
   /**
    * @return the current section to check
    */
   public ITextItem getTextItem();
   
   /**
    * @return the current parser context
    */
   public ITextParserContext getParserContext();
}
