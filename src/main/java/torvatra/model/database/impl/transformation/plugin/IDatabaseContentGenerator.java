package torvatra.model.database.impl.transformation.plugin;

import java.util.Set;

import torvatra.model.database.IDBRelationship;
import torvatra.model.database.IEntity;
import torvatra.model.database.IIndex;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IView;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * Interface definition for generating database script content.
 */
public interface IDatabaseContentGenerator
{
  /**
   * Create the content for the schema.
   * @param version the database version
   * @param indent the indent of the content
   * @param schema the schema to handle
   * @param modelTransformationResult the transformation results
   * @return the content for the schema
   */
  String createSchemaContent(AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport version, String indent, ISchema schema, ModelTransformationResult modelTransformationResult);

  /**
   * Create the content for the sequence.
   * @param version the database version
   * @param indent the indent of the content
   * @param sequence the sequence to handle
   * @param modelTransformationResult the transformation results
   * @return the content for the sequence
   */
  String createSequenceContent(AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport version, String indent, ISequence sequence, ModelTransformationResult modelTransformationResult);

  /**
   * Create the content for the table.
   * @param version the database version
   * @param indent the indent of the content
   * @param table the table to handle
   * @param dropIndicesForTable if true, then the corresponding indices are also dropped
   * @param modelTransformationResult the transformation results
   * @return the content for the table
   */
  String createTableContent(AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport version, String indent, IEntity table, boolean dropIndicesForTable, ModelTransformationResult modelTransformationResult);

  /**
   * Create the content for the trigger.
   * @param version the database version
   * @param indent the indent of the content
   * @param trigger the trigger to handle
   * @param modelTransformationResult the transformation results
   * @return the content for the trigger
   */
  String createTriggerContent(AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport version, String indent, ITrigger trigger, ModelTransformationResult modelTransformationResult);

  /**
   * Create the content for the view.
   * @param version the database version
   * @param indent the indent of the content
   * @param view the view to handle
   * @param modelTransformationResult the transformation results
   * @return the content for the view
   */
  String createViewContent(AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport version, String indent, IView view, ModelTransformationResult modelTransformationResult);

  /**
   * Create the content for the foreign key constraint.
   * @param version the database version
   * @param indent the indent of the content
   * @param relationship the relationship to handle
   * @param modelTransformationResult the transformation results
   * @return the content for the foreign key constraint
   */
  String createForeignKeyConstraintContent(AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport version, String indent, IDBRelationship relationship, ModelTransformationResult modelTransformationResult);

  /**
   * Create the content for the indices.
   * @param version the database version
   * @param indent the indent of the content
   * @param indices the indices to handle
   * @param modelTransformationResult the transformation results
   * @return the content for the indices script
   */
  String createIndexContent(AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport version, String indent, Set<IIndex> indices, ModelTransformationResult modelTransformationResult);

}
