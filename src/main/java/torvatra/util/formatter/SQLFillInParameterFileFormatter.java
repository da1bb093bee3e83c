package torvatra.util.formatter;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import torvatra.database.NullType;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.SQLAlterStatement;
import torvatra.parser.language.sql.statements.SQLCreateStatement;
import torvatra.parser.language.sql.statements.SQLDeleteStatement;
import torvatra.parser.language.sql.statements.SQLDropStatement;
import torvatra.parser.language.sql.statements.SQLInsertStatement;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.SQLUpdateStatement;
import torvatra.util.StringHelper;

/**
 * This class formats a SQL  string and adds automatically all wildcards.
 */
public class SQLFillInParameterFileFormatter extends SQLFileFormatter
{
  /** A simple date format. */
  private static final SimpleDateFormat DATE_FORMAT      = new SimpleDateFormat ( "yyyy-MM-dd" );
  /** A simple time format. */
  private static final SimpleDateFormat TIME_FORMAT      = new SimpleDateFormat ( "HH:mm:ss" );
  /** A simple timestamp format. */
  private static final SimpleDateFormat TIMEDATE_FORMAT  = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );

  /** Our number format. */
  private DecimalFormat numberFormat = null;

  /** The parameter which are used. */
  private Object[] param=null;

  /** The actual counter. */
  private int  counter;
  
  /**
   * Init the config with default values.
   */
  public SQLFillInParameterFileFormatter()
  {
    super();

    // init counter
    setExecutionParameters(null);
  }

  /**
   * Init with this parameter.
   * @param newline the newline token
   * @param indent the indent character
   * @param indentLevel the number of indent characters
   * @param distance the distance between characters to align tokens on the same row
   * @param nextIndent the number of indents for the next level
   */
  public SQLFillInParameterFileFormatter(String newline, String indent, int indentLevel, int distance, int nextIndent)
  {
    super(newline, indent, indentLevel, distance, nextIndent);
    // init counter
    setExecutionParameters(null);
  }
  
  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */    
  public void createContent(SQLStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createContent(m);
  }
  
  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */       
  public void createSelectStatement( SQLSelectStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createSelectStatement(m);
  }
  
  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */       
  public void createUpdateStatement( SQLUpdateStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createUpdateStatement(m);
  }

  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */       
  public void createInsertStatement( SQLInsertStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createInsertStatement(m);
  }

  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */       
  public void createDeleteStatement( SQLDeleteStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createDeleteStatement(m);
  }

  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */       
  public void createCreateStatement( SQLCreateStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createCreateStatement(m);
  }

  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */       
  public void createAlterStatement( SQLAlterStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createAlterStatement(m);
  }

  /**
   * Creates a SQL content.
   * @param m the statement to convert
   * @param object the execution parameters
   */       
  public void createDropStatement( SQLDropStatement m, Object[] object)
  {
    // init counter
    setExecutionParameters(object);

    // create SQL 
    super.createDropStatement(m);
  }

  /**
   * Clones this object.
   * @return the a copy of this object
   */
  public SQLFillInParameterFileFormatter clone()
  {
    SQLFillInParameterFileFormatter obj=(SQLFillInParameterFileFormatter)super.clone();
   
    // copy reference
    obj.setExecutionParameters(param);
    
    return obj;
  }
  
  /**
   * Sets the execution paramaters.
   * @param object the parameter
   */
  private void setExecutionParameters(Object[] object) 
  {
    // init counter
    this.param=object;
    this.counter=0;
    // A new format is created per call because a DecimalFormat is not thread safe and is not
    // shared.
    this.numberFormat  = (DecimalFormat)NumberFormat.getInstance(Locale.ROOT);
    // Writes at least two and at most six decimals, e.g. 1.5 gives 1.50 and 1.1234567 gives
    // 1.123457. The root locale is used, so the decimal separator is always a point.
    this.numberFormat.applyPattern("#####0.00####");
    this.numberFormat.setDecimalSeparatorAlwaysShown(false);
  }
  
  /**
   * Override for adding again the
   * parameter.
   * @param token the last matched token
   * @param separator the last separator
   * @param exp the original holder place
   * @return the replacements
   */
  protected String replaceSQLReplaceHolder(SQLSymbolToken token, SQLSymbolToken separator, String exp)
  {
    String result=super.replaceSQLReplaceHolder(token,separator, exp);
    // Placeholders are filled in order of appearance; once the parameters run out, the result from
    // the base class is kept.
    if ((param!=null) && (counter<param.length))
    {
      result=StringHelper.replace(exp, "?", convertParameterToString(param[counter]));
    }
    // The counter advances even without a parameter, so the position always matches the
    // placeholder index.
    counter++;
    
    return result;
  }
  
  /**
   * Converts the parameter data into a string format.
   * @param object the data
   * @return the data as string
   */
  protected String convertParameterToString(Object object)
  {
    if (object==null) return "NULL";
    if (object instanceof NullType) return "NULL";
    // quotes inside the value are doubled to keep the SQL literal intact
    if (object instanceof String) return "'"+((String)object).replace("'", "''")+"'";
    // Checked before Timestamp and java.util.Date, which are matched further down, so
    // java.sql.Date keeps the date-only format.
    if (object instanceof Date) return "'" +formatDate(DATE_FORMAT, object) +"'";
    if (object instanceof Time) return "'" +formatDate(TIME_FORMAT, object) +"'";
    // Timestamp extends java.util.Date, so it must be tested before the general Date case;
    // fractional seconds are dropped.
    if (object instanceof Timestamp) return "'" +formatDate(TIMEDATE_FORMAT, object) +"'";
    if (object instanceof java.util.Date) return "'" +formatDate(TIMEDATE_FORMAT, object) +"'";
    // Floating point values are written as quoted text with the pattern set in
    // setExecutionParameters.
    if (object instanceof Double) return "'" +numberFormat.format(object) +"'";
    if (object instanceof java.lang.Float) return "'" +numberFormat.format(object) +"'";
    // Other types, such as integers, use toString without quotes.
    return object+"";
  }

  /**
   * Formats a date with a shared format, one thread at a time.
   * @param format the shared format
   * @param object the data
   * @return the data as string
   */
  private static String formatDate(SimpleDateFormat format, Object object)
  {
    synchronized (format)
    {
      return format.format(object);
    }
  }
}
