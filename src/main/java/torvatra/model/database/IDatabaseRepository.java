package torvatra.model.database;

import java.util.List;
import java.util.Set;

import torvatra.model.IModelRepository;

/**
 * A read only database model: schemas, tables, views, indexes, relationships and scripts.
 */
public interface IDatabaseRepository extends IModelRepository
{
  /**
   * Returns the schema names.
   * 
   * @return the schema names
   */
  Set<String> getSchemaNames();

  /**
   * Tells whether the schema exists.
   * 
   * @param name the schema name
   * @return true if it exists
   */
  boolean existSchema(String name);

  /**
   * Returns the schema with the given name.
   * 
   * @param name the schema name
   * @return the schema or null
   */
  ISchema getSchema(String name);

  /**
   * Returns the schemas.
   * 
   * @return the schemas
   */
  Set<ISchema> getSchemas();

  /**
   * Tells whether the table exists.
   * 
   * @param schemaName the schema name
   * @param name the table name
   * @return true if it exists
   */
  boolean existTable(String schemaName, String name);

  /**
   * Returns the table.
   * 
   * @param schemaName the schema name
   * @param name the table name
   * @return the table or null
   */
  ITable getTable(String schemaName, String name);

  /**
   * Tells whether the view exists.
   * 
   * @param schemaName the schema name
   * @param name the view name
   * @return true if it exists
   */
  boolean existView(String schemaName, String name);

  /**
   * Returns the view.
   * 
   * @param schemaName the schema name
   * @param name the view name
   * @return the view or null
   */
  IView getView(String schemaName, String name);

  /**
   * Tells whether the index exists.
   * 
   * @param schemaName the schema name
   * @param tableName the table name
   * @param indexName the index name
   * @return true if it exists
   */
  boolean existIndex(String schemaName, String tableName, String indexName);

  /**
   * Returns the index.
   * 
   * @param schemaName the schema name
   * @param tableName the table name
   * @param indexName the index name
   * @return the index or null
   */
  IIndex getIndex(String schemaName, String tableName, String indexName);

  /**
   * Returns the indexes of a table.
   * 
   * @param schemaName the schema name
   * @param tableName the table name
   * @return the indexes or null
   */
  Set<IIndex> getIndex(String schemaName, String tableName);

  /**
   * Resolves the index which fits best for an access through the given columns.
   * 
   * @param schemaName the schema name
   * @param tableName the table name
   * @param columnNames the attributes
   * @return the resolved index or null
   */
  ResolvedIndex resolveIndex(String schemaName, String tableName, List<IDBAttribute> columnNames);

  /**
   * Returns the database scripts.
   * 
   * @return the database scripts or null
   */
  IDatabaseScripts getDatabaseScripts();

  /**
   * Returns all relationships.
   * 
   * @return the relationships
   */
  List<IDBRelationship> getDatabaseRelationShips();

  /**
   * Returns the linked attributes of the relationships of a table.
   * 
   * @param table the table
   * @return the linked attributes
   */
  Set<ILinkedDBAttributes> getDatabaseRelationShips(ITable table);

  /**
   * Returns the relationships in which the table is the parent.
   * 
   * @param parentTable the parent table
   * @return the relationships
   */
  List<IDBRelationship> getDatabaseChildRelationShips(ITable parentTable);

  /**
   * Returns the relationships in which the table is the child.
   * 
   * @param childTable the child table
   * @return the relationships
   */
  List<IDBRelationship> getDatabaseParentRelationShips(ITable childTable);

  /**
   * Returns the views which use the entity.
   * 
   * @param entity the entity
   * @return the views
   */
  Set<IView> getEntityViewRelationShips(IEntity entity);

  /**
   * Returns the entities which the view uses.
   * 
   * @param view the view
   * @return the entities
   */
  Set<IEntity> getViewEntityRelationShips(IView view);

  /**
   * Compares this model with another version.
   * 
   * @param model the other version
   * @return true if a difference was found
   */
  boolean compareModel(IWritableDBModelRepository model);
}
