/*
 * Turns a database model into SQL script text, one script per database type and version named in
 * the plugin configuration, and hands each non-empty script to a file repository. initialize reads
 * the feature flags and parses the version list into a map whose keys are the targets and whose
 * values start empty. visitSchemas then fills each value, and endTraverseModel writes them out, so
 * that call order is required. Script assembly runs through processSchemasContent, which collects
 * sections into separate buffers and joins them in a fixed order, passing each object to
 * createSchemaContent, createTableContent and similar calls for its SQL. The feature flags are
 * instance state shared between these steps and read by subclasses through the protected
 * accessors.
 */
package torvatra.model.database.impl.transformation.plugin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRelationship;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IDatabaseScripts;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IView;
import torvatra.model.impl.FileModelRepository;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ModelInformationHelper;
import torvatra.parser.StringParser;
import torvatra.util.ByteArray;
import torvatra.util.EnumUtil;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;
import torvatra.util.version.Version;

/**
 * Abstract default database visitor implementation.<br>
 * <br>
 */
public abstract class AbstractDatabaseScriptTransformationPlugin extends AbstractDatabaseTransformationModelPlugin implements
    IDatabaseContentGenerator
{
  /** Default script file extension. */
  public static final ModelType SCRIPT_MODEL = new ModelType(ModelType.DB, "Script", ".sql");

  /**
   * Shared by all instances; the visit methods raise its hierarchy level before each object and
   * lower it afterwards, so log lines nest by object.
   */
  private static final Logger log = Logger.getLogger(AbstractDatabaseScriptTransformationPlugin.class);

  /** Separator between version numbers and between database types. */
  private static final ByteArray SEPARATOR = new ByteArray(",");

  /** End of a version definition. */
  private static final ByteArray VERSION_END = new ByteArray(")");

  /** Start of a version definition. */
  private static final ByteArray VERSION_START = new ByteArray("(");

  /** The generated script. */
  private Map<DatabaseVersionSupport, String> scriptContentVersionMap = new NaturalOrderMap<DatabaseVersionSupport, String>();

  /** Support? */
  private boolean supportBeginEndScript;

  /** Support? */
  private boolean supportSequence;

  /** Support? */
  private boolean supportSchema;

  /** Support? */
  private boolean supportTable;

  /** Support? */
  private boolean supportTableScripts;

  /** Support? */
  private boolean supportTableOptions;

  /** Support? */
  private boolean supportConstraintOptions;

  /** Support? */
  private boolean supportView;

  /** Support? */
  private boolean supportViewWithReadOnly;

  /** Support? */
  private boolean supportViewWithCheckOptionConstraint;

  /** Support? */
  private boolean supportAlterView;

  /** Views are represented by tables. */
  private boolean supportViewAsTable;

  /** Support? */
  private boolean supportTrigger;

  /** Support? */
  private boolean supportForeignKey;

  /** Oracle by default. */
  public static enum DatabaseType
  {
    /**
     * Constants are looked up by name from the type text in the supportedVersion property through
     * EnumUtil.valueOf; the switch in visitSchemas treats ORACLE apart from all the others.
     */
    ORACLE, MYSQL, POSTGRESQL, HSQL
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean initialize(IModelConfiguration m, PluginConfiguration p, boolean verbose, LogInformation l)
  {
    // Super's result is returned unchanged, but every field below is assigned whatever it reports.
    boolean initialized = super.initialize(m, p, verbose, l);

    // Replaces the map created at construction. If parsing fails, the map keeps only the entries
    // read before the failure, possibly none, and then no script is generated.
    scriptContentVersionMap = parseDatabaseVersionSupportDefinition(p.getProperty("supportedVersion", "oracle"));
    supportBeginEndScript = p.getPropertyAsBoolean("supportBeginEndScript", "true");
    supportSequence = p.getPropertyAsBoolean("supportSequence", "true");
    supportSchema = p.getPropertyAsBoolean("supportSchema", "true");
    supportTable = p.getPropertyAsBoolean("supportTable", "true");

    supportTableScripts = p.getPropertyAsBoolean("supportTableScripts", "true");
    supportTableOptions = p.getPropertyAsBoolean("supportTableOptions", "true");
    supportConstraintOptions = p.getPropertyAsBoolean("supportConstraintOptions", "true");

    supportView = p.getPropertyAsBoolean("supportView", "true");
    // These three flags only get a start value here; visitSchemas overwrites them for each target
    // before generating that target's script.
    supportViewWithReadOnly = Boolean.TRUE;
    supportViewWithCheckOptionConstraint = Boolean.TRUE;
    supportAlterView = Boolean.TRUE;

    // Views are represented by tables
    supportViewAsTable = p.getPropertyAsBoolean("supportViewAsTable", "false");

    supportTrigger = p.getPropertyAsBoolean("supportTrigger", "true");

    supportForeignKey = p.getPropertyAsBoolean("supportForeignKey", "true");

    return initialized;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void endTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    // One repository named Script-DB receives the script of every target, typed with SCRIPT_MODEL.
    FileModelRepository<String> currentModel = ModelRepositoryFactory.getInstance().getFileModelRepository("Script-DB", null, outputModels,
        SCRIPT_MODEL, null);

    // Iterates the targets parsed in initialize. Values still empty here, such as when
    // visitSchemas saw no schemas and got no model comment, are skipped so no empty file is added.
    for (Iterator<Entry<DatabaseVersionSupport, String>> it = scriptContentVersionMap.entrySet().iterator(); it.hasNext();)
    {
      Entry<DatabaseVersionSupport, String> e = it.next();

      if ((e.getValue() != null) && (!e.getValue().isEmpty()))
      {
        // The subclass builds the name and can use the target's type and version in it.
        String filename = prepareFilename(currentInputModel, e.getKey());
        currentModel.add(filename, e.getValue());
      }
    }
  }

  /**
   * Prepare the output filename.
   *
   * @param currentInputModel
   * @param versionSupport
   *
   * @return the filename.
   */
  protected abstract String prepareFilename(IDatabaseRepository currentInputModel, DatabaseVersionSupport versionSupport);

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean visitSchemas(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IDatabaseRepository currentInputModel, @SuppressWarnings("hiding") Set<ISchema> schemas,
      ModelTransformationResult modelTransformationResult)
  {
    // The product name is read once and passed to every generator call; each target in the map
    // gets its own full script built from the same schemas.
    String dbProductName = currentInputModel.getModelInformation().getProductName();
    for (DatabaseVersionSupport databaseVersionSupport : scriptContentVersionMap.keySet())
    {
      /*
       * Only Oracle gets read-only views, check option constraints and alter view
       */
      switch (databaseVersionSupport.getDatabaseType())
      {
        // The view flags are overwritten on every pass so the subclass getters report values for
        // the target now being generated; this switch must run before processSchemasContent.
        case ORACLE:
        {
          supportViewWithReadOnly = true;
          supportViewWithCheckOptionConstraint = true;
          supportAlterView = true;
          break;
        }
        default:
        {
          supportViewWithReadOnly = false;
          supportViewWithCheckOptionConstraint = false;
          supportAlterView = false;
        }
      }

      String content = "";

      // Start comment...
      String modelComment = ModelInformationHelper.getInstance().formatModelInformationAsPlainText(currentInputModel.getModelInformation());
      // The information block is written only when the helper returns text. Its width of 79
      // matches createContentCommentHeader so the rules line up. With a model comment present the
      // content is non-empty even if there are no schemas, so a file is still written.
      if (modelComment != null)
      {
        int size = 79;
        String line = "/* " + StringHelper.prepareString(size, '-') + " */" + getNewline();
        content += line;

        List<String> lineList = StringHelper.splitAsList(modelComment, "\n");

        if (lineList != null)
        {
          // Each line of the model information becomes its own comment line, formatted to the same
          // 79 columns with space fill.
          for (String l : lineList)
          {
            content += "/* " + StringHelper.getFormatedStringWidth(l, size, ' ', false) + " */" + getNewline();
          }
          // The closing rule is added only when the split returned a list.
          content += line;
        }
      }
      // ...end comment

      // Start update content...
      content += processSchemasContent(databaseVersionSupport, dbProductName, schemas, currentInputModel.getDatabaseRelationShips(),
          currentInputModel.getDatabaseScripts(), modelTransformationResult);

      // Store result
      scriptContentVersionMap.put(databaseVersionSupport, content);
      // ...end update content
    }

    return Boolean.FALSE;
  }

  /**
   * Create content from schemas.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param schemaSet
   * @param relationshipList
   * @param scripts
   *
   * @return the content.
   */
  protected String processSchemasContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName,
      Set<ISchema> schemaSet, List<IDBRelationship> relationshipList, IDatabaseScripts scripts,
      ModelTransformationResult modelTransformationResult)
  {
    // A null or empty schema set yields an empty string: no section headers and no EOF marker.
    if ((schemaSet != null) && (!schemaSet.isEmpty()))
    {
      // Each section collects into its own buffer so output is ordered by section rather than by
      // schema: schemas A and B give A's and B's sequences together, then A's and B's tables.
      String schemaContent = "";
      if (supportSchema)
      {
        schemaContent = createContentCommentHeader("Schema", true, false) + getNewline();
      }

      String sequencesContent = "";
      if (supportSequence)
      {
        sequencesContent = createContentCommentHeader("Sequences", true, false) + getNewline();
      }

      String tablesContent = "";
      // The tables header also appears when only supportViewAsTable is on, because views then land
      // in this buffer.
      if ((supportTable) || (supportViewAsTable))
      {
        tablesContent = createContentCommentHeader("Tables", true, false) + getNewline();
      }

      String triggerContent = "";
      if (supportTrigger)
      {
        triggerContent = createContentCommentHeader("Triggers", true, false) + getNewline();
      }

      String foreignKeyConstraintsContent = "";
      if (supportForeignKey)
      {
        foreignKeyConstraintsContent = createContentCommentHeader("Foreign key constraints", true, false) + getNewline();
      }

      String viewsContent = "";
      if (supportView)
      {
        viewsContent = createContentCommentHeader("Views", true, false) + getNewline();
      }

      String content = "";
      for (ISchema schema : getTraverseSet(schemaSet))
      {
        log.debug(getLogInformation(), "Visit schema '" + schema.getName() + "'...");
        // The level is lowered in finally, so an exception from a generator still restores it.
        log.increaseHierarchyLevel(getLogInformation());

        try
        {
          if (supportSchema)
          {
            schemaContent += createSchemaContent(databaseVersionSupport, dbProductName, schema, modelTransformationResult);
          }

          if (supportSequence)
          {
            sequencesContent += processSequencesContent(databaseVersionSupport, dbProductName, schema.getSequences(), modelTransformationResult);
          }

          if (supportTable)
          {
            tablesContent += processTablesContent(databaseVersionSupport, dbProductName, schema.getTables(), modelTransformationResult);
          }

          if (supportTrigger)
          {
            // Triggers are taken only from each schema's tables, not its views, and only when
            // tables or views are emitted.
            if ((supportTable) || (supportView))
            {
              if (schema.getTables() != null)
              {
                for (ITable table : getTraverseSet(schema.getTables()))
                {
                  triggerContent += createTriggersContent(databaseVersionSupport, dbProductName, table.getTriggers(), modelTransformationResult);
                }
              }
            }
          }

          // Three cases: supportView on sends views to the views buffer; only supportViewAsTable
          // on sends them to the tables buffer; both off skips them. With both on, they go to the
          // views buffer but are rendered as tables by createViewsContent.
          if ((supportView) || (supportViewAsTable))
          {
            if (supportView)
            {
              viewsContent += createViewsContent(databaseVersionSupport, dbProductName, schema.getViews(), modelTransformationResult);
            }
            else
            {
              tablesContent += createViewsContent(databaseVersionSupport, dbProductName, schema.getViews(), modelTransformationResult);
            }
          }
        }
        finally
        {
          log.decreaseHierarchyLevel(getLogInformation());
        }
      }

      // The relationship list belongs to the whole model, so the constraints are emitted once.
      if (supportForeignKey)
      {
        // As with triggers, constraints need tables or views on; the list comes from the whole
        // model rather than from a schema.
        if ((supportTable) || (supportView))
        {
          foreignKeyConstraintsContent += createForeignKeyConstraintsContent(databaseVersionSupport, dbProductName, relationshipList,
              modelTransformationResult);
        }
      }

      if (supportBeginEndScript)
      {
        // The begin script is placed before every section, including the schema section.
        content += processBeginScriptContent(databaseVersionSupport, dbProductName, scripts, modelTransformationResult);
      }

      // Join order is schema, sequences, tables, triggers, foreign keys, views, so every table of
      // every schema precedes the constraints that reference it.
      content += schemaContent;
      content += sequencesContent;
      content += tablesContent;
      content += triggerContent;
      content += foreignKeyConstraintsContent;
      content += viewsContent;

      // End script content comes last so it runs after every schema object is created.
      if (supportBeginEndScript)
      {
        content += processEndScriptContent(databaseVersionSupport, dbProductName, scripts, modelTransformationResult);
      }

      // The EOF marker is not a main title, so it is framed by dash rules.
      content += createContentCommentHeader("EOF", false, false);

      return content;
    }

    return "";
  }

  /**
   * Process the script outside of the tables.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param scripts
   *
   * @return the content.
   */
  protected String processBeginScriptContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName, IDatabaseScripts scripts,
      ModelTransformationResult modelTransformationResult)
  {
    // Default hook adds nothing; an override supplies statements placed before all sections when
    // supportBeginEndScript is on.
    return "";
  }

  /**
   * Process the script outside of the tables.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param scripts
   *
   * @return the content.
   */
  protected String processEndScriptContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName, IDatabaseScripts scripts,
      ModelTransformationResult modelTransformationResult)
  {
    // Default hook adds nothing; an override supplies statements placed after the views section
    // and before the EOF marker.
    return "";
  }

  /**
   * Create content from sequences.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param sequenceSet
   * 
   * @return the content.
   */
  protected String processSequencesContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName, Set<ISequence> sequenceSet,
      ModelTransformationResult modelTransformationResult)
  {
    // The flag is checked again here, so a subclass calling this directly still gets nothing when
    // sequences are off.
    if ((sequenceSet != null) && (!sequenceSet.isEmpty()) && (supportSequence))
    {
      String content = "";

      int i = 0;
      for (ISequence sequence : getTraverseSet(sequenceSet))
      {
        log.debug(getLogInformation(), "Visit sequence '" + sequence.getSchemaDotName() + "'...");
        log.increaseHierarchyLevel(getLogInformation());

        try
        {
          // The newline goes between sequences, not before the first: three sequences get two
          // separators.
          if (i > 0)
          {
            content += getNewline();
          }
          content += createSequenceContent(databaseVersionSupport, dbProductName, sequence, modelTransformationResult);
          i++;
        }
        finally
        {
          log.decreaseHierarchyLevel(getLogInformation());
        }
      }

      return content;
    }

    return "";
  }

  /**
   * Create content from tables.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param tableSet
   * 
   * @return the content.
   */
  protected String processTablesContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName, Set<ITable> tableSet,
      ModelTransformationResult modelTransformationResult)
  {
    if ((tableSet != null) && (!tableSet.isEmpty()))
    {
      String content = "";

      for (ITable table : getTraverseSet(tableSet))
      {
        log.debug(getLogInformation(), "Visit table '" + table.getSchemaDotName() + "'...");
        log.increaseHierarchyLevel(getLogInformation());

        try
        {
          // The table options flag is passed through so the generator decides whether to emit
          // options; null or empty results are dropped.
          String tableContent = createTableContent(databaseVersionSupport, dbProductName, table, supportTableOptions, modelTransformationResult);
          if ((tableContent != null) && (!tableContent.isEmpty()))
          {
            content += tableContent;
          }
        }
        finally
        {
          log.decreaseHierarchyLevel(getLogInformation());
        }
      }

      return content;
    }

    return "";
  }

  /**
   * Create content from triggers.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param triggerList
   * 
   * @return the content.
   */
  protected String createTriggersContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName, List<ITrigger> triggerList,
      ModelTransformationResult modelTransformationResult)
  {
    if ((triggerList != null) && (!triggerList.isEmpty()))
    {
      String content = "";

      int i = triggerList.size();
      // Triggers are visited in list order rather than through getTraverseSet, and a newline is
      // appended after each one's content.
      for (ITrigger trigger : triggerList)
      {
        log.debug(getLogInformation(), "Visit trigger '" + trigger.getSchemaDotName() + "'...");
        log.increaseHierarchyLevel(getLogInformation());

        try
        {
          String triggerContent = createTriggerContent(databaseVersionSupport, dbProductName, trigger, modelTransformationResult);
          if ((triggerContent != null) && (!triggerContent.isEmpty()))
          {
            content += triggerContent;
          }

          if (i > 0)
          {
            content += getNewline();
          }
        }
        finally
        {
          log.decreaseHierarchyLevel(getLogInformation());
        }
        i--;
      }

      return content;
    }

    return "";
  }

  /**
   * Create content from views.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param viewSet
   * 
   * @return the content.
   */
  protected String createViewsContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName, Set<IView> viewSet,
      ModelTransformationResult modelTransformationResult)
  {
    if ((viewSet != null) && (!viewSet.isEmpty()))
    {
      String content = "";

      for (IView view : getTraverseSet(viewSet))
      {
        log.debug(getLogInformation(), "Visit view '" + view.getSchemaDotName() + "'...");
        log.increaseHierarchyLevel(getLogInformation());

        try
        {
          String entityContent = "";

          // With supportViewAsTable the view goes through the table generator, with the table
          // options flag, so it comes out as a table definition even when its output goes to the
          // views buffer.
          if (supportViewAsTable)
          {
            entityContent = createTableContent(databaseVersionSupport, dbProductName, view, supportTableOptions, modelTransformationResult);
          }
          else
          {
            entityContent = createViewContent(databaseVersionSupport, dbProductName, view, modelTransformationResult);
          }

          if ((entityContent != null) && (!entityContent.isEmpty()))
          {
            content += entityContent;
          }
        }
        finally
        {
          log.decreaseHierarchyLevel(getLogInformation());
        }
      }

      return content;
    }

    return "";
  }

  /**
   * Create content from foreign key constraints.
   *
   * @param databaseVersionSupport
   * @param dbProductName
   * @param relationshipList
   * 
   * @return the content.
   */
  protected String createForeignKeyConstraintsContent(DatabaseVersionSupport databaseVersionSupport, String dbProductName,
      List<IDBRelationship> relationshipList, ModelTransformationResult modelTransformationResult)
  {
    if ((relationshipList != null) && (!relationshipList.isEmpty()))
    {
      String content = "";

      // Relationships are visited in list order and each yields at most one statement.
      for (IDBRelationship relationship : relationshipList)
      {
        log.debug(getLogInformation(), "Visit foreign key '" + relationship.getName() + "'...");
        log.increaseHierarchyLevel(getLogInformation());

        try
        {
          ILinkedDBAttributes dbAttr = relationship.getLinkedAttributes();
          // The statement is written only when both linked attributes and their referenced columns
          // exist; otherwise the relationship yields only its debug log line.
          if ((relationship.getLinkedAttributes() != null) && (dbAttr.getForeignKeyAttribute() != null)
              && (dbAttr.getForeignKeyAttribute().getDBAttributeRef() != null) && (dbAttr.getParentKeyAttribute() != null)
              && (dbAttr.getParentKeyAttribute().getDBAttributeRef() != null))
          {
            // One column per side: child s.ORDERS, name FK_CUST, column CUST_ID, parent s.CUSTOMER
            // and column ID give ALTER TABLE s.ORDERS ADD CONSTRAINT FK_CUST FOREIGN KEY (CUST_ID)
            // REFERENCES s.CUSTOMER (ID); followed by a newline.
            content += "ALTER TABLE " + relationship.getChildTable().getSchemaDotName() + " ADD CONSTRAINT " + relationship.getName() + " ";
            content += "FOREIGN KEY (" + dbAttr.getForeignKeyAttribute().getDBAttributeRef().getName() + ")";
            content += " REFERENCES " + relationship.getParentTable().getSchemaDotName()
                + " (" + dbAttr.getParentKeyAttribute().getDBAttributeRef().getName() + ");" + getNewline();
          }
        }
        finally
        {
          log.decreaseHierarchyLevel(getLogInformation());
        }
      }

      return content;
    }

    return "";
  }

  /**
   * Support supportBeginEndScript?
   *
   * @return the supportBeginEndScript
   */
  protected boolean supportBeginEndScript()
  {
    return supportBeginEndScript;
  }

  /**
   * Support supportSequence?
   *
   * @return the supportSequence
   */
  protected boolean supportSequence()
  {
    return supportSequence;
  }

  /**
   * Support supportTable?
   *
   * @return the supportTable
   */
  protected boolean supportTable()
  {
    return supportTable;
  }

  /**
   * Support supportTableScripts?
   *
   * @return the supportTableScripts
   */
  protected boolean supportTableScripts()
  {
    return supportTableScripts;
  }

  /**
   * Support supportTableOptions?
   *
   * @return the supportTableOptions
   */
  protected boolean supportTableOptions()
  {
    return supportTableOptions;
  }

  /**
   * Support supportConstraintOptions?
   *
   * @return the supportConstraintOptions
   */
  protected boolean supportConstraintOptions()
  {
    return supportConstraintOptions;
  }

  /**
   * Support supportView?
   *
   * @return the supportView
   */
  protected boolean supportView()
  {
    return supportView;
  }

  /**
   * Support supportViewWithReadOnly?
   *
   * @return the supportViewWithReadOnly
   */
  protected boolean supportViewWithReadOnly()
  {
    // Holds the value set by visitSchemas for the target being generated, so it is meaningful only
    // during that target's script generation.
    return supportViewWithReadOnly;
  }

  /**
   * Support supportViewWithCheckOptionConstraint?
   *
   * @return the supportViewWithCheckOptionConstraint
   */
  protected boolean supportViewWithCheckOptionConstraint()
  {
    // Set per target in visitSchemas, like supportViewWithReadOnly.
    return supportViewWithCheckOptionConstraint;
  }

  /**
   * Support supportAlterView?
   *
   * @return the supportAlterView
   */
  protected boolean supportAlterView()
  {
    // Set per target in visitSchemas, like supportViewWithReadOnly.
    return supportAlterView;
  }

  /**
   * Support supportViewAsTable?
   *
   * @return the supportViewAsTable
   */
  protected boolean supportViewAsTable()
  {
    return supportViewAsTable;
  }

  /**
   * Support supportTrigger?
   *
   * @return the supportTrigger
   */
  protected boolean supportTrigger()
  {
    return supportTrigger;
  }

  /**
   * Support supportForeignKey?
   *
   * @return the supportForeignKey
   */
  protected boolean supportForeignKey()
  {
    return supportForeignKey;
  }

  /**
   * The returns the newline.
   *
   * @return the newline.
   */
  @SuppressWarnings("static-method")
  protected String getNewline()
  {
    // Every line ending in the generated text goes through here, so one override changes it in all
    // sections.
    return "\n";
  }

  /**
   * Search the db attribute for a given sequence name.
   *
   * @param sequenceName the sequence name
   * @param dbAttributeList the list of db attributes
   *
   * @return a db attribute or null
   */
  protected IDBAttribute searchAttributeBySequence(String sequenceName, List<IDBAttribute> dbAttributeList,
      @SuppressWarnings("unused") ModelTransformationResult modelTransformationResult)
  {
    // Returns the first attribute whose sequence name equals the given one exactly, case included.
    // A null or blank name, a null or empty list or no match all give null, and attributes with a
    // null or blank sequence name are never matched.
    if ((dbAttributeList != null) && (!dbAttributeList.isEmpty()))
    {
      if ((sequenceName != null) && (sequenceName.trim().length() > 0))
      {
        for (IDBAttribute dbAttribute : dbAttributeList)
        {
          if ((dbAttribute.getAttributeSequenceName() != null) && (dbAttribute.getAttributeSequenceName().trim().length() > 0))
          {
            if (sequenceName.equals(dbAttribute.getAttributeSequenceName()))
            {
              return dbAttribute;
            }
          }
        }
      }

      return null;
    }

    return null;
  }

  /**
   * Create the content header for a content block.
   *
   * @param title the (optional) header title
   * @param mainTitle true if it is a main title else false
   * @param simpleHeader true if it is a simple header without starting comment-lines else false
   *
   * @return the header string.
   */
  protected String createContentCommentHeader(String title, boolean mainTitle, boolean simpleHeader)
  {
    // The width is the inner width between the opening and closing comment marks, so each framed
    // line is 85 characters.
    int size = 79;
    String content = "";

    char lineChar = '-';
    // Main titles use star rules and a blank line above and below the title; other headers use
    // dash rules.
    if (mainTitle)
    {
      lineChar = '*';
    }

    // A simple header omits the two leading newlines and both rules.
    if (!simpleHeader)
    {
      content += getNewline();
      content += getNewline();
      content += "/* " + StringHelper.prepareString(size, lineChar) + " */" + getNewline();
    }

    if (mainTitle)
    {
      content += "/* " + StringHelper.prepareString(size, ' ') + " */" + getNewline();
    }

    // With no title only the opening rule and, for a main title, one blank line are written, and
    // there is no closing rule.
    if ((title != null) && (title.length() > 0))
    {
      // The title is padded to the full width: a six-character title gets 73 spaces. For a main,
      // non-simple title the whole header is two newlines, a star rule, a blank line, this line, a
      // blank line and a star rule.
      content += "/* " + title + StringHelper.prepareString(size - title.length(), ' ') + " */" + getNewline();

      if (mainTitle)
      {
        content += "/* " + StringHelper.prepareString(size, ' ') + " */" + getNewline();
      }

      if (!simpleHeader)
      {
        content += "/* " + StringHelper.prepareString(size, lineChar) + " */" + getNewline();
      }
    }

    return content;
  }

  /**
   * Parse the given database types.
   *
   * @param types the types
   *
   * @return a map of the parsed database version support entries.
   */
  protected Map<DatabaseVersionSupport, String> parseDatabaseVersionSupportDefinition(String types)
  {
    // Each entry is a type, optionally followed by a major version and up to two more
    // comma-separated numbers in parentheses; entries are separated by commas. A type followed by
    // 11 and 2 in parentheses gives major 11, minor 2, build 0.
    Map<DatabaseVersionSupport, String> result = new NaturalOrderMap<DatabaseVersionSupport, String>();
    try
    {
      StringParser parser = new StringParser();
      parser.init(types);
      // The three separators stop readText, so each call returns the text between two of them.
      parser.addStopBytes(VERSION_START);
      parser.addStopBytes(VERSION_END);
      parser.addStopBytes(SEPARATOR);

      while (!parser.isEOL())
      {
        String type = parser.readText();

        int majorNumber = 0;
        int minorNumber = 0;
        int buildNumber = 0;

        if (!parser.isEOL())
        {
          ByteArray sep = parser.readSeparator();

          // Numbers are read only after an opening parenthesis; a type with no parenthesis keeps
          // all three at zero.
          if (VERSION_START.equals(sep))
          {
            majorNumber = Integer.parseInt(parser.readText());

            if (!parser.isEOL())
            {
              sep = parser.readSeparator();

              // Minor and build are read only when a comma follows the previous number; a closing
              // parenthesis ends the version early and leaves the rest at zero.
              if (SEPARATOR.equals(sep))
              {
                minorNumber = Integer.parseInt(parser.readText());

                if (!parser.isEOL())
                {
                  sep = parser.readSeparator();

                  if (SEPARATOR.equals(sep))
                  {
                    buildNumber = Integer.parseInt(parser.readText());

                    if (!parser.isEOL())
                    {
                      sep = parser.readSeparator();
                    }
                  }
                }
              }

              if (!VERSION_END.equals(sep))
              {
                // error!
              }
            }
          }
        }

        // A major number of zero means no version, so a type with 0 and 5 in parentheses gets a
        // null version, the same key as that type given bare.
        if (majorNumber == 0)
        {
          // Values start empty and are replaced with script text in visitSchemas; equal keys
          // collapse, so a type listed twice with the same version gives one entry.
          result.put(new DatabaseVersionSupport(EnumUtil.valueOf(DatabaseType.class, type), null), "");
        }
        else
        {
          result.put(new DatabaseVersionSupport(EnumUtil.valueOf(DatabaseType.class, type), new Version(majorNumber, minorNumber, buildNumber)), "");
        }
      }
    }
    catch (Exception e)
    {
      // Any exception, such as a non-numeric version part, is logged and parsing stops; entries
      // already put stay in the returned map.
      log.error("Could not parse " + types + ": " + e.getMessage(), e);
    }
    return result;
  }

  /**
   * Database version support specification.
   *
   * <br>
   */
  public class DatabaseVersionSupport
  {
    private DatabaseType databaseType;

    /**
     * Null when the type was given without a version or with major number zero.
     */
    private Version databaseVersion;

    /**
     * C'tor.
     *
     * @param databaseType the database type
     * @param databaseVersion the database version
     */
    public DatabaseVersionSupport(DatabaseType databaseType, Version databaseVersion)
    {
      super();
      this.databaseType = databaseType;
      this.databaseVersion = databaseVersion;
    }

    /**
     * The database type.
     *
     * @return the databaseType
     */
    public DatabaseType getDatabaseType()
    {
      return databaseType;
    }

    /**
     * The database version.
     *
     * @return the databaseVersion
     */
    public Version getDatabaseVersion()
    {
      return databaseVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
      // Combines type and version with the usual multiplier of 31, counting null as 0, and matches
      // equals so equal entries land on one map key.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((databaseType == null) ? 0 : databaseType.hashCode());
      result = prime * result + ((databaseVersion == null) ? 0 : databaseVersion.hashCode());
      return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (obj == null)
      {
        return false;
      }

      // Comparing classes means only exact DatabaseVersionSupport instances can be equal.
      if (getClass() != obj.getClass())
      {
        return false;
      }

      DatabaseVersionSupport other = (DatabaseVersionSupport) obj;
      // Enum constants are singletons, so identity comparison suffices.
      if (databaseType != other.databaseType)
      {
        return false;
      }

      if (databaseVersion == null)
      {
        if (other.databaseVersion != null)
        {
          return false;
        }
      }
      else if (!databaseVersion.equals(other.databaseVersion))
      {
        return false;
      }

      return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      // Gives the type followed by the version in parentheses, or the type alone when no version
      // was given.
      if (databaseVersion != null)
      {
        return databaseType + "(" + databaseVersion + ")";
      }
      else
      {
        return databaseType + "";
      }
    }
  }
}
