package torvatra.model.database;

import torvatra.logger.LogInformation;

/**
 * A database model which can be filled.
 */
public interface IWritableDBModelRepository extends IDatabaseRepository
{
  /**
   * Adds a schema.
   * 
   * @param schema the schema
   */
  void addSchema(ISchema schema);

  /**
   * Adds a relationship.
   * 
   * @param relationship the relationship
   */
  void addDatabaseRelationShips(IDBRelationship relationship);

  /**
   * Sets the database scripts.
   * 
   * @param databaseScripts the database scripts
   */
  void setDatabaseScripts(IDatabaseScripts databaseScripts);

  /**
   * Merges the given model into this model.
   * 
   * @param logInfo the log information
   * @param model the model to merge
   * @return true if merged
   */
  boolean merge(LogInformation logInfo, IDatabaseRepository model);

  /**
   * Resets the model.
   */
  void reset();
}
