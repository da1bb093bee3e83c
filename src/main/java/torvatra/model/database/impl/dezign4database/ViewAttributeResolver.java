/*
 * Fills in the attribute list of a database view by interpreting its SQL text against the tables
 * already in a database repository. The constructor indexes every table attribute by its
 * upper-case parent dot attribute name. updateViewAttributes parses the view statement into a
 * symbol table that is cleared and reused on each call, takes the select of the VIEW statement
 * and, for each output column, adds either a clone of the indexed table attribute or one resolved
 * by the SQL interpreter; ALTER statements for the same name then add primary key information.
 * Problems are recorded as errors in the generator result instead of being thrown.
 */
package torvatra.model.database.impl.dezign4database;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.database.product.DatabaseProductAttributeType;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.parser.ParseException;
import torvatra.parser.language.sql.SQLInterpreter;
import torvatra.parser.language.sql.SQLParser;
import torvatra.parser.language.sql.SQLSymbolTable;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.SQLAlterStatement;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.SQLViewStatement;
import torvatra.parser.language.sql.statements.elements.ColumnNameData;
import torvatra.resource.Configuration;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;

/**
 * ViewAttributeResolver to resolve the view attributes. This will use the sql-interpreter to
 * resolve the view attribute information (including datatypes, etc.).
 * 
 */
public class ViewAttributeResolver
{
	private final static Logger log = Logger.getLogger(ViewAttributeResolver.class);
	
	/**
	 * Shared by every call of updateViewAttributes and cleared at the start of each, so statements
	 * parsed for one view cannot be found for the next.
	 */
	private SQLSymbolTable sqlSymbolTable;
	private ModelGeneratorResult genResult;
	private LogInformation logInfo;
	private boolean verbose;
	private IDatabaseRepository rep;
	private SQLInterpreter sqlInterpreter;
	private SQLParser sqlParser;
		
	/**
	 * Filled once in the constructor, so it reflects only the tables present then; any column
	 * missing from it falls through to the interpreter.
	 */
	private Map<String, IDBAttribute> dbAttributeCache;
	
	/**
	 * Default constructor.
	 * @param logInfo log information
	 * @param verbose verbose mode
	 * @param rep database repository
	 * @param reservedKeyWords reserved key words
	 * @param result generator result
	 */
	public ViewAttributeResolver(LogInformation logInfo, boolean verbose, IDatabaseRepository rep, Configuration reservedKeyWords, ModelGeneratorResult result) {
		this.logInfo = logInfo;
		this.verbose = verbose;
		this.genResult = result;
		this.rep = rep;
		sqlSymbolTable = new SQLSymbolTable();	
		sqlInterpreter = new SQLInterpreter(logInfo, reservedKeyWords, false);
		sqlParser = new SQLParser();
		dbAttributeCache = new ConcurrentHashMap<String, IDBAttribute>();
		initCache();
	}
	
	/**
	 * Update the view attributes.
	 * @param view view instance to update
	 * @return updated view instance or null if this could not be updated
	 */
	public IView updateViewAttributes(IView view) { 
		// Only a null view or repository gives null; parse or resolution failures still return the
		// view, with errors recorded in the generator result.
		if ((view == null) || (rep == null)) {
			return null;
		}
		
		String name = view.getName();
		sqlSymbolTable.clear();
		
		// Parsing must come first, since both searches below see only what this parse put into the
		// symbol table; after a failed parse the VIEW search may find nothing and the missing
		// select is reported.
		parseViewStatement(sqlSymbolTable, name, view);
		SQLViewStatement viewStmnt = (SQLViewStatement) sqlSymbolTable.searchFirstStatement(name, SQLSymbolToken.VIEW);
		if (viewStmnt != null) {
			processViewSelect(view, viewStmnt.getSelectStatement());
		}
		else {
			String msg = "(DB-MODEL) No select statement found on view " + view.getSchemaDotName() + " (available statements: " + sqlSymbolTable.getStatements().keySet() + ")!";
			genResult.addError(msg);
			log.debug(logInfo, msg);
		}	
		
		// Runs after the select columns have been added to the view; a statement under this token
		// that is not an ALTER statement is only reported as an error.
		List<SQLStatement> sqlAlterStatements = sqlSymbolTable.searchStatements(name, SQLSymbolToken.ALTER);
		if (sqlAlterStatements != null) {
			for (SQLStatement stmnt : sqlAlterStatements) {
				if (stmnt instanceof SQLAlterStatement) {
					if (log.isDebugEnabled()) {
						log.debug(logInfo, "Update view with primary key information.");
					}
					sqlInterpreter.createPrimaryKeysBasedOnView(view, (SQLAlterStatement) stmnt);
				}
				else {
					String msg = "(DB-MODEL) Invalid statement: " + stmnt + " found on view " + view.getSchemaDotName() + "!";
					genResult.addError(msg);
					log.debug(logInfo, msg);
				}
			}
		}	
		
		return view;
	}

	/**
	 * Run through the view's select statement and process each output parameter.
	 * 
	 * @param view instance to process
	 * @param sqlSelectStatement select statement to process
	 */
	protected void processViewSelect(IView view, SQLSelectStatement sqlSelectStatement) {
		try {
            // Maps each output column of the select to a product attribute type and text; a null
            // or empty map adds nothing and logs nothing.
            Map<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> param = sqlInterpreter.searchSQLOutputParameters(rep, sqlSelectStatement);
            if ((param != null) && (param.keySet() != null) && (param.keySet().size() > 0)) {
                log.debug(logInfo, "Process the output parameters...");
                log.increaseHierarchyLevel(logInfo);
                if (verbose && log.isDebugEnabled()) {
                    log.debug(logInfo, "Resolved output attributes: " + param);
                }
                for (Iterator<ColumnNameData> it = param.keySet().iterator(); it.hasNext();) {
                    ColumnNameData data = it.next();
                    if (verbose && log.isDebugEnabled()) {
                        log.debug(logInfo, "  >" + data);
                    }
                    // Upper-cased to match how the cache was keyed; a column customer.name becomes
                    // CUSTOMER.NAME and hits an attribute whose parent dot name is Customer.Name.
                    String cacheKey = null;
                    if (data.getTableNameDotColumnName() != null) {
                        cacheKey = data.getTableNameDotColumnName().toUpperCase();
                    }
                    if ((data.getTableNameDotColumnName() != null) && (cacheKey != null) && dbAttributeCache.containsKey(cacheKey)) {
                        log.debug("Check column: " + data + "/" + cacheKey + "/" + dbAttributeCache.containsKey(cacheKey) + ":" + dbAttributeCache);
                        if (verbose && log.isDebugEnabled()) {
                            log.debug(logInfo, "attr(" + cacheKey + "): " + dbAttributeCache.get(cacheKey));
                        }
                        // The clone, not the cached table attribute, takes the view's alias and is
                        // added to the view, so setAlias never touches the table's own attribute.
                        IDBAttribute attr = dbAttributeCache.get(cacheKey).clone();
                        if (data.getColumnAlias() != null) {
                            attr.setAlias (data.getColumnAlias());
                        }
                        view.addAttribute(attr);
                    }
                    else {
                        log.debug("Check column: " + data + "/" + cacheKey + ":" + dbAttributeCache);
                        // Columns with no table-dot-column name, or whose key is not cached, are
                        // resolved by the interpreter from the select statement and the
                        // repository.
                        IDBAttribute attr = sqlInterpreter.resolveDBAttribute(view.getSchemaDotName(), sqlSelectStatement, rep, data, genResult);
                        if (attr != null) {
                            if (data.getColumnAlias() != null) {
                                attr.setAlias (data.getColumnAlias());
                            }
                            view.addAttribute(attr);
                        }
                        else {
                            // An unresolved column is left out with an error, and the remaining
                            // columns are still processed.
                            String msg = "(DB-MODEL) Could not resolve view attributes to view " + view.getSchemaDotName() + ", column: " + data.getTableNameDotColumnName();
                            genResult.addError(msg);
                            log.debug(logInfo, "View statement: " + view.getStatement());
                            log.info(logInfo, msg);
                        }
                    }
                }
                log.decreaseHierarchyLevel(logInfo);
            }
        } 
		catch (Exception e) {
			// Any exception ends the loop; attributes already added stay on the view, and the
			// failure is logged as a warning and recorded together with the view statement between
			// two separator lines.
			StringBuilder msg = new StringBuilder();
			StringBuilder line = StringHelper.prepareString(70, '*');
			msg.append("\n\n" + line + "\n");
			msg.append("(DB-MODEL) Could not resolve view attributes to view ");
			msg.append(view.getSchemaDotName());
			msg.append("(");
			if (e.getMessage() != null) {
				msg.append(" - " + e.getMessage());
			}
			msg.append(" ):\n" + view.getStatement());
			msg.append("\n" + line + "\n\n");
			log.warn(logInfo, msg, e);
			genResult.addError(msg.toString());
		}
	}
	
	/**
	 * Parse the view statement.
	 * 
	 * @param symbolTable symbol table
	 * @param name view name
	 * @param view view whose statement is parsed
	 */
	protected void parseViewStatement(SQLSymbolTable symbolTable, String name, IView view) {
		String stmnt = view.getStatement();
		try {
			// A ParseException is logged and recorded but not rethrown, so updateViewAttributes
			// goes on with whatever the symbol table holds.
			sqlParser.parse(name, stmnt, null, symbolTable, false, false);
		} catch (ParseException e) {
			String msg = "(DB-MODEL) Could not parse SQL statement: " + stmnt + ": " + e.getMessage();
			log.info(logInfo, msg, e);
			genResult.addError(msg.toString());
		}
	}
	
	/**
	 * Fill the attribute cache with all table attributes of the repository, keyed by the
	 * upper case parent dot attribute name.
	 */
	private void initCache() {
		// The hierarchy level is raised and lowered under the same condition, so the log nesting
		// stays balanced.
		if (verbose && log.isDebugEnabled()) {
			log.debug(logInfo, "Initialize cache...");
			log.increaseHierarchyLevel(logInfo);
		}		
		for (ISchema s : rep.getSchemas()) {
			for (ITable t : s.getTables()) {
				if (t.getAttributes() != null) {
					for (IDBAttribute attr : t.getAttributes()) {
						if (verbose && log.isDebugEnabled()) {
							log.debug(logInfo, "Add to cache: " + attr.getParentDotAttributeName().toUpperCase());
						}						
						// When two attributes give the same upper-case key, the one visited later
						// replaces the earlier, so names differing only in letter case share one
						// entry.
						dbAttributeCache.put(attr.getParentDotAttributeName().toUpperCase(), attr);
					}
				}
			}
		}		
		if (verbose && log.isDebugEnabled()) {
			log.decreaseHierarchyLevel(logInfo);
		}
	}
}
