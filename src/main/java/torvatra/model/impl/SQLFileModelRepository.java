package torvatra.model.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IModelInformation;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.resource.Configuration;

/**
 * A file model repository of SQL files: each file holds the SQL statements read from it, in the
 * order they were added.
 */
public class SQLFileModelRepository
  extends FileModelRepository<List<SQLStatement>>
{
  /** The mapping of the database types. */
  private Configuration mappedDBType;

  /**
   * Creates a repository.
   * 
   * @param modelInfo the model information of the repository
   * @param mappedDBType the mapping of the database types
   */
  public SQLFileModelRepository(IModelInformation modelInfo, Configuration mappedDBType)
  {
    super(modelInfo);
    this.mappedDBType = mappedDBType;
  }

  /**
   * Adds a statement to the statements of the file.
   * 
   * @param fileName the file name
   * @param statement the statement
   */
  public void add(String fileName, SQLStatement statement)
  {
    // Blank file names and null statements are ignored.
    if (fileName == null || fileName.trim().length() == 0 || statement == null)
    {
      return;
    }
    List<SQLStatement> statements = getFileContent(fileName);
    // The first statement of a file creates and registers its list. Later statements are appended
    // to the list that getFileContent returns, in the order they were added.
    if (statements == null)
    {
      statements = new ArrayList<SQLStatement>();
      add(fileName, statements);
    }
    statements.add(statement);
  }

  /**
   * Returns the mapping of the database types.
   * 
   * @return the mapping of the database types
   */
  public Configuration getMappedDBType()
  {
    return mappedDBType;
  }
}
