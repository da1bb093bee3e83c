package torvatra.model.database.impl.sql;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.model.IModelRepository;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractModelReader;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.SQLFileModelRepository;
import torvatra.parser.ParseException;
import torvatra.parser.language.sql.SQLParser;
import torvatra.parser.language.sql.SQLSymbolTable;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.repository.IFileRepository;
import torvatra.repository.impl.FileRepositoryFactory;
import torvatra.util.ByteArray;
import torvatra.util.ProgressMonitor;

/**
 * Reader implementation for reading model information from SQL files.
 */
public class SQLFileModelReader extends AbstractModelReader<SQLFileModelRepository>
{
  private static final Logger log = Logger.getLogger(SQLFileModelReader.class);

  /**
   * This is the configuration prefix whose sub-entries are handed to the repository as its DB type
   * mapping.
   */
  private static final String MAPPED_DB_TYPE = "mappedDBType.";

  // the supported model types
  private ModelType[] supportedModelType = {ModelType.PLSQL};

  private SQLParser sqlParser;

  /**
   * Creates the model reader.
   */
  public SQLFileModelReader()
  {
    super();
    sqlParser = new SQLParser();
  }


  /**
   * Read the applications and models (according to the given application names or model filenames).
   *
   * @param modelName
   *          the model name or filename
   * @param result
   *          the result
   * @param progressMonitor
   *          the progress monitor
   * @return a list of model repositories
   * @throws IOException
   *           passed through from the file system
   */
  @Override
  public List<? extends IModelRepository> read(String modelName, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException
  {
    // A null or blank name reads nothing and returns null, not an empty list.
    if (modelName == null || modelName.trim().length() == 0)
    {
      return null;
    }

    // Repositories from any earlier read are dropped, so the returned list holds only this call's
    // single repository.
    resetModelRepositories();

    log.debug(getLogInformation(), "Found file " + modelName + " to read...");
    // The hierarchy level raised here is lowered after the loop, and that only happens if listing
    // the files doesn't throw.
    log.increaseHierarchyLevel(getLogInformation());

    SQLFileModelRepository modelRepository = new SQLFileModelRepository(new ModelInformationImpl("SQL-Files", modelName, null, null, null, new Date(),
        new Date(), ModelType.PLSQL, null), getSubConfiguration(MAPPED_DB_TYPE));
    addModelRepository(modelRepository);

    int modelsCounter = 0;

    SQLSymbolTable sqlSymbolTable = new SQLSymbolTable();

    IFileRepository repository = FileRepositoryFactory.getInstance().getRepository(modelName, true, true);
    repository.setLogInformation(getLogInformation());

    Set<FileId> archFiles = repository.getFiles(getFileFilter());
    for (FileId fileId : archFiles)
    {
      try
      {
        // The table is shared across files, so it is cleared per file; otherwise each file's
        // statements would be added again under the next file's name and counted twice.
        sqlSymbolTable.clear();
        modelsCounter += processFile(repository, fileId, sqlSymbolTable, result, progressMonitor);

        String name = fileId.getFullFilename();
        log.debug(getLogInformation(), "Create model name from file " + modelName + " to " + name + ".");

        // add all statements found in this file to the model repository
        Map<String, SQLStatement> statementResult = sqlSymbolTable.getStatements();
        if (statementResult != null && statementResult.size() > 0)
        {
          for (Map.Entry<String, SQLStatement> e : statementResult.entrySet())
          {
            log.debug(getLogInformation(), " -> " + name + ": " + e.getValue());
            // Statements are stored under the file's full name, so each file's statements stay
            // grouped by their source file.
            modelRepository.add(name, e.getValue());
          }
        }
      }
      catch (Exception e)
      {
        // ignore this object
        getLogger().error(getLogInformation(), "Could not read the xml document: " + e.getMessage(), e);
      }

    }

    // The file repository is closed once, after every file has been processed.
    repository.close(false);
    log.decreaseHierarchyLevel(getLogInformation());
    log.debug(getLogInformation(), "Processed file " + modelName + ", found " + modelsCounter + " model(s).");

    return getModelRepositories();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLFileModelReader clone()
  {
    SQLFileModelReader obj = (SQLFileModelReader)super.clone();

    // A clone gets its own parser rather than sharing the original's instance.
    obj.sqlParser = new SQLParser();

    return obj;
  }

  /**
   * Gets a type specific FileIdFilter.
   *
   * @return the file id filter
   */
  protected FileIdFilter getFileFilter()
  {
    FileIdFilter fileFilter = new FileIdFilter();

    // select only *.sql files
    fileFilter.setIncludePattern("^.*\\.sql$");
    return fileFilter;
  }

  /**
   * Process the given file.
   *
   * @param repository
   *          the repository
   * @param fileId
   *          the file id
   * @param sqlSymbolTable
   *          the sql symbol table
   * @param result
   *          the result
   * @param progressMonitor
   *          the progress monitor
   * @return the number of statements added to the symbol table
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  protected int processFile(IFileRepository repository, FileId fileId, SQLSymbolTable sqlSymbolTable, ModelGeneratorResult result, ProgressMonitor progressMonitor)
      throws IOException
  {
    ByteArray sqlStatement = repository.getFile(fileId);
    // A missing or zero-length file is reported as an error in the result and contributes 0
    // statements.
    if (sqlStatement != null && sqlStatement.length() != 0)
    {
      return parseStatement(sqlSymbolTable, fileId.getFullFilename(), sqlStatement.toString(), result);
    }

    result.addError("(SQL-MODEL) Empty SQL file found: " + fileId.getAbsoluteFullFilename());
    log.debug(getLogInformation(), "Empty SQL file found: " + fileId.getAbsoluteFullFilename());
    return 0;
  }

  /**
   * Parses the given statement, add all found elements to the symbol table
   *
   * @param symbolTable
   *          the SQL symbol table
   * @param name
   *          the name (identifier for this statement)
   * @param sqlStatement
   *          the sql statement
   * @param result
   *          the mapping result
   * @return the number of additions to the symbol table
   */
  protected int parseStatement(SQLSymbolTable symbolTable, String name, String sqlStatement, final ModelGeneratorResult result)
  {
    // The count is taken before parsing so that only newly added statements are reported. A null
    // table leaves the base at 0, but the return line still dereferences the table.
    int currentSize = 0;
    if (symbolTable != null && symbolTable.getStatements() != null)
    {
      currentSize = symbolTable.getStatements().size();
    }

    try
    {
      log.debug(getLogInformation(), "Parse file " + name + "...");
      sqlParser.parse(name, sqlStatement, null, symbolTable, false, false);
    }
    catch (ParseException e)
    {
      // A parse failure is recorded in the result and logged, not thrown, so the remaining files
      // are still read.
      result.addError("(SQL-MODEL) Could not parse SQL statement: " + sqlStatement + ": " + e.getMessage(), e);
      log.warn(getLogInformation(), "Could not parse SQL statement: " + sqlStatement + ": " + e.getMessage(), e);
    }

    // This is the count of statements added by this parse. For example, 3 statements before and 7
    // after returns 4. A parse error still returns whatever the parser added before failing.
    return symbolTable.getStatements().size() - currentSize;
  }

  @Override
  protected Logger getLogger()
  {
    return log;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    return supportedModelType;
  }
}
