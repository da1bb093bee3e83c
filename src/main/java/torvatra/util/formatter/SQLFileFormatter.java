package torvatra.util.formatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import torvatra.logger.Logger;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.SQLAlterStatement;
import torvatra.parser.language.sql.statements.SQLCreateStatement;
import torvatra.parser.language.sql.statements.SQLDeleteStatement;
import torvatra.parser.language.sql.statements.SQLDropStatement;
import torvatra.parser.language.sql.statements.SQLInsertStatement;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.SQLUpdateStatement;
import torvatra.parser.language.sql.statements.SQLViewStatement;
import torvatra.parser.language.sql.statements.elements.AbstractSQLHelper;
import torvatra.parser.language.sql.statements.elements.SQLAttributes;
import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.parser.language.sql.statements.elements.SQLGroupBy;
import torvatra.parser.language.sql.statements.elements.SQLHaving;
import torvatra.parser.language.sql.statements.elements.SQLOrderBy;
import torvatra.parser.language.sql.statements.elements.SQLParameters;
import torvatra.parser.language.sql.statements.elements.SQLSet;
import torvatra.parser.language.sql.statements.elements.SQLUnion;
import torvatra.parser.language.sql.statements.elements.SQLWhere;
import torvatra.parser.language.sql.statements.elements.SQLWith;
import torvatra.util.KeyValueHolder;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.StringHelper;

/**
 * Lays parsed SQL statements out as indented text and adds them to the formatter's content. Every
 * keyword passes through prepareToken, and every key token passes through processStartProcessKey,
 * so subclasses can change either one in a single place.
 */
public class SQLFileFormatter extends AbstractStringFileFormatter
{
    /**
     * Matches positional placeholders: "&" followed by digits, optionally wrapped in single
     * quotes, or a single "?".
     */
    public static final String SQL_REPLACE_HOLDER = "('?&\\d+'?)|(\\?)";

    // preparation object
    private RegularExpressionHolder regularExpression = new RegularExpressionHolder(SQL_REPLACE_HOLDER);

    /**
     * The logger.
     */
    private static Logger log = Logger.getLogger(SQLFileFormatter.class);

    /**
     * Off by default, so placeholders are written as they appear.
     */
    private boolean replaceParameterHolder = false;

    /**
     * Default constructor.
     */
    public SQLFileFormatter()
    {
        super();
    }

    /**
     * Constructor.
     * 
     * @param nl
     *            new line character.
     * @param indent
     *            indent character.
     * @param max
     *            line max length.
     * @param num
     *            number of indent characters.
     * @param initialIndentLevel
     *            initial indention level of the content to format.
     */
    public SQLFileFormatter(String nl, String indent, int num, int max, int initialIndentLevel)
    {
        super(nl, indent, num, max, initialIndentLevel);
    }
    
    public void enableReplaceParameterHolder(boolean enabled)
    {
        this.replaceParameterHolder = enabled;
    }

    public boolean isReplaceParameterHolderEnabled()
    {
        return this.replaceParameterHolder;
    }

    protected boolean matchExpression(String exp)
    {
        // The expression is only tested while replacement is enabled.
        return isReplaceParameterHolderEnabled() && regularExpression.match(exp);
    }

    /**
     * {@inheritDoc}
     */
    public void createContent(Map<String, SQLStatement> statements)
    {
        if (statements == null)
        {
            return;
        }
        long maxStatements = statements.size();
        long id = 1;
        String name;
        SQLStatement stmnt;
        // Statements are written in the key iteration order of the given map.
        for (Iterator<String> it = statements.keySet().iterator(); it.hasNext();)
        {
            name = it.next();
            stmnt = statements.get(name);
            createContent(stmnt);
            // Semicolons are written only when there is more than one statement, so a lone
            // statement gets none. Three statements give "s1;\ns2;\ns3;", with no line break after
            // the last.
            if (maxStatements > 1)
            {
                addContent(";");
                if (id < maxStatements)
                {
                    addContent("\n");
                }
            }
            id++;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void createContent(SQLStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }

        // The WITH clause is written before whatever statement follows, at the current indent
        // level.
        if (stmnt.getWith() != null)
        {
            addContent(addWith(stmnt.getWith(), getIndentLevel()));
        }

        // Dispatch goes by method name, and the cast assumes the name matches the statement's
        // class. A mismatch throws ClassCastException.
        if ("SELECT".equals(stmnt.getMethodName()))
        {
            createSelectStatement((SQLSelectStatement) stmnt);
        }
        else
            if ("UPDATE".equals(stmnt.getMethodName()))
            {
                createUpdateStatement((SQLUpdateStatement) stmnt);
            }
            else
                if ("INSERT".equals(stmnt.getMethodName()))
                {
                    createInsertStatement((SQLInsertStatement) stmnt);
                }
                else
                    if ("DELETE".equals(stmnt.getMethodName()))
                    {
                        createDeleteStatement((SQLDeleteStatement) stmnt);
                    }
                    else
                        if ("CREATE".equals(stmnt.getMethodName()))
                        {
                            createCreateStatement((SQLCreateStatement) stmnt);
                        }
                        else
                            if ("VIEW".equals(stmnt.getMethodName()))
                            {
                                createViewStatement((SQLViewStatement) stmnt);
                            }
                            else
                                if ("ALTER".equals(stmnt.getMethodName()))
                                {
                                    createAlterStatement((SQLAlterStatement) stmnt);
                                }
                                else
                                    if ("DROP".equals(stmnt.getMethodName()))
                                    {
                                        createDropStatement((SQLDropStatement) stmnt);
                                    }
                                    else
                                    {
                                        // For an unknown name no statement body is written, but
                                        // WITH text already added stays in the content.
                                        log.error("Unknown method:" + stmnt.getMethodName());
                                    }
    }

    /**
     * {@inheritDoc}
     */
    public void createCreateStatement(SQLCreateStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }
        // A create statement needs parameters and a type; either being null ends in a
        // NullPointerException.
        SQLParameters parameters = stmnt.getParameters();

        KeyValueHolder headerHolder = prepareCreateHeaderList(parameters.getExpressions());
        // The key of body holds the lines from "(" through the last column. The value holds the
        // lines from the closing ")" onward.
        KeyValueHolder body = prepareCreateExpressionList((List) headerHolder.getValue(), getIndentLevel() + 1);
        String type = stmnt.getType();
        String s = prepareToken("CREATE") + " " + type.toUpperCase() + " " + headerHolder.getKey();
        s += getNewLine();
        s += prepareCreateColumns((List) body.getKey());
        s += createBlockIndention("", "", "", "", (List) body.getValue(), getLineMaxLength(), getIndentLevel(), false,
                true, true, false, false); 
        addContent(s);
    }

    /**
     * {@inheritDoc}
     */
    public void createViewStatement(SQLViewStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }
        // "CREATE " and "OR REPLACE " carry their own trailing space. The method name and view
        // name follow them.
        String s = prepareToken("CREATE ");
        if (stmnt.getReplaceView())
        {
            s += prepareToken("OR REPLACE ");
        }
        s += stmnt.getMethodName() + " " + stmnt.getViewName() + " " + prepareToken("AS");
        s += getNewLine();
        addContent(s);
        // The select is indented one level deeper. The options are appended after a new line
        // without further formatting.
        addContent(getSelectStatement(stmnt.getSelectStatement(), getIndentLevel() + 1));
        addContent(getNewLine());
        addContent(stmnt.getOptions());
    }

    /**
     * {@inheritDoc}
     */
    public void createAlterStatement(SQLAlterStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }
        SQLParameters parameters = stmnt.getParameters();
        List<String> exp = prepareExpressionList(parameters.getExpressions(), getIndentLevel());

        // check the new line conditions
        String type = stmnt.getType();
        // Lines that continue an ALTER are indented one level deeper than the statement.
        String s = createBlockIndention(getIndent(getIndentLevel()), prepareToken("ALTER") + " "
                + type.toUpperCase() + " ", "", "", exp, getLineMaxLength(), getIndentLevel() + 1, false, true, true,
                false, false);

        addContent(s);
    }

    /**
     * {@inheritDoc}
     */
    public void createDropStatement(SQLDropStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }
        SQLParameters parameters = stmnt.getParameters();
        List<String> exp = prepareExpressionList(parameters.getExpressions(), getIndentLevel());

        // check the new line conditions
        String type = stmnt.getType();
        String publicDef = "";
        if (stmnt.isPublic())
        {
            // PUBLIC goes between DROP and the object type.
            publicDef = prepareToken("PUBLIC") + " ";
        }
        // Unlike ALTER, lines that continue a DROP stay at the statement's own level.
        String s = createBlockIndention(getIndent(getIndentLevel()), prepareToken("DROP") + " "
                + publicDef + type.toUpperCase() + " ", "", "", exp, getLineMaxLength(), getIndentLevel(), false, true,
                true, false, false);

        addContent(s);
    }

    /**
     * {@inheritDoc}
     */
    public void createSelectStatement(SQLSelectStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }
        addContent(getSelectStatement(stmnt, getIndentLevel()));
    }

    /**
     * Retrieves the select statement as string for all sub elements.
     * 
     * @param stmnt
     *            a select statement.
     * @param indentLevel
     *            a indention level.
     * @return String the string representation.
     */
    public String getSelectStatement(SQLSelectStatement stmnt, int indentLevel)
    {
        if (stmnt == null)
        {
            return "";
        }
        SQLFrom from = stmnt.getFrom();
        // A select without FROM yields an empty string, attributes included.
        if (from == null)
        {
            return "";
        }

        String initialIndent = "";
        String result = addAttributes(initialIndent, stmnt.getAttributes(), stmnt.selectDistinct(), indentLevel);

        // check that attributes is displayed on more than one line
        String fromIndent = ""; // if attributes are one line then from has no indent
        // Multi-line attributes put FROM on its own line at indentLevel. Single-line attributes
        // keep FROM on the same line after a space: "SELECT a, b FROM t".
        if (result.indexOf(getNewLine()) >= 0)
        {
            result += getNewLine();
            fromIndent = getIndent(indentLevel);
        }
        else
            if (!result.endsWith(getNewLine()))
            {
                result += " ";
            }

        // prepare from statement
        String s = prepareFrom(fromIndent + prepareToken("FROM") + " ", from, indentLevel + 1);
        result += s;

        if ((stmnt.getWhere() != null) && (stmnt.getGroupBy() != null) && (stmnt.getHaving() != null)
                && (stmnt.getUnion() != null) && (stmnt.getOrderBy() != null) && (s.indexOf(getNewLine()) > 0))
        {
            // Additional newline characters after from, if it contains more than one line.
            // We do not want newline characters if only one line exists.
            // add new line after from if multiline
            result = StringHelper.trimRight(result);
            if (!result.endsWith(getNewLine()))
            {
                result += getNewLine();
            }
        }

        // The clause order is fixed and UNION is appended last, after ORDER BY. Each add method
        // returns its input unchanged when its element is null.
        result = addWhere(result, stmnt.getWhere(), indentLevel, true);
        result = addGroupBy(result, stmnt.getGroupBy(), indentLevel);
        result = addHaving(result, stmnt.getHaving(), indentLevel);
        result = addOrderBy(result, stmnt.getOrderBy(), indentLevel);
        result = addUnion(result, stmnt.getUnion(), indentLevel);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void createInsertStatement(SQLInsertStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }

        String tableName = stmnt.getTableName();
        String header = getIndent(getIndentLevel()) + prepareToken("INSERT INTO") + " " + tableName + " ";
        List columnNames = stmnt.getColumnNames();
        if ((columnNames != null) && (columnNames.size() > 0))
        {
            header = createBlockIndention(header, "( ", " ) ", ", ", columnNames, getLineMaxLength(),
                    getIndentLevel() + 1, false, true, true, false, false);
        }

        // A column list that wrapped onto several lines puts VALUES on a new line one level
        // deeper. Otherwise VALUES follows on the header line.
        boolean newline = header.indexOf('\n') >= 0;
        int level = getIndentLevel();
        if (newline)
        {
            // values ( will be in a new line
            header += getNewLine();
            level++;
        }

        if ((stmnt.getValues() != null) && (!stmnt.getValues().isEmpty()))
        {
            // Values go through placeholder replacement; the column names do not.
            String s = createBlockIndention(header, prepareToken("VALUES") + "( ", " )", ", ",
                    replaceSQLReplaceHolder(null, null, stmnt.getValues()), getLineMaxLength(), level, false, true, newline, false, false);
            addContent(s);
        }
        else
        {
            // Without values the statement is INSERT ... SELECT, and the select is placed at the
            // same level VALUES would have used.
            addContent(header);
            addContent(getSelectStatement(stmnt.getSelectStatement(), level));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void createUpdateStatement(SQLUpdateStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }
        SQLSet updateValues = stmnt.getUpdateValues();
        // An update needs its SET values; null values end in a NullPointerException.
        List<String> exp = prepareExpressionList(updateValues.getExpressions(), getIndentLevel());

        String tableName = stmnt.getTableName();
        String s = createBlockIndention(getIndent(getIndentLevel()), prepareToken("UPDATE") + " "
                + tableName + " ", "", "", exp, getLineMaxLength(), getIndentLevel() + 1, false, true, true, false, false);

        if (stmnt.getWhere() != null)
        {
            s = addWhere(s, stmnt.getWhere(), getIndentLevel(), true);
        }

        addContent(s);
    }

    /**
     * {@inheritDoc}
     */
    public void createDeleteStatement(SQLDeleteStatement stmnt)
    {
        if (stmnt == null)
        {
            return;
        }
        SQLFrom from = stmnt.getFrom();
        if (from == null)
        {
            return;
        }

        List fromEntries = from.getFromEntries();
        // Without from entries nothing is written for the DELETE.
        if (fromEntries == null)
        {
            return;
        }
        String s = prepareFrom(getIndent(getIndentLevel()) + prepareToken("DELETE FROM") + " ", from, getIndentLevel());

        if (stmnt.getWhere() != null)
        {
            // The WHERE of a DELETE is indented one level deeper than the WHERE of a SELECT at the
            // same level.
            s = addWhere(s, stmnt.getWhere(), getIndentLevel() + 1, true);
        }

        addContent(s);
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public SQLFileFormatter clone()
    {
        SQLFileFormatter obj = (SQLFileFormatter) super.clone();
        // The copy gets its own holder instance rather than the one this object refers to; the
        // flag is copied explicitly below.
        obj.regularExpression = new RegularExpressionHolder(SQL_REPLACE_HOLDER);
        obj.replaceParameterHolder = this.replaceParameterHolder;
        return obj;
    }

    // ****************************************************************************************
    // help methods
    // ****************************************************************************************

    protected String addWith(SQLWith with, int indentLevel)
    {
        List<SQLWith.SQLWithAliasElement> list = with.getSQLWithAliasElementList(false);
        if (list == null || list.isEmpty())
        {
            // Without alias elements the WITH keyword is not written at all.
            return "";
        }

        int identLevelSubQuery = 0;
        String content = prepareToken(SQLSymbolToken.WITH);
        boolean hasMultiple = list.size() > 1;
        // With several elements, each one starts on its own line at indentLevel + 1 and its
        // subquery goes one level further. A single element stays on the WITH line.
        if (hasMultiple)
        {
            identLevelSubQuery++;
        }
        int counter = 0;
        for (SQLWith.SQLWithAliasElement e : list)
        {
            if (hasMultiple)
            {
                content = content + getNewLine();
                content = content + getIndent(indentLevel + 1);
            }
            else
            {
                content = content + " ";
            }
            if (e.isRecursive())
            {
                content = content + prepareToken(SQLSymbolToken.RECURSIVE);
                content = content + " ";
            }

            content = content + e.getName();

            if (e.getParameters() != null)
            {
                content = content + " ( ";

                SQLParameters parameters = e.getParameters();
                // Parameter pieces are concatenated as prepared, relying on the comma fragments to
                // carry their own ", ".
                for (String p : prepareExpressionList(parameters.getExpressions(), indentLevel + identLevelSubQuery))
                {
                    content = content + p;
                }
                content = content + " )";
            }

            // The subquery starts on a fresh line inside "AS (", and " )" closes it on the line
            // where the select ends.
            content = content + " " + prepareToken(SQLSymbolToken.AS) + " (";
            content = content + getNewLine();
            content = content + getIndent(indentLevel + 1 + identLevelSubQuery);
            String select = getSelectStatement(e.getSelectStatement(), indentLevel + 1 + identLevelSubQuery);
            content = content + select;
            content = content + " )";

            counter++;
            // A comma follows every element except the last.
            if (counter < list.size())
            {
                content = content + ",";
            }

        }
        // Ends with a line break and indent, so the main statement starts on a fresh line at
        // indentLevel.
        content = content + getNewLine();
        content = content + getIndent(indentLevel);

        return content;
    }

    /**
     * Formats the attributes element for a sub release per select statement.
     * 
     * @param content
     *            the string buffer to add the the formatted attribute string.
     * @param attributes
     *            the parsed attribute data.
     * @param selectDistinct
     *            true if we need to process distinct attributes.
     * @param indentLevel
     *            a indention level.
     * @return String the intermediate result content (without current query elements).
     */
    protected String addAttributes(String content, SQLAttributes attributes, boolean selectDistinct, int indentLevel)
    {
        // SELECT, plus DISTINCT when requested, forms the header. Continuation lines are indented
        // one level deeper, with no line break before the header.
        String sqlStartToken = prepareToken(SQLSymbolToken.SELECT) + " ";
        if (selectDistinct)
        {
            sqlStartToken += prepareToken(SQLSymbolToken.DISTINCT) + " ";
        }
        return addSQLCode(content, sqlStartToken, attributes, indentLevel, indentLevel + 1, false);
    }

    /**
     * Formats the from element for a sub release per select statement.
     * 
     * @param header
     *            the header identifying the from statement.
     * @param from
     *            the parsed from data.
     * @param indentLevel
     *            a indention level.
     * @return String the intermediate result content (without current query elements).
     */
    protected String prepareFrom(String header, SQLFrom from, int indentLevel)
    {
        List<SQLFrom.SQLFromEntry> fromEntries = from.getFromEntries();
        if (fromEntries == null)
        {
            return "";
        }

        // prepare from list elements
        String separator = ", ";
        List<FromContent> fromContentList = new ArrayList<FromContent>();
        String currentHeader = header;
        for (int i = 0; i < fromEntries.size(); i++)
        {
            SQLFrom.SQLFromEntry entry = fromEntries.get(i);
            // The separator is added only when a next entry exists and is not a join. A join
            // therefore attaches to the entry before it without a comma: "a, b JOIN c ...".
            boolean addSeperator = ((i + 1) < fromEntries.size()) && (!fromEntries.get(i + 1).isJoin());
            if (entry.isEntityName())
            {
                String content = entry.getEntity();
                if (entry.getAlias() != null)
                {
                    content += " " + entry.getAlias();
                }
                if (addSeperator)
                {
                    content += separator;
                }
                fromContentList.add(new FromContent(content, false));
            }
            else
                if (entry.isJoin())
                {
                    SQLFrom.SQLFromJoinEntry e = (SQLFrom.SQLFromJoinEntry) entry;
                    // The join keyword gets a space on both sides, and the join data pieces are
                    // joined by single spaces.
                    String content = createBlockIndention("", " " + prepareToken(e.getJoinToken()) + " ", "", " ",
                            e.getJoinData(), getLineMaxLength(), indentLevel, false, true, true, false, false);
                    if (addSeperator)
                    {
                        content += separator;
                    }
                    fromContentList.add(new FromContent(content, false));
                }
                else
                    if (entry.isSelectStatement())
                    {
                        String content = getSelectStatement(((SQLFrom.SQLFromSelectEntry) entry).getSelectStatement(),
                                indentLevel + 1);
                        // A subselect is wrapped in "( ... )" with trailing line breaks stripped,
                        // so its alias and separator land on the closing line.
                        content = StringHelper.trimRight(StringHelper.trimRight("( " + content.trim() + " )", '\n'),
                                '\r');
                        if (entry.getAlias() != null)
                        {
                            content += " " + entry.getAlias();
                        }
                        if (addSeperator)
                        {
                            content += separator;
                        }
                        // True marks text that is already laid out. Such entries are written on
                        // their own line as they are, instead of going through block layout.
                        fromContentList.add(new FromContent(content, true));
                    }
                    else
                    {
                        // Entries of an unknown kind are logged and left out of the output.
                        log.warn("Unknown element in from entries found: " + entry.getEntity());
                    }
        }

        String content = "";
        List<String> fromList = new ArrayList<String>();
        for (int i = 0; i < fromContentList.size(); i++)
        {
            if (!fromContentList.get(i).isFormated())
            {
                if (!content.isEmpty())
                {
                    content = content + getNewLine() + getIndent(indentLevel);
                }
                fromList.add(fromContentList.get(i).toString());
            }
            else
            {
                // A laid-out entry first flushes any pending plain entries under the header; with
                // none pending, the header goes directly in front of it. The header is then
                // cleared, so it appears only once.
                if (!fromList.isEmpty())
                {
                    content = addFromList(content, currentHeader, fromList, indentLevel);
                    fromList.clear();
                    content = content + getNewLine() + getIndent(indentLevel);
                }
                else
                {
                    content = content + currentHeader;
                }
                content = content + getNewLine() + getIndent(indentLevel);
                content = content + fromContentList.get(i).toString();
                currentHeader = "";
            }
        }
        // Plain entries after the last laid-out entry are flushed here, under the header if it has
        // not been used yet.
        if (!fromList.isEmpty())
        {
            content = addFromList(content, currentHeader, fromList, indentLevel);
        }
        return content;
    }

    /**
     * Formats the where element for a sub release per select statement.
     * 
     * @param content
     *            the string buffer to add the the formatted attribute string.
     * @param where
     *            the parsed where data.
     * @param indentLevel
     *            a indention level.
     * @param newLineBeforeHeader
     *            add a new line before the header.
     * @return String the intermediate result content (without current query elements).
     */
    protected String addWhere(String content, SQLWhere where, int indentLevel, boolean newLineBeforeHeader)
    {
        return addSQLCode(content, prepareToken(SQLSymbolToken.WHERE) + " ", where, indentLevel, indentLevel + 1,
                newLineBeforeHeader);
    }

    /**
     * Formats the group by element for a sub release per select statement.
     * 
     * @param content
     *            the string buffer to add the the formatted attribute string.
     * @param groupBy
     *            the parsed group by data.
     * @param indentLevel
     *            a indention level.
     * @return String the intermediate result content (without current query elements).
     */
    protected String addGroupBy(String content, SQLGroupBy groupBy, int indentLevel)
    {
        // GROUP, HAVING and ORDER always start on a new line, while addWhere leaves that choice to
        // its caller.
        return addSQLCode(content, prepareToken(SQLSymbolToken.GROUP) + " ", groupBy, indentLevel, indentLevel + 1, true);
    }

    /**
     * Formats the having element for a sub release per select statement.
     * 
     * @param content
     *            the string buffer to add the the formatted attribute string.
     * @param having
     *            the parsed having data.
     * @param indentLevel
     *            a indention level.
     * @return String the intermediate result content (without current query elements).
     */
    protected String addHaving(String content, SQLHaving having, int indentLevel)
    {
        return addSQLCode(content, prepareToken(SQLSymbolToken.HAVING) + " ", having, indentLevel, indentLevel + 1, true);
    }

    /**
     * Formats the order by element for a sub release per select statement.
     * 
     * @param content
     *            the string buffer to add the the formatted attribute string.
     * @param orderBy
     *            the parsed order by data.
     * @param indentLevel
     *            a indention level.
     * @return String the intermediate result content (without current query elements).
     */
    protected String addOrderBy(String content, SQLOrderBy orderBy, int indentLevel)
    {
        return addSQLCode(content, prepareToken(SQLSymbolToken.ORDER) + " ", orderBy, indentLevel, indentLevel + 1, true);
    }

    /**
     * Formats the union element for a sub release per select statement.
     * 
     * @param current
     *            the current string buffer to add the the formatted union content.
     * @param union
     *            the union data
     * @param indentLevel
     *            a indent level.
     * @return the merged content.
     */
    protected String addUnion(String current, SQLUnion union, int indentLevel)
    {
        if (union == null)
        {
            return current;
        }
        String unionType = union.getMethodName();
        if (union.getAll())
        {
            unionType += " ALL";
        }

        // The union starts on a new line at indentLevel with its type, plus " ALL" when set. The
        // select follows at the same level.
        String content = current;
        content += getNewLine() + getIndent(indentLevel) + unionType + " "
                + getSelectStatement(union.getSelectStatement(), indentLevel);
        return content;
    }

    /**
     * Add a sql statement list to the current content. It will format the current SQL Statement string list and add it at
     * the given indent position.
     * 
     * @param content
     *            the current string content.
     * @param header
     *            the header for the sql content.
     * @param sql
     *            the sql statement holder to process.
     * @param indenLevel
     *            the indention level to add the content.
     * @param blockIndentLevel
     *            the indent level for sub string blocks otherwise eualt to indenLevel.
     * @param newLineBeforeHeader
     *            add a new line before the header.
     * @return String the formatted source code with new string content.
     */
    protected String addSQLCode(String content, String header, AbstractSQLHelper sql, int indenLevel, int blockIndentLevel,
                                boolean newLineBeforeHeader)
    {
        if (sql == null)
        {
            return content;
        }
        return addExpressionList(content, header, sql.getExpressions(), indenLevel, blockIndentLevel, newLineBeforeHeader);
    }

    /**
     * Adds a list of prepared expressions to holder content.
     * 
     * @param content
     *            the current expression holder content.
     * @param header
     *            the header for the block identification
     * @param list
     *            an array list of expressions.
     * @param indentLevel
     *            the indent block for the default indention blocks.
     * @param blockIndentLevel
     *            the indent level for sub string blocks otherwise eualt to indenLevel.
     * @param newLineBeforeHeader
     *            add a new line before the header.
     * @return String the formatted source code with new string content.
     */
    protected String addExpressionList(String content, String header, List<KeyValueHolder<SQLSymbolToken, Object>> list,
                                       int indentLevel, int blockIndentLevel, boolean newLineBeforeHeader)
    {
        int max = getLineMaxLength();
        String data = "";
        // Non-empty content gets exactly one trailing space before the block. Null or empty
        // content contributes nothing.
        if ((content != null) && (content.length() > 0))
        {
            if (content.endsWith(" "))
            {
                data = content;
            }
            else
            {
                data = content + " ";
            }
        }

        String blockHeader = header;
        List<String> preparedExpression = prepareExpressionList(list, indentLevel);
        // A leading DISTINCT is moved into the header, so it stays beside SELECT instead of being
        // laid out as a list item.
        if ((preparedExpression.size() > 0) && (prepareToken(SQLSymbolToken.DISTINCT).equals(preparedExpression.get(0))))
        {
            blockHeader += preparedExpression.get(0) + " ";
            preparedExpression.remove(0);
        }

        return createBlockIndention(data, blockHeader, "", "", preparedExpression, max, blockIndentLevel, newLineBeforeHeader,
                true, true, false, false);
    }

    /**
     * Prepares a list of sql expressions as strings.
     * 
     * @param list
     *            an array list of sql expressions.
     * @param indentLevel
     *            a indention level.
     * @return an array list of strings preparing the content.
     */
    protected List<String> prepareExpressionList(List<KeyValueHolder<SQLSymbolToken, Object>> list, int indentLevel)
    {
        SQLSymbolToken lastToken = SQLSymbolToken.NULL;
        SQLSymbolToken t = SQLSymbolToken.NULL;
        boolean spaceAfterComma = true;
        boolean spaceAfterLeftParenthesis = true;
        boolean spaceBeforeRightParenthesis = true;
        boolean spaceAfterEqual = true;
        boolean keepCombinationOnSameLine = true;

        List<String> result = new ArrayList<String>();
        String stmnt = "";
        if ((list == null) || (list.size() == 0))
        {
            return result;
        }

        int index = 0;
        while (index < list.size())
        {
            KeyValueHolder<SQLSymbolToken, Object> expression = list.get(index);
            index++;
            if (expression.getKey() != null)
            { // process keys
                lastToken = t;
                t = expression.getKey();
                // processStartProcessKey returns index unchanged here. An override that returns
                // another index has consumed the entries up to it and may have added fragments to
                // result. It receives stmnt by value, so any text it builds has to go into result.
                int idx = processStartProcessKey(list, index, indentLevel, expression.getKey(), expression.getValue(), stmnt,
                        result);
                if (idx != index)
                {
                    index = idx;
                    // getSeparator on an empty string adds nothing, so after a skipped range the
                    // pending fragment restarts empty, with no indent or space.
                    stmnt = getSeparator(t, lastToken, "");
                    continue;
                }
                else
                    if ((!SQLSymbolToken.ADD.equals(t)) && (SQLSymbolToken.LPAREN.equals(lastToken)) && (spaceAfterLeftParenthesis))
                    {
                        stmnt += " ";
                    }

                // A comma ends the current fragment, keeping the comma and one space. The next
                // fragment starts with the indent for indentLevel.
                if (SQLSymbolToken.COMMA.equals(t))
                {
                    stmnt += prepareToken(t);
                    if (spaceAfterComma)
                    {
                        stmnt += " ";
                    }
                    result.add(stmnt);
                    stmnt = getIndent(indentLevel);
                }
                else
                    if (SQLSymbolToken.FROM.equals(t))
                    {
                        // FROM becomes a fragment of its own, between the text before it and the
                        // text after it.
                        result.add(stmnt);
                        result.add(prepareToken(t));
                        stmnt = getIndent(indentLevel);
                    }
                    else
                        if (SQLSymbolToken.EQUAL.equals(t))
                        {
                            if ((!SQLSymbolToken.ADD.equals(lastToken)) && (!SQLSymbolToken.RPAREN.equals(lastToken))
                                    && (spaceAfterEqual))
                            {
                                stmnt += " ";
                            }
                            stmnt += prepareToken(t);
                        }
                        else
                            if (SQLSymbolToken.LPAREN.equals(t))
                            {
                                stmnt = getSeparator(t, lastToken, stmnt);
                                stmnt += prepareToken(t);
                            }
                            else
                                if (SQLSymbolToken.RPAREN.equals(t))
                                {
                                    if ((!SQLSymbolToken.ADD.equals(lastToken)) && (spaceBeforeRightParenthesis))
                                    {
                                        stmnt += " ";
                                    }
                                    stmnt += prepareToken(t);
                                }
                                else
                                    if (SQLSymbolToken.IDENT.equals(t))
                                    {
                                        // IDENT closes the text before it and is stored as its own
                                        // fragment followed by a space.
                                        stmnt = getSeparator(t, lastToken, stmnt);
                                        result.add(stmnt);
                                        result.add(prepareToken(t) + " ");
                                        stmnt = "";
                                    }
                                    else
                                        if ((SQLSymbolToken.AND.equals(t)) || (SQLSymbolToken.OR.equals(t)))
                                        {
                                            stmnt = getSeparator(t, lastToken, stmnt);
                                            // keepCombinationOnSameLine is always true here.
                                            // AND/OR therefore closes the current fragment with
                                            // the operator at its end: "a = 1 AND ", then "b = 2"
                                            // as the next fragment.
                                            if (keepCombinationOnSameLine)
                                            {
                                                stmnt += prepareToken(t) + " ";
                                            }
                                            result.add(stmnt);
                                            if (!keepCombinationOnSameLine)
                                            {
                                                result.add(prepareToken(t) + " ");
                                            }
                                            stmnt = "";
                                        }
                                        else
                                            if ((SQLSymbolToken.IN.equals(t)) || (SQLSymbolToken.BETWEEN.equals(t)))
                                            {
                                                stmnt = getSeparator(t, lastToken, stmnt);
                                                stmnt += prepareToken(t);
                                            }
                                            else
                                                if (SQLSymbolToken.SELECT.equals(t))
                                                {
                                                    // A nested SELECT is formatted one level deeper and
                                                    // becomes a fragment of its own. Trailing newline
                                                    // and carriage-return characters are stripped, so no
                                                    // line break trails the subquery text.
                                                    String subquery = getSelectStatement(
                                                            (SQLSelectStatement) expression.getValue(), indentLevel + 1);
                                                    result.add(stmnt);
                                                    subquery = StringHelper
                                                            .trimRight(StringHelper.trimRight(subquery.trim(), '\n'), '\r');
                                                    result.add(subquery);
                                                    stmnt = "";
                                                }
                                                else
                                                    if ((SQLSymbolToken.ADD.equals(t)) && (SQLSymbolToken.LPAREN.equals(lastToken)))
                                                    {
                                                        stmnt += prepareToken(t);
                                                    }
                                                    else
                                                        if (SQLSymbolToken.MUL.equals(t))
                                                        {
                                                            // A star after a qualifier stays attached, giving
                                                            // "t.*" rather than "t. *".
                                                            if (!stmnt.endsWith("."))
                                                            {
                                                                stmnt = getSeparator(t, lastToken, stmnt);
                                                            }
                                                            stmnt += prepareToken(t);
                                                        }
                                                        else
                                                        {
                                                            stmnt = getSeparator(t, lastToken, stmnt);
                                                            stmnt += prepareToken(t);
                                                        }
            }
            else
                if (expression.getValue() != null)
                { // process values
                    if ((SQLSymbolToken.LPAREN.equals(lastToken)) && (spaceAfterLeftParenthesis))
                    {
                        stmnt += " ";
                    }
                    if ((stmnt != null) && (stmnt.length() > 0) && (!stmnt.endsWith(" ")))
                    {
                        stmnt += " ";
                    }

                    String exp = replaceSQLReplaceHolder(t, lastToken, (String) expression.getValue());
                    stmnt += exp;
                    // Clearing t after a value makes the next token see null as its predecessor.
                    // The LPAREN, ADD and RPAREN spacing rules therefore only apply to tokens that
                    // directly follow each other: LPAREN, value "x", RPAREN gives "( x )".
                    t = null;
                }
        }
        if ((stmnt != null) && (stmnt.trim().length() > 0))
        {
            result.add(stmnt);
        }
        return result;
    }

    /**
     * Prepares a list of sql create expressions as strings.
     * 
     * @param list
     *            an array list of sql expressions.
     * @param indentLevel
     *            a indention level.
     * @return an array list of strings preparing the content.
     */
    protected KeyValueHolder prepareCreateExpressionList(List list, int indentLevel)
    {
        SQLSymbolToken lastToken = SQLSymbolToken.NULL;
        SQLSymbolToken t = SQLSymbolToken.NULL;
        boolean spaceAfterLeftParenthesis = true;
        boolean spaceBeforeRightParenthesis = true;
        boolean spaceAfterEqual = true;

        List<String> declarationLines = null;
        List<String> result = new ArrayList<String>();
        KeyValueHolder expression;
        int braceCounter = 0;
        String stmnt = getIndent();
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            expression = (KeyValueHolder) it.next();
            if (expression.getKey() != null)
            { // process keys
                lastToken = t;
                t = (SQLSymbolToken) expression.getKey();
                if (SQLSymbolToken.COMMA.equals(t))
                {
                    stmnt += prepareToken(t);
                    // Only commas at depth 1 end a column line. Commas nested deeper stay inline,
                    // so "DECIMAL(10,2)" keeps its comma on the column's line.
                    if (braceCounter == 1)
                    {
                        result.add(stmnt);
                        stmnt = getIndent(indentLevel);
                    }
                }
                else
                    if (SQLSymbolToken.FROM.equals(t))
                    {
                        result.add(stmnt);
                        result.add(prepareToken(t));
                        stmnt = getIndent(indentLevel);
                        braceCounter = 0;
                    }
                    else
                        if (SQLSymbolToken.EQUAL.equals(t))
                        {
                            if (!SQLSymbolToken.ADD.equals(lastToken))
                            {
                                if (SQLSymbolToken.RPAREN.equals(lastToken))
                                {
                                    braceCounter--;
                                }
                                else
                                    if (spaceAfterEqual)
                                    {
                                        stmnt += " ";
                                    }
                            }
                            stmnt += prepareToken(t);
                        }
                        else
                            if (SQLSymbolToken.LPAREN.equals(t))
                            {
                                stmnt = getSeparator(t, lastToken, stmnt);
                                stmnt += prepareToken(t);
                                // The first opening parenthesis at depth 0 closes the header
                                // fragment with "(", so the columns start on the following lines.
                                if (braceCounter == 0)
                                {
                                    result.add(stmnt);
                                    stmnt = getIndent(indentLevel);
                                }
                                braceCounter++;
                            }
                            else
                                if (SQLSymbolToken.RPAREN.equals(t))
                                {
                                    if (!SQLSymbolToken.ADD.equals(lastToken) && spaceBeforeRightParenthesis)
                                    {
                                        stmnt += " ";
                                    }

                                    braceCounter--;
                                    // Back at depth 0 the column block is complete. The last
                                    // column is right-trimmed and kept as declarationLines, and a
                                    // fresh list collects the closing parenthesis and everything
                                    // after it.
                                    if (braceCounter == 0)
                                    {
                                        result.add(StringHelper.trimRight(stmnt));
                                        declarationLines = result;
                                        result = new ArrayList<String>();
                                        stmnt = getIndent(indentLevel);
                                    }

                                    stmnt += prepareToken(t);
                                }
                                else
                                    if (SQLSymbolToken.IDENT.equals(t))
                                    {
                                        stmnt = getSeparator(t, lastToken, stmnt);
                                        result.add(stmnt);
                                        result.add(prepareToken(t) + " ");
                                        stmnt = getIndent(indentLevel);
                                        braceCounter = 0;
                                    }
                                    else
                                    {
                                        stmnt = getSeparator(t, lastToken, stmnt);
                                        stmnt += prepareToken(t);
                                    }
            }
            else
                if (expression.getValue() != null)
                { // process values
                    if ((SQLSymbolToken.LPAREN.equals(lastToken)) && (spaceAfterLeftParenthesis))
                    {
                        stmnt += " ";
                    }
                    if ((stmnt != null) && (stmnt.length() > 0) && (!stmnt.endsWith(" ")))
                    {
                        stmnt += " ";
                    }

                    String exp = replaceSQLReplaceHolder(t, lastToken, (String) expression.getValue());
                    stmnt += exp;
                    // As in prepareExpressionList, clearing t means the token after a value sees
                    // null as its predecessor, so the token-pair spacing rules do not reach across
                    // values.
                    t = null;
                }
        }
        if ((stmnt != null) && (stmnt.trim().length() > 0))
        {
            result.add(stmnt);
        }

        // Without a closing parenthesis at depth 0, all lines are the key and the value is null.
        if (declarationLines == null)
        {
            return new KeyValueHolder<List<String>, Object>(result, null);
        }
        return new KeyValueHolder<List<String>, List<String>>(declarationLines, result);
    }

    /**
     * Replaces the information defined in the string list.
     * 
     * @param expressions
     *            the string list.
     * @return List<String> the prepared list.
     */
    protected List<String> replaceSQLReplaceHolder(SQLSymbolToken t, SQLSymbolToken lastToken, List<String> expressions)
    {
        if ((expressions != null) && (!expressions.isEmpty()))
        {
            List<String> preparedExpressions = new ArrayList<String>();
            String exp;
            for (Iterator<String> it = expressions.iterator(); it.hasNext();)
            {
                exp = it.next();
                preparedExpressions.add(replaceSQLReplaceHolder(t, lastToken, exp));
            }
            return preparedExpressions;
        }
        // Null or empty input is returned as the same object; otherwise a new list is built.
        return expressions;
    }

    /**
     * Process a string.
     * 
     * @param exp
     *            the expression.
     * @return String the prepared string.
     */
    protected String replaceSQLReplaceHolder(SQLSymbolToken t, SQLSymbolToken lastToken, String exp)
    {
        String result = exp;
        if (matchExpression(exp))
        {
            // Every match in the expression becomes a bare "?": "a = '&1' AND b = &2" becomes "a =
            // ? AND b = ?". The literal pattern is the same as SQL_REPLACE_HOLDER.
            result = exp.replaceAll("('?&\\d+'?)|(\\?)", "?");
        }
        return result;
    }

    /**
     * Retrieves a separator.
     * 
     * @param t
     *            the current sql token.
     * @param lastToken
     *            the last sql token.
     * @param stmnt
     *            the stmnt to check for the separator.
     * @return String the separator that needs to be added.
     */
    protected String getSeparator(SQLSymbolToken t, SQLSymbolToken lastToken, String stmnt)
    {
        // Adds exactly one space unless the text is empty or already ends in a space. No space is
        // added after a function token, IN or BETWEEN, so the parenthesis that follows them stays
        // attached.
        if ((stmnt.length() > 0) && (!stmnt.endsWith(" ")) && (!SQLSymbolToken.isFunctionToken(lastToken))
                && (!SQLSymbolToken.IN.equals(lastToken)) && (!SQLSymbolToken.BETWEEN.equals(lastToken)))
        {
            return stmnt + " ";
        }
        return stmnt;
    }

    /**
     * Retrieves the indent string.
     * 
     * @param indentLevel
     *            indent level.
     * @return String indent string.
     */
    protected String getIndent(int indentLevel)
    {
        StringBuffer buffer = new StringBuffer();
        // The result is level × getNumberOfIndentSymbols copies of the indent symbol. Level 2 with
        // 4 spaces gives 8 spaces; a level of zero or less gives "".
        for (int i = 0; i < indentLevel; i++)
        {
            buffer.append(StringHelper.prepareString(getNumberOfIndentSymbols(), getIndentSymbol()));
        }
        return buffer.toString();
    }

    /**
     * This method extracts header information from the expressions list.<br/>
     * It detects the create array and the parameters set.
     * 
     * @param expressions
     *            the expressions list.
     * @return KeyValueHolder<String, List<KeyValueHolder<SQLSymbolToken, Object>>> key is the header information, the
     *         values the new expressions list to prepare.
     */
    protected KeyValueHolder<String, List<KeyValueHolder<SQLSymbolToken, Object>>> prepareCreateHeaderList(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
    {
        List<KeyValueHolder<SQLSymbolToken, Object>> values = new ArrayList<KeyValueHolder<SQLSymbolToken, Object>>();
        String header = "";
        for (Iterator<KeyValueHolder<SQLSymbolToken, Object>> it = expressions.iterator(); it.hasNext();)
        {
            KeyValueHolder<SQLSymbolToken, Object> expression = it.next();
            if (expression.getKey() == null)
            {
                if (expression.getValue() != null)
                {
                    if (header.length() > 0)
                    {
                        header += " ";
                    }
                    header += expression.getValue();
                }
            }
            else
            {
                SQLSymbolToken t = expression.getKey();
                if (!SQLSymbolToken.LPAREN.equals(t))
                {
                    header += prepareToken(t);
                }
                else
                {
                    // The first LPAREN and everything after it form the body list; only the
                    // entries before it build the header. Values are joined by single spaces,
                    // while tokens are appended with no space. Without any LPAREN the body list is
                    // empty.
                    values.add(expression);
                    while (it.hasNext())
                    {
                        values.add(it.next());
                    }
                    break;
                }
            }
        }
        return new KeyValueHolder<String, List<KeyValueHolder<SQLSymbolToken, Object>>>(header, values);
    }

    /**
     * Prepares a list of columns.
     * 
     * @param list
     *            the list.
     * @return String the columns to add.
     */
    protected String prepareCreateColumns(List list)
    {
        StringBuffer columns = new StringBuffer();
        // Columns are joined by new lines and the result always ends with one, so an empty list
        // yields a single new line.
        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            String column = (String) iter.next();
            if (columns.length() > 0)
            {
                columns.append(getNewLine());
            }
            columns.append(column);
        }
        columns.append(getNewLine());
        return columns.toString();
    }

    /**
     * Retrieves a prepared token.
     * 
     * @param token
     *            the sql symbol.
     * @return String the prepared token.
     */
    protected String prepareToken(SQLSymbolToken token)
    {
        // A null token becomes "", so optional tokens can be passed without a check.
        if (token == null)
        {
            return "";
        }
        return prepareToken(token.toSQL());
    }

    /**
     * Retrieves a prepared token.
     * 
     * @param token
     *            the string token.
     * @return String the prepared token.
     */
    protected String prepareToken(String token)
    {
        // Returns the token unchanged. Every keyword passes through here, so an override changes
        // all written keywords at once.
        return token;
    }

    /**
     * Retrieves a prepared from content.
     * 
     * @param content
     *            the content.
     * @param header
     *            the from header.
     * @param fromList
     *            the list with from content.
     * @param indentLevel
     *            the base indent level.
     * 
     * @return String the formated from content.
     */
    private String addFromList(String content, String header, List fromList, int indentLevel)
    {
        String result = content;
        // An empty list leaves the content unchanged.
        if (fromList.size() > 0)
        {
            result += createBlockIndention("", header, "", "", fromList, getLineMaxLength(), indentLevel, false, false,
                    true, false, false);
        }
        return result;
    }

    /**
     * Align sub elements.
     * 
     * @param list
     *            the element list to update.
     * @param index
     *            the current index.
     * @param indentLevel
     *            the current indent leve.
     * @param key
     *            the current sql symbol token.
     * @param value
     *            the current value.
     * @param stmnt
     *            the current content to update.
     * @param result
     *            the result list to fill.
     * 
     * @return int the new index to start the processing.
     */
    protected int processStartProcessKey(List<KeyValueHolder<SQLSymbolToken, Object>> list, int index, int indentLevel,
                                         SQLSymbolToken key, Object value, String stmnt, List<String> result)
    {
        return index;
    }

    /**
     * Wrapper class to hold data for later formating.
     * 
     * @see torvatra.parser.language.sql.statements.elements.SQLFrom
     */
    class FromContent
    {
        private String content;
        private boolean isFormated;

        /**
         * Constructor.
         * 
         * @param content
         *            the content to add to the formated from statement.
         * @param isFormated
         *            flag if the content has already be done.
         */
        FromContent(String content, boolean isFormated)
        {
            this.content = content;
            this.isFormated = isFormated;
        }

        /**
         * Getter for isFormated.
         * 
         * @return the isFormated.
         */
        public boolean isFormated()
        {
            return this.isFormated;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return this.content;
        }
    }
}
