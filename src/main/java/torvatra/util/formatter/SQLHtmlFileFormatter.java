package torvatra.util.formatter;

/**
 * This class formats a SQL  string. This is a special version to add html layout.
 */
public class SQLHtmlFileFormatter extends SQLFileFormatter
{
  /**
   * Clones this object.
   * @return the a copy of this object
   */
  public SQLHtmlFileFormatter clone()
  {
    SQLHtmlFileFormatter obj=(SQLHtmlFileFormatter)super.clone();
    
    return obj;
  }

  /* (non-Javadoc)
   * @see torvatra.util.formatter.SQLFileFormatter#prepareToken(java.lang.String)
   */
  protected String prepareToken(String token)
  {
    if (token==null) return "";
    
    // The token is wrapped without HTML escaping.
    return "<span class=\"keyword\">"+token+"</span>";
  }
}
