package torvatra.parser.language.sql.statements;

/**
 * A view definition: CREATE [ OR REPLACE ] VIEW name AS select [ options ].
 */
public class SQLViewStatement extends SQLStatement
{
  /** Flag: OR REPLACE. */
  private final boolean replaceView;

  /** The view name (with its column list if one is given). */
  private final String viewName;

  /** The select statement. */
  private final SQLSelectStatement selectStatement;

  /** The options after the select. */
  private final String options;

  /**
   * Constructor.
   *
   * @param replaceView true for CREATE OR REPLACE VIEW.
   * @param viewName the view name, followed by its column list if one is given.
   * @param selectStatement the select statement.
   * @param options the options after the select (e.g. WITH READ ONLY), empty if there are none.
   */
  public SQLViewStatement(boolean replaceView, String viewName, SQLSelectStatement selectStatement, String options)
  {
    // The view name includes the column list as written, e.g. "v (a, b)". Options are an empty
    // text, not null, when there are none.
    this.replaceView = replaceView;
    this.viewName = viewName;
    this.selectStatement = selectStatement;
    this.options = options;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    // Reports VIEW, not CREATE, although the statement starts with CREATE.
    return "VIEW";
  }

  /**
   * @return true for CREATE OR REPLACE VIEW.
   */
  public boolean getReplaceView()
  {
    return replaceView;
  }

  /**
   * @return the view name, followed by its column list if one is given.
   */
  public String getViewName()
  {
    return viewName;
  }

  /**
   * @return the select statement.
   */
  public SQLSelectStatement getSelectStatement()
  {
    return selectStatement;
  }

  /**
   * @return the options after the select (e.g. WITH READ ONLY), empty if there are none.
   */
  public String getOptions()
  {
    return options;
  }
}
