package torvatra.util.formatter;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.SQLStatement;

/**
 * This class formats a SQL  string and adds automatically all wildcards.
 */
public class SQLValueFileFormatter extends SQLFileFormatter
{
  /** The parameter which are used. */
  private List<String> values=null;

  /** The actual counter. */
  private int  counter;
  
  /**
   * Init the config with default values.
   */
  public SQLValueFileFormatter()
  {
    super();

    // Placeholder replacement is switched on so that replaceSQLReplaceHolder is called for each
    // parameter.
    enableReplaceParameterHolder(true);
    // init counter
    this.counter=0;
    this.values=null;
  }

  /**
   * Init with this parameter.
   * @param newline the newline token
   * @param indent the indent character
   * @param indentLevel the number of indent characters
   * @param distance the distance between characters to align tokens on the same row
   * @param nextIndent the number of indents for the next level
   */
  public SQLValueFileFormatter(String newline, String indent, int indentLevel, int distance, int nextIndent)
  {
    super(newline, indent, indentLevel, distance, nextIndent);
    enableReplaceParameterHolder(true);
    // init counter
    this.counter=0;
    this.values=null;
  }

  /**
   * Creates a SQL content.
   * @param stmnt the statement to convert
   * @param valueList the values to use
   */       
  public void createContent( SQLStatement stmnt,  List<String> valueList)
  {
    if (stmnt==null) return;
    
    this.values = valueList;
    super.createContent(stmnt);
  }
  
  /**
   * Creates a SQL content.
   * @param stmnts map of statements to convert
   * @param valueList the values to use
   */       
  public void createContent( Map<String,SQLStatement> stmnts,  List<String> valueList)
  {
    if (stmnts==null) return;
    
    this.values = valueList;
    
    // create statements
    long maxStatements = stmnts.size();
    long id = 1;
    for (String query : stmnts.keySet())
    {
      SQLStatement stmnt = stmnts.get(query); 
      // Each statement uses the same value list, but the counter is not reset, so later statements
      // continue with the next values.
      createContent(stmnt, valueList);
      // Statements are separated by ";" only when there are several; the last one gets no trailing
      // newline. The order follows the key order of the map.
      if (maxStatements>1)
      {
        addContent(";");
        if (id<maxStatements)
        {
          addContent("\n");
        }
      }
      id++;
    }
  }

  /**
   * Override for adding again the
   * parameter.
   * @param token the last matched token
   * @param separator the last separator
   * @param exp the original expression
   * @return the text replacements
   */
  protected String replaceSQLReplaceHolder(SQLSymbolToken token, SQLSymbolToken separator, String exp)
  {
    String result=exp;
    if(matchExpression(exp))
    {
      if ((values!=null) && (values.size()>counter))
      {
        String replacement=values.get(counter);
        try
        {
          // The counter is raised before replacing, so a failed replacement still uses up its
          // value.
          counter++;
          // Matches &n with optional quotes around it, or ?. The value is quoted, so "$" or "\"
          // inside a value is inserted literally.
          result=exp.replaceAll("('?&\\d+'?)|(\\?)",Matcher.quoteReplacement(replacement));
        }
        catch(RuntimeException e)
        {
          // counldn't replace them
        }
      }
      else
      {
        result=super.replaceSQLReplaceHolder(token,separator, exp);
      }
    }
    return result;
  }
}
