package torvatra.model.database.impl.dezign4database;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.database.IBaseDBObject;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.IDBRelationship;
import torvatra.model.database.IDatabaseBeginEndScripts;
import torvatra.model.database.IDatabaseScripts;
import torvatra.model.database.IEntityCheckConstraint;
import torvatra.model.database.IEntityScripts;
import torvatra.model.database.IEntityUniqueConstraint;
import torvatra.model.database.IIndex;
import torvatra.model.database.IIndexColumn;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IWritableDBModelRepository;
import torvatra.model.database.impl.AbstractDatabaseModelReader;
import torvatra.model.database.impl.DBAttributeImpl;
import torvatra.model.database.impl.DBDomainImpl;
import torvatra.model.database.impl.DBRefAttributeImpl;
import torvatra.model.database.impl.DBRelationshipImpl;
import torvatra.model.database.impl.DatabaseBeginEndScriptsImpl;
import torvatra.model.database.impl.DatabaseModelImpl;
import torvatra.model.database.impl.DatabaseScriptsImpl;
import torvatra.model.database.impl.EntityCheckConstraintImpl;
import torvatra.model.database.impl.EntityScriptsImpl;
import torvatra.model.database.impl.EntityUniqueConstraintImpl;
import torvatra.model.database.impl.IndexColumnImpl;
import torvatra.model.database.impl.IndexImpl;
import torvatra.model.database.impl.LinkedDBAttributesImpl;
import torvatra.model.database.impl.SchemaImpl;
import torvatra.model.database.impl.SequenceImpl;
import torvatra.model.database.impl.TableImpl;
import torvatra.model.database.impl.TriggerImpl;
import torvatra.model.database.impl.ViewImpl;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.parser.ParseException;
import torvatra.parser.StringParser;
import torvatra.repository.FileId;
import torvatra.repository.IFileRepository;
import torvatra.resource.FileAccess;
import torvatra.util.DateHelper;
import torvatra.util.EnumUtil;
import torvatra.util.ProgressMonitor;
import torvatra.util.StringHelper;
import torvatra.util.version.Version;
import torvatra.xml.XMLRawDocument;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This model reader reads the dezign for data base files.
 */
public class DeZign4DatabaseModelReader extends AbstractDatabaseModelReader implements DeZign4DatabaseConstants
{
  private static final Logger         log                          = Logger
                                                                       .getLogger(DeZign4DatabaseModelReader.class);
  /**
   * My own date time separator.
   */
  public static final char            TORVATRA_DATE_TIME_SEPARATOR  = '@';
  /**
   * Head version string. The model reader generates this version object.
   */
  private static final String         HEAD_VERSION                 = "head";
  /**
   * Needed to parse the meta data information.
   */
  private MetaDataParser              metaDataParser               = null;

  /**
   * List of external image files.
   */
  private List<File>                  imageFiles                   = null;

  /**
   * Clone this object.
   * 
   * @return the new object.
   */
  public DeZign4DatabaseModelReader clone()
  {
    DeZign4DatabaseModelReader obj = (DeZign4DatabaseModelReader) super.clone();
    // The clone gets no parser or image list of its own, so it does not share per-file state with
    // the source; both are rebuilt lazily while a file is processed.
    obj.metaDataParser = null;
    obj.imageFiles = null;
    return obj;
  }

  /**
   * @see torvatra.model.impl.AbstractBaseModelReader#getLogger()
   */
  protected Logger getLogger()
  {
    return log;
  }

  /**
   * Process the file. We override this method only, to read external image files, if we find this setting.
   * 
   * @param repository the repository.
   * @param fileId the file id.
   * @param modelName the model name.
   * @param result the result.
   * @param progressMonitor the monitor.
   * @return the number of generated data models.
   * @throws IOException if an error occurs.
   * @see torvatra.model.database.impl.AbstractDatabaseModelReader#processFile(torvatra.repository.IFileRepository,
   *          torvatra.repository.FileId, java.lang.String, torvatra.model.ModelGeneratorResult,
   *          torvatra.util.ProgressMonitor)
   */
  @Override
  protected int processFile(IFileRepository repository, FileId fileId, String modelName,
      ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException
  {
    // reset image file list
    imageFiles = null;

    // check for external image files
    if (getConfig().getPropertyAsBoolean("supportExternalImageFiles", "false"))
    {
      // now, we need to load all image files from the file path:
      log.debug(getLogInformation(), "Selecting image files in path [" + fileId.getFile().getParent()
          + "]...");
      log.increaseHierarchyLevel(getLogInformation());
      // Selects image files by extension, in any case, below the model file's directory, with the
      // path, recursion and filter flags given here.
      imageFiles = FileAccess.getInstance().selectAllFiles("([^\\s]+(\\.(?i)(jpg|jpeg|png|gif|bmp))$)",
          fileId.getFile().getParent(), true, false, null);
      log.decreaseHierarchyLevel(getLogInformation());
      if (imageFiles != null && !imageFiles.isEmpty())
      {
        log.info(getLogInformation(), "Found " + imageFiles.size() + " image file(s).");
      }
    }
    // The image list has to be filled before delegating, because readVersionNode, reached through
    // the superclass, reads it while building each model.
    return super.processFile(repository, fileId, modelName, result, progressMonitor);
  }

  /**
   * Processes the xml document.
   * 
   * @param doc the document.
   * @param modelName the model name.
   * @param timestamp the timestamp of the file.
   * @param result the result.
   * @return the number of generated data models.
   */
  protected int processXMLDocument(XMLRawDocument doc, String modelName, Date timestamp,
      ModelGeneratorResult result)
  {
    if (doc == null)
    {
      return 0;
    }

    String fileFormatVersion = doc.getValueFromNode(getConfig().getProperty("fileFormatVersion"));

    if (log.isDebugEnabled())
    {
      log.debug(getLogInformation(), "File: " + modelName + "\n   format-version: " + fileFormatVersion);
    }

    String supportedFileFormatVersion = getConfig().getProperty("supportedFileFormatVersion");
    // The format check only runs when both the configured and the found format versions are
    // present; if either is missing, the file is read without it.
    if ((supportedFileFormatVersion != null) && (fileFormatVersion != null)
        && (!supportedFileFormatVersion.equals(fileFormatVersion)))
    {
      String msg = "(DB-MODEL) Not supported file format " + fileFormatVersion + " in file: "
          + modelName + "\n   supported format-version: " + supportedFileFormatVersion;
      result.addError(msg);
      log.error(getLogInformation(), msg);
      return 0;
    }

    List<Version> versionList = readSupportedVersions();

    log.increaseHierarchyLevel(getLogInformation());

    int modelCounters = 0;

    List<Node> versionNodes = doc.selectNodes(getConfig().getProperty("versions"));
    for (final Node versioNode : versionNodes)
    {
      // Counts every version node, also those that readVersionNode skips because their version is
      // excluded, so the returned number can exceed the models actually added.
      readVersionNode(doc, modelName, timestamp, versioNode, versionList, result);
      modelCounters++;
    }

    log.decreaseHierarchyLevel(getLogInformation());

    return modelCounters;
  }

  /**
   * Reads the supported versions from the config.
   * 
   * @return the list of supported versions.
   */
  protected List<Version> readSupportedVersions()
  {
    List<Version> versionList = new ArrayList<Version>();
    String supportedVersions = getConfig().getProperty("supportedVersions");
    if (supportedVersions != null)
    {
      StringParser parser = new StringParser();
      parser.init(supportedVersions);
      parser.addStopBytes(",");
      while (!parser.isEOL())
      {
        try
        {
          String txt = parser.readText();
          if (HEAD_VERSION.equalsIgnoreCase(txt))
          {
            // The config token "head" (any case) stands for the version built from an empty
            // string, so a head version in the file matches through Version.equals.
            versionList.add(new Version(""));
          }
          else
          {
            versionList.add(new Version(txt));
          }
        }
        catch (ParseException e)
        {
          // ignore
        }
        if (!parser.isEOL())
        {
          parser.readSeparator();
        }
      }
    }

    return versionList;
  }

  /**
   * Reads the project and/or the version information from the node tag.
   * 
   * @param doc the document.
   * @param fileName the model name.
   * @param fileTimestamp the file timestamp.
   * @param versioNode the node.
   * @param versionList the list of necessary versions.
   * @param result the result to report errors the current result.
   */
  protected void readVersionNode(XMLRawDocument doc, String fileName, Date fileTimestamp, Node versioNode,
      List<Version> versionList, ModelGeneratorResult result)
  {
    // read the project information
    ProjectInformation projectInfo = readProjectInformation(doc, versioNode);

    // create the parser of the metadata references:
    if (metaDataParser == null)
    {
      metaDataParser = new MetaDataParser(getLogInformation());
    }

    // read version information
    Version version = parseVersionNumber(doc.getValueFromNode(versioNode, getConfig().getProperty("version")));

    // An empty list means no filter and every version is read; otherwise a version not in the list
    // is skipped before any repository is created or added.
    if (!versionList.isEmpty() && (!versionList.contains(version)))
    {
      log.debug(getLogInformation(), "Ignore model version " + version + " in model " + fileName
          + ", beacause it is excluded.");
      return;
    }

    String versionLabel = doc.getValueFromNode(versioNode, getConfig().getProperty("versionLabel"));
    String versionDateString = doc.getValueFromNode(versioNode, getConfig().getProperty("versionDate"));
    Date versionDate = fileTimestamp;
    if (versionDateString != null)
    {
      // DateHelper is fed the reader's own '@' separator in place of the space between date and
      // time, so "2010-05-01 12:30:00" is parsed as "2010-05-01@12:30:00".
      versionDateString = versionDateString.replace(' ', TORVATRA_DATE_TIME_SEPARATOR);
      versionDate = DateHelper.getInstance().parseDate(versionDateString);
    }
    String versionComment = doc.getValueFromNode(versioNode, getConfig().getProperty("versionComment"));

    // get the meta data of the version:
    String versionDescription = projectInfo.getDescription();
    // The parsed references of the project description become the model's metadata, and the image
    // reference is added to this same object further down.
    IMetaDataReferences modelMetaDataReferences = metaDataParser.parse(versionDescription);

    // read the database product name:
    String productName = doc.getValueFromNode(versioNode, getConfig().getProperty("dbProduct"));

    // model name: the project name, otherwise the file name
    String modelName = projectInfo.getName();
    // A blank or missing project name falls back to the file name, so every model gets a non-empty
    // name whenever a file name is given.
    if ((modelName == null) || (modelName.trim().length() == 0))
    {
      modelName = fileName;
    }

    // create the model and store the version:
    IModelInformation info = new ModelInformationImpl(modelName, fileName, productName,
        projectInfo.getAuthor(), projectInfo.getCopyright(), projectInfo.getCreatedDate(),
        projectInfo.getModifiedDate(), ModelType.DB, getModelVersion(fileName, version, versionLabel,
            versionDate, versionComment, versionDescription));
    info.setMetaDataReferences(modelMetaDataReferences);

    // if we have images, we want to add them to the meta data information:
    if ((imageFiles != null) && (! imageFiles.isEmpty()))
    {
      log.debug("Add image dependency.");
      IMetaDataReference m = new MetaDataReferenceImpl("images", null);
      for (File imageFile : imageFiles)
      {
        m.addParameter(FileAccess.getInstance().simplifyPath(imageFile.getPath()));
      }
      modelMetaDataReferences.addMetaDataReference(m);
    }
    
    IWritableDBModelRepository repository = new DatabaseModelImpl(getLogInformation(), info,
        isCaseSensitive());
    addModelRepository(repository);

    if (log.isDebugEnabled())
    {
      log.debug(getLogInformation(), "Read model\n   dbProduct: " + productName + "\n   version: "
          + version + "\n   date: " + versionDate + "\n   versionLabel: " + versionLabel);
    }

    log.increaseHierarchyLevel(getLogInformation());

    // get sequences
    readSequences(repository, doc, versioNode, result);

    // get entities
    readTables(repository, doc, versioNode, result);

    // get views
    readViews(repository, doc, versioNode, result);

    // read the relationships:
    readRelationships(repository, doc, versioNode, result);

    // read domains:
    readDomains(repository, doc, versioNode, result);

    // read other DB settings
    readDBSettings(repository, doc, versioNode);

    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Gets the schema by the given name. If there is no object, a new one will be created.
   * 
   * @param model the model (for creating a new object).
   * @param schemaName the name of the schema.
   * @param result the current result.
   * @return the schema object.
   */
  protected ISchema getSchema(IWritableDBModelRepository model, String schemaName, ModelGeneratorResult result)
  {
    // if the name is empty, we use the empty name:
    String name = schemaName;
    // Null and whitespace-only names both map to the empty schema name, so objects without a
    // schema share one schema instance.
    if ((name == null) || (name.trim().length() == 0))
    {
      name = "";
    }

    // check for a schema in the database model:
    ISchema schema = model.getSchema(name);

    // A missing schema is created and registered on first use, so later lookups of the same name
    // return this same instance.
    if (schema == null)
    {
      // create new schema if not found
      schema = new SchemaImpl(name);
      model.addSchema(schema);
    }

    return schema;
  }

  /**
   * Reads all entities (=tables) of the given XML node.<br>
   * This method will read all attributes and primary keys.<br>
   * It also collects all necessary informations (e.g. constraints, etc.)
   * 
   * @param model the model.
   * @param doc the xml document.
   * @param baseNode the base node.
   * @param result the result of the current process.
   */
  protected void readTables(IWritableDBModelRepository model, XMLRawDocument doc, Node baseNode,
      ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read entities");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("entities"));
    for (final Node node : list)
    {
      // The schema must exist before the TableImpl is built, because the table is created against
      // it; the table is only added to the schema after all its parts have been read.
      String schemaName = readNode(doc, node, "schemaname");
      ISchema schema = getSchema(model, schemaName, result);
      ITable table = new TableImpl(schema, readNode(doc, node, "entityName"));
      table.setId(readIntegerNode(doc, node, "id"));
      if (log.isDebugEnabled())
      {
        log.debug(getLogInformation(), "Read entity: " + table.getName() + " (schema:" + schema.getName()
            + "), id:" + table.getId());
      }
      table.setAlias(readNode(doc, node, "alias"));
      table.setDescription(readNode(doc, node, "desc"));
      table.setSortOrder(readIntegerNode(doc, node, "sortOrder"));
      table.setOptions(readNode(doc, node, "tableOptions"));

      String beginScript = readNode(doc, node, "beginTableScript");
      String endScript = readNode(doc, node, "endTableScript");
      // Entity scripts are created only when at least one of the two scripts has non-blank text;
      // whitespace-only scripts are treated as absent.
      if (((beginScript != null) && (beginScript.trim().length() > 0))
          || ((endScript != null) && (endScript.trim().length() > 0)))
      {
        IEntityScripts tableScripts = new EntityScriptsImpl(table);
        table.setEntityScripts(tableScripts);

        if ((beginScript != null) && (beginScript.trim().length() > 0))
        {
          tableScripts.setBeginScript(beginScript);
        }
        if ((endScript != null) && (endScript.trim().length() > 0))
        {
          tableScripts.setEndScript(endScript);
        }
      }

      log.increaseHierarchyLevel(getLogInformation());

      table.setMetaDataReferences(readMetaDataReferences(doc, node, result));

      if ((table.getMetaDataReferences() != null) && (table.getMetaDataReferences().getMetaDataReferences() != null)
          && (table.getMetaDataReferences().getMetaDataReferences().size() > 0))
      {
        log.debug(getLogInformation(), "Meta data of table " + table.getSchemaDotName() + ": "
            + table.getMetaDataReferences());
      }

      // read attributes
      readAttributes(doc, node, schema, table, result);

      // read primary key
      readPrimaryKeys(doc, node, table, result);

      // read constraints
      readTableConstraints(doc, node, table, result);

      // get triggers
      readTriggers(doc, node, table, result);

      // get index
      readIndex(doc, node, table, result);

      schema.addTable(table);
      log.decreaseHierarchyLevel(getLogInformation());
    }
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Read the meta data references.
   * 
   * @param doc the document (for optimization).
   * @param node the node of the reference.
   * @param result the result instance.
   * @return the meta data reference instance. Maybe <code>null</code>.
   */
  protected IMetaDataReferences readMetaDataReferences(XMLRawDocument doc, Node node,
      ModelGeneratorResult result)
  {
    IMetaDataReferences ref = metaDataParser.parse(readNode(doc, node, "metadata"));
    if ((ref == null) || (ref.getMetaDataReferences() == null) || (ref.getMetaDataReferences().size() == 0))
    {
      // read the meta data from TODO Field
      ref = metaDataParser.parse(doc.getValueFromNode(node, "TODO"));
      if ((ref == null) || (ref.getMetaDataReferences() == null) || (ref.getMetaDataReferences().size() == 0))
      {
        // no meta data field found
        return null;
      }
    }
    return ref;
  }

  /**
   * Read all views.
   * 
   * @param model the model.
   * @param doc the xml document.
   * @param baseNode the base node.
   * @param result the result of the current process.
   */
  protected void readViews(IWritableDBModelRepository model, XMLRawDocument doc, Node baseNode,
      ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read view entities");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("views"));
    for (final Node node : list)
    {
      String schemaName = readNode(doc, node, "schemaname");
      String viewName = readNode(doc, node, "entityName");

      // name contains schema name?
      if (((schemaName == null) || (schemaName.trim().length() == 0)) && (viewName != null)
          && (viewName.indexOf('.') > 0))
      {
        int idx = viewName.indexOf('.');
        schemaName = viewName.substring(0, idx);
        viewName = viewName.substring(idx + 1);
      }

      ISchema schema = getSchema(model, schemaName, result);

      ViewImpl view = new ViewImpl(schema, viewName);
      if (log.isDebugEnabled())
      {
        log.debug(getLogInformation(), "Read view entity " + view.getName() + " (schema:"
            + schema.getName() + ")");
      }
      // The raw metadata text is added as a reference here in addition to the parsed metadata
      // references set below.
      view.addReference(new MetaDataReferenceImpl(readNode(doc, node, "metadata"), view));
      view.setDescription(readNode(doc, node, "desc"));
      view.setId(readIntegerNode(doc, node, "id"));
      view.setSortOrder(readIntegerNode(doc, node, "sortOrder"));

      log.increaseHierarchyLevel(getLogInformation());

      view.setMetaDataReferences(readMetaDataReferences(doc, node, result));

      if ((view.getMetaDataReferences() != null) && (view.getMetaDataReferences().getMetaDataReferences() != null)
          && (view.getMetaDataReferences().getMetaDataReferences().size() > 0))
      {
        log.debug(getLogInformation(), "Meta data of view " + view.getSchemaDotName() + ": "
            + view.getMetaDataReferences());
      }

      // get code
      readCode(doc, node, view, result);

      schema.addView(view);
      log.decreaseHierarchyLevel(getLogInformation());
    }
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Adds all relationships.
   * 
   * @param model the model.
   * @param doc the xml document.
   * @param baseNode the base node.
   * @param result the result of the current process.
   */
  protected void readRelationships(IWritableDBModelRepository model, XMLRawDocument doc, Node baseNode,
      ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read relationships");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("relationships"));
    for (final Node node : list)
    {
      String name = readNode(doc, node, "relationshipName");
      IDBRelationship r = new DBRelationshipImpl(name, null);
      // A table id that is not found gives null, with a warning from getTableFromId;
      // readLinkedAttributes then only warns for that side.
      r.setParentTable(getTableFromId(model, readIntegerNode(doc, node, "parentObjectId"), result));
      r.setChildTable(getTableFromId(model, readIntegerNode(doc, node, "childObjectId"), result));
      r.setVerbPhrase(readNode(doc, node, "parentPhrase"));
      r.setInversePhrase(readNode(doc, node, "childPhrase"));

      // The relType value is read as a boolean directly into the non-identifying flag.
      r.setIsNonIdentifying(readBooleanNode(doc, node, "relType"));
      r.setIsParentMandatory(readBooleanNode(doc, node, "mandatoryParent"));
      r.setCardinality(readRelationshipCardinality(doc, node));
      r.setDeleIntegrity(readDeleteInegrity(doc, node));
      r.setUpdateIntegrity(readUpdateIntegrity(doc, node));
      r.setLinkedAttributes(readLinkedAttributes(doc, node, r, result));
      // Relies on readLinkedAttributes never returning null; it always returns a new
      // LinkedDBAttributesImpl.
      r.getLinkedAttributes().setIsCaseSensitive(isCaseSensitive());
      r.setDescription(readNode(doc, node, "desc"));
      r.setMetaDataReferences(readMetaDataReferences(doc, node, result));

      if (isVerbose())
      {
        logNode(doc, "Relationship:", node);
      }

      log.debug(getLogInformation(), "Adds a relationship: " + r);
      model.addDatabaseRelationShips(r);
    }
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Reads the relationship cardinality.
   * 
   * @param doc the document.
   * @param node the node.
   * @return the IDBRelationship.Cardinality object.
   */
  protected IDBRelationship.Cardinality readRelationshipCardinality(XMLRawDocument doc, Node node)
  {
    Integer value = readIntegerNode(doc, node, "cardinality");
    if (value != null)
    {
      // File codes 0..3 map to the cardinalities below; any other code falls back to ZERO_OR_MORE,
      // while a missing value gives null.
      switch (value)
      {
        case 0:
          return IDBRelationship.Cardinality.ZERO_OR_MORE;
        case 1:
          return IDBRelationship.Cardinality.ONE_OR_MORE;
        case 2:
          return IDBRelationship.Cardinality.ZERO_OR_ONE;
        case 3:
          return IDBRelationship.Cardinality.EXACTLY_ONE;
        default:
          return IDBRelationship.Cardinality.ZERO_OR_MORE;
      }
    }
    return null;
  }

  /**
   * Reads the delete integrity constraint.
   * 
   * @param doc the document.
   * @param node the node.
   * @return the IDBRelationship.IntegrityOnDelete object.
   */
  protected IDBRelationship.IntegrityOnDelete readDeleteInegrity(XMLRawDocument doc, Node node)
  {
    Integer value = readIntegerNode(doc, node, "deleteRule");
    if (value != null)
    {
      // Unknown codes and a missing value both give NONE, so the result is never null.
      switch (value)
      {
        case 0:
          return IDBRelationship.IntegrityOnDelete.NONE;
        case 1:
          return IDBRelationship.IntegrityOnDelete.RESTRICT;
        case 2:
          return IDBRelationship.IntegrityOnDelete.CASCADE;
        case 3:
          return IDBRelationship.IntegrityOnDelete.SET_NULL;
        default:
          return IDBRelationship.IntegrityOnDelete.NONE;
      }
    }
    return IDBRelationship.IntegrityOnDelete.NONE;
  }

  /**
   * Reads the update integrity constraint.
   * 
   * @param doc the document.
   * @param node the node.
   * @return the IDBRelationship.IntegrityOnUpdate object.
   */
  protected IDBRelationship.IntegrityOnUpdate readUpdateIntegrity(XMLRawDocument doc, Node node)
  {
    Integer value = readIntegerNode(doc, node, "updateRule");
    if (value != null)
    {
      // Only codes 0 and 1 are mapped; anything else, or a missing value, gives NONE.
      switch (value)
      {
        case 0:
          return IDBRelationship.IntegrityOnUpdate.NONE;
        case 1:
          return IDBRelationship.IntegrityOnUpdate.RESTRICT;
        default:
          return IDBRelationship.IntegrityOnUpdate.NONE;
      }
    }
    return IDBRelationship.IntegrityOnUpdate.NONE;
  }

  /**
   * Reads the linked attributes.
   * 
   * @param doc the document.
   * @param baseNode the base node.
   * @param r the database relationship object.
   * @param result the result of the current process.
   * @return the linked attributes.
   */
  protected ILinkedDBAttributes readLinkedAttributes(XMLRawDocument doc, Node baseNode, IDBRelationship r,
      ModelGeneratorResult result)
  {
    ILinkedDBAttributes linkedAttributes = new LinkedDBAttributesImpl(r);
    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("relPairs"));
    // Each pair sets the parent and foreign attribute again, so with several pairs only the last
    // one stays in the linked attributes.
    for (final Node node : list)
    {
      ITable parentTable = r.getParentTable();
      if (parentTable != null)
      {
        IDBAttribute attr = parentTable.getAttribute(readIntegerNode(doc, node, "relPairKeyId"));
        if (attr != null)
        {
          linkedAttributes.setParentKeyAttribute(new DBRefAttributeImpl(attr.getName(), null, attr));
        }
        else
        {
          log.warn(getLogInformation(),
              "Could not found parent attribute of foreign key: " + r.getName());
        }
      }
      else
      {
        log.warn(getLogInformation(), "Could not found parent table of foreign key: " + r.getName());
      }

      ITable childTable = r.getChildTable();
      if (childTable != null)
      {
        IDBAttribute attr = childTable.getAttribute(readIntegerNode(doc, node, "relPairForeignKeyId"));
        if (attr != null)
        {
          linkedAttributes.setForeignKeyAttribute(new DBRefAttributeImpl(attr.getName(), null, attr));
        }
        else
        {
          log.warn(getLogInformation(), "Could not found foreign attribute of foreign key: "
              + r.getName());
        }
      }
      else
      {
        log.warn(getLogInformation(), "Could not found foreign table of foreign key: " + r.getName());
      }
    }
    return linkedAttributes;
  }

  /**
   * Reads all sequences.
   * 
   * @param model the model.
   * @param doc the xml document.
   * @param baseNode the base node.
   * @param result the result of the current process.
   */
  protected void readSequences(IWritableDBModelRepository model, XMLRawDocument doc, Node baseNode,
      ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read sequences");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("sequences"));
    for (final Node node : list)
    {
      String schemaName = readNode(doc, node, "schemaname");
      String name = readNode(doc, node, "sequenceName");

      // name contains schema name?
      if (((schemaName == null) || (schemaName.trim().length() == 0)) && (name != null) && (name.indexOf('.') > 0))
      {
        int idx = name.indexOf('.');
        schemaName = name.substring(0, idx);
        name = name.substring(idx + 1);
      }

      ISchema schema = getSchema(model, schemaName, result);

      SequenceImpl sequence = new SequenceImpl(schema, name);
      if (log.isDebugEnabled())
      {
        log.debug(getLogInformation(), "Read sequence entity " + sequence.getName());
      }

      // print debug info:
      if (isVerbose() && log.isDebugEnabled())
      {
        logNode(doc, "Read sequence", node);
      }

      sequence.setId(readIntegerNode(doc, node, "id"));
      sequence.setSortOrder(readIntegerNode(doc, node, "sortOrder"));
      sequence.setDescription(readNode(doc, node, "desc"));

      sequence.setSeed(readLongNode(doc, node, "seed"));
      sequence.setIncrement(readLongNode(doc, node, "increment"));
      String cache = readNode(doc, node, "cacheCode");
      // Only the words CACHE and NOCACHE are recognised, in any case; any other value leaves the
      // cache type null.
      if ("CACHE".equalsIgnoreCase(cache))
      {
        sequence.setCacheType(ISequence.CacheType.CACHE);
      }
      else if ("NOCACHE".equalsIgnoreCase(cache))
      {
        sequence.setCacheType(ISequence.CacheType.NOCACHE);
      }
      else
      {
        sequence.setCacheType(null);
      }
      String cacheData = readNode(doc, node, "cache");
      if ((cacheData != null) && (cacheData.trim().length() != 0))
      {
        sequence.setCacheData(cacheData);
      }
      else
      {
        sequence.setCacheData(null);
      }
      // Cycle and order are true only for the exact words CYCLE and ORDER, in any case; anything
      // else, including a missing value, gives false.
      sequence.setHasCycle("CYCLE".equalsIgnoreCase(readNode(doc, node, "cycle")));
      sequence.setHasOrder("ORDER".equalsIgnoreCase(readNode(doc, node, "order")));
      sequence.setMinValue(readLongNode(doc, node, "min"));
      sequence.setMaxValue(readLongNode(doc, node, "max"));

      log.increaseHierarchyLevel(getLogInformation());
      sequence.setMetaDataReferences(readMetaDataReferences(doc, node, result));

      if ((sequence.getMetaDataReferences() != null) && (sequence.getMetaDataReferences().getMetaDataReferences() != null)
          && (sequence.getMetaDataReferences().getMetaDataReferences().size() > 0))
      {
        log.debug(getLogInformation(), "Meta data of view " + sequence.getSchemaDotName() + ": "
            + sequence.getMetaDataReferences());
      }

      schema.addSequence(sequence);

      log.decreaseHierarchyLevel(getLogInformation());
    }
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Reads all domains.
   * 
   * @param model the model.
   * @param doc the xml document.
   * @param baseNode the base node.
   * @param result the result of the current process.
   */
  protected void readDomains(IWritableDBModelRepository model, XMLRawDocument doc, Node baseNode,
      ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read domains");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("domains"));
    for (final Node node : list)
    {
      String schemaName = readNode(doc, node, "schemaname");
      String name = readNode(doc, node, "domainName");
      ISchema schema = getSchema(model, schemaName, result);
      DBDomainImpl domain = new DBDomainImpl(schema, name);
      if (log.isDebugEnabled())
      {
        log.debug(getLogInformation(), "Read domain " + domain.getName());
      }

      domain.setId(readIntegerNode(doc, node, "id"));
      domain.setSortOrder(readIntegerNode(doc, node, "sortOrder"));
      domain.setDescription(readNode(doc, node, "desc"));

      List<Node> nodes = doc.selectNodes(node, getConfig().getProperty("type"));
      for (final Node n : nodes)
      {
        domain.setTypeName(readNode(doc, n, "typeName"));
        domain.setScale(readLongNode(doc, n, "scale"));
      }

      nodes = doc.selectNodes(node, getConfig().getProperty("defcon"));
      for (final Node n : nodes)
      {
        domain.setDefaultValue(readNode(doc, n, "value"));
      }

      nodes = doc.selectNodes(node, getConfig().getProperty("extraops"));
      for (final Node n : nodes)
      {
        domain.setPrecision(readLongNode(doc, n, "domainLength"));

        // new default value:
        if ((domain.getDefaultValue() == null) && (readNode(doc, n, "defaultValue") != null))
        {
          domain.setDefaultValue(readNode(doc, n, "defaultValue"));
        }

        domain.setCheckConstraint(readNode(doc, n, "checkConstraint"));
      }

      log.increaseHierarchyLevel(getLogInformation());
      domain.setMetaDataReferences(readMetaDataReferences(doc, node, result));

      if ((domain.getMetaDataReferences() != null) && (domain.getMetaDataReferences().getMetaDataReferences() != null)
          && (domain.getMetaDataReferences().getMetaDataReferences().size() > 0))
      {
        log.debug(getLogInformation(), "Meta data of view " + domain.getSchemaDotName() + ": "
            + domain.getMetaDataReferences());
      }

      schema.addDomain(domain);
      log.decreaseHierarchyLevel(getLogInformation());
    }
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Reads all settings.
   * 
   * @param model the model.
   * @param doc the xml document.
   * @param baseNode the base node.
   */
  protected void readDBSettings(IWritableDBModelRepository model, XMLRawDocument doc, Node baseNode)
  {
    log.debug(getLogInformation(), "Read settings");
    log.increaseHierarchyLevel(getLogInformation());

    // Scripts are always set on the model, even when no settings node exists; with several
    // settings nodes, the last one's scripts replace the earlier ones.
    IDatabaseScripts scripts = new DatabaseScriptsImpl("DB-Scripts", null);
    model.setDatabaseScripts(scripts);
    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("dbSettings"));
    for (final Node node : list)
    {
      IDatabaseBeginEndScripts createScripts = new DatabaseBeginEndScriptsImpl(scripts);
      createScripts.setBeginScript(doc.getValueFromNode(node, getConfig().getProperty("beginCreateScript")));
      createScripts.setEndScript(doc.getValueFromNode(node, getConfig().getProperty("endCreateScript")));
      scripts.setCreateScripts(createScripts);

      IDatabaseBeginEndScripts alterScripts = new DatabaseBeginEndScriptsImpl(scripts);
      alterScripts.setBeginScript(doc.getValueFromNode(node, getConfig().getProperty("beginAlterScript")));
      alterScripts.setEndScript(doc.getValueFromNode(node, getConfig().getProperty("endAlterScript")));
      scripts.setAlterScripts(alterScripts);

      IDatabaseBeginEndScripts dropScripts = new DatabaseBeginEndScriptsImpl(scripts);
      dropScripts.setBeginScript(doc.getValueFromNode(node, getConfig().getProperty("beginDropScript")));
      dropScripts.setEndScript(doc.getValueFromNode(node, getConfig().getProperty("endDropScript")));
      scripts.setDropScripts(dropScripts);
    }
    log.debug(getLogInformation(), "Read database scripts: " + model.getDatabaseScripts());
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Read the project information.
   * 
   * @param doc the xml document.
   * @param baseNode the base node.
   * @return the project information object.
   */
  protected ProjectInformation readProjectInformation(XMLRawDocument doc, Node baseNode)
  {
    log.debug(getLogInformation(), "Read project info");
    log.increaseHierarchyLevel(getLogInformation());
    String projectName = null;
    String projectDescription = null;
    String projectAuthor = null;
    String projectCopyright = null;
    Date projectCreated = null;
    Date projectModified = null;

    List<Node> list = doc.selectNodes(baseNode, getConfig().getProperty("projectSettings"));
    for (final Node node : list)
    {
      // Each field keeps the first non-null value across the settings nodes, so later nodes only
      // fill gaps.
      if (projectName == null)
      {
        projectName = readNode(doc, node, "projectName");
      }
      if (projectDescription == null)
      {
        projectDescription = readNode(doc, node, "projectDescription");
      }
      // A missing projectDescription falls back to the raw DESCRIPTION node of the same settings
      // node.
      if (projectDescription == null)
      {
        // fall back to the DESCRIPTION node:
        projectDescription = doc.getValueFromNode(node, "DESCRIPTION");
      }
      if (projectAuthor == null)
      {
        projectAuthor = readNode(doc, node, "projectAuthor");
      }
      if (projectCopyright == null)
      {
        projectCopyright = readNode(doc, node, "projectCopyright");
      }
      if (projectCreated == null)
      {
        String d = readNode(doc, node, "projectCreated");
        if ((d != null) && (d.length() > 0))
        {
          // A project date carries no time part, so midnight is appended with the '@' separator to
          // reach the same date-time shape used for version dates, e.g. "2010-05-01" becomes
          // "2010-05-01@0:0:0".
          projectCreated = DateHelper.getInstance().parseDate(
              d + TORVATRA_DATE_TIME_SEPARATOR + "0:0:0");
        }
      }
      if (projectModified == null)
      {
        String d = readNode(doc, node, "projectModified");
        if ((d != null) && (d.length() > 0))
        {
          projectModified = DateHelper.getInstance().parseDate(
              d + TORVATRA_DATE_TIME_SEPARATOR + "0:0:0");
        }
      }
    }

    ProjectInformation p = new ProjectInformation(projectName, projectDescription, projectAuthor,
        projectCopyright, projectCreated, projectModified);
    log.debug(getLogInformation(), "Read project info: " + p);
    log.decreaseHierarchyLevel(getLogInformation());

    return p;
  }

  /**
   * Reads the view code.
   * 
   * @param doc the xml document.
   * @param node the current node.
   * @param view the current view.
   * @param result the result.
   */
  protected void readCode(XMLRawDocument doc, Node node, ViewImpl view, ModelGeneratorResult result)
  {
    String stmnt = readNode(doc, node, "code");
    // The %viewname% placeholder is replaced before the empty check, so a statement holding only
    // the placeholder still counts as not empty.
    stmnt = StringHelper.replace(stmnt, "%viewname%", view.getSchemaDotName());
    if ((stmnt == null) || (stmnt.trim().length() == 0))
    {
      // An empty statement is reported as an error, but the view is still kept with that
      // statement.
      result.addError("(DB-MODEL) Statement is empty on view '" + view.getSchemaDotName() + "'.");
    }
    view.setStatement(stmnt);

    // update imported section:
    getDatabaseTypeMapping().updateView(getCurrentModelRepository(), view, result);
  }

  /**
   * Reads all attributes of the given node.
   * 
   * @param doc the xml document.
   * @param node the current node.
   * @param schema the schema.
   * @param table the table object.
   * @param result the result.
   */
  protected void readAttributes(XMLRawDocument doc, Node node, ISchema schema, ITable table,
      ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read attributes");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> nodes = doc.selectNodes(node, getConfig().getProperty("attribute"));
    for (final Node attrNode : nodes)
    {
      IDBAttribute attr = readAttribute(doc, attrNode, result);
      // Must run before readAttribute's own sequence name handling takes effect here; the seqId
      // name is set after readAttribute returns and replaces a name from extraops.
      updateAttributeSequenceName(doc, schema, attrNode, attr);

      // adds the attribute:
      table.addAttribute(attr);

      // update target datatype:
      getDatabaseTypeMapping().updateMappedObjectType(attr, result);

      if (isVerbose())
      {
        logNode(doc, "Read attribute: " + attr, attrNode);
      }
    }
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Sets a sequence name (if it is a sequence number attribute)
   * 
   * @param doc the xml document.
   * @param schema the current schema.
   * @param attrNode the current node.
   * @param attr the current attribute.
   */
  protected void updateAttributeSequenceName(XMLRawDocument doc, ISchema schema, Node attrNode,
      IDBAttribute attr)
  {
    Integer ref = readIntegerNode(doc, attrNode, "seqId");
    if (ref != null)
    {
      // find the sequence id in the current schema:
      for (ISequence seq : schema.getSequences())
      {
        // Compares with equals on the sequence id, so a sequence whose id is null makes this line
        // throw; only sequences read earlier into the same schema can match, which is why
        // readSequences must run before readTables.
        if (seq.getId().equals(ref))
        {
          // found, so use this sequence name:
          log.debug(getLogInformation(), "Set sequence name: " + seq.getSchemaDotName());
          attr.setAttributeSequenceName(seq.getSchemaDotName());
          break;
        }
      }
    }
  }

  /**
   * Reads the primary keys of the given node.
   * 
   * @param doc the xml document.
   * @param node the current node.
   * @param table the current entity.
   * @param result the result.
   */
  protected void readPrimaryKeys(XMLRawDocument doc, Node node, ITable table, ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read primary keys");
    log.increaseHierarchyLevel(getLogInformation());
    List<IDBRefAttribute> list = new ArrayList<IDBRefAttribute>();
    List<Node> nodes = doc.selectNodes(node, getConfig().getProperty("pkAttributes"));
    for (final Node pkAttrNodes : nodes)
    {
      list.addAll(readRefAttributes(doc, pkAttrNodes, table, result, true));
    }

    // adds the new primary key:
    table.setPkAttributes(list);
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Reads table constaints.<br>
   * <br>
   * The following types of table constraints are currently implemented:<br>
   * <ul> <li>check constraints</li> <li>unique constraints : these constraints are use to store nullable foreign
   * keys, when a table has two difference relationship (and each of the two foreign keys are nullable) the relations
   * which points to this table must be unique.</li> </ul>
   * 
   * @param doc the xml document.
   * @param node the current node.
   * @param table the current entity.
   * @param result the result.
   */
  protected void readTableConstraints(XMLRawDocument doc, Node node, ITable table, ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read table constraints");
    log.increaseHierarchyLevel(getLogInformation());

    List<Node> nodes = doc.selectNodes(node, getConfig().getProperty("tableConstraints"));
    for (final Node constraintNode : nodes)
    {
      IEntityCheckConstraint constraint = null;

      // it is a unique constraint, if it references attributes:
      List<Node> attributeConstraints = doc.selectNodes(constraintNode, getConfig()
          .getProperty("attributeRefs"));
      // The kind depends only on whether attribute references exist: with references it is a
      // unique constraint, otherwise a check constraint.
      if ((attributeConstraints != null) && (attributeConstraints.size() > 0))
      {
        IEntityUniqueConstraint uniqueConstraint = new EntityUniqueConstraintImpl(table, readNode(doc,
            constraintNode, "tableConstraintName"));
        uniqueConstraint.setConstraintAttributes(readRefAttributes(doc, constraintNode, table, result,
            false));

        table.addUniqueConstraint(uniqueConstraint);
        constraint = uniqueConstraint;
      }
      else
      {
        // it is a check constraint
        constraint = new EntityCheckConstraintImpl(table, readNode(doc, constraintNode,
            "tableConstraintName"));
        table.addCheckConstraint(constraint);
      }
      constraint.setCheckConstraint(readNode(doc, constraintNode, "tableConstraintValue"));
      readBaseAttributes(doc, constraintNode, constraint, result);

      if (isVerbose())
      {
        logNode(doc, "Read constraint: " + constraint, constraintNode);
      }
    }

    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Reads table triggers.
   * 
   * @param doc the xml document.
   * @param node the current node.
   * @param table the current entity.
   * @param result the result.
   */
  protected void readTriggers(XMLRawDocument doc, Node node, ITable table, ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read triggers");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> nodes = doc.selectNodes(node, getConfig().getProperty("triggers"));
    for (final Node triggerNode : nodes)
    {
      String triggerName = readNode(doc, triggerNode, "triggerName");

      String schemaName = "";
      if (table.getSchema() != null)
      {
        schemaName = table.getSchema().getName();
      }

      // name contains schema?
      if ((triggerName != null) && (triggerName.indexOf('.') > 0))
      {
        int idx = triggerName.indexOf('.');
        schemaName = triggerName.substring(0, idx);
        triggerName = triggerName.substring(idx + 1);
      }

      String triggerFullName = triggerName;
      if ((schemaName != null) && (schemaName.length() > 0))
      {
        triggerFullName = schemaName + "." + triggerName;
      }
      String stmnt = readNode(doc, triggerNode, "code");
      stmnt = StringHelper.replace(stmnt, "%triggername%", triggerFullName);
      stmnt = StringHelper.replace(stmnt, "%tablename%", table.getSchemaDotName());

      // get the sequence name:
      boolean processed = false;
      Integer triggerId = readIntegerNode(doc, triggerNode, "id");
      IDBAttribute triggerAttr = null;
      // A trigger is kept only when some attribute of this table carries its id as its trigger id;
      // otherwise it is logged and dropped.
      for (final IDBAttribute dbAttr : table.getAttributes())
      {
        Integer triggeredId = dbAttr.getAttributeTriggerId();
        if ((triggeredId != null) && (triggeredId.equals(triggerId)))
        {
          triggerAttr = dbAttr;
          // The %seqname% and %columnname% placeholders are filled from the first matching
          // attribute only.
          stmnt = StringHelper.replace(stmnt, "%seqname%", dbAttr.getAttributeSequenceName());
          stmnt = StringHelper.replace(stmnt, "%columnname%", dbAttr.getName());
          processed = true;
          break;
        }
      }

      if (processed)
      {
        // report an empty statement:
        if ((stmnt == null) || (stmnt.trim().length() == 0))
        {
          result.addError("(DB-MODEL) Statement is empty on trigger '" + triggerName + "' of table '"
              + table.getSchemaDotName() + "'.");
        }
        log.debug(getLogInformation(), "Updated trigger: " + triggerName);
        ITrigger trigger = new TriggerImpl(table, triggerName, triggerAttr, stmnt);
        readBaseAttributes(doc, triggerNode, trigger, result);

        if (isVerbose())
        {
          logNode(doc, "Read trigger: " + trigger, triggerNode);
        }

        table.addTrigger(trigger);
      }
      else
      {
        log.debug(getLogInformation(), "Nothing updated in trigger: " + triggerName);
      }
    }
    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Reads table index.
   * 
   * @param doc the xml document.
   * @param node the current node.
   * @param table the current entity.
   * @param result the result.
   */
  protected void readIndex(XMLRawDocument doc, Node node, ITable table, ModelGeneratorResult result)
  {
    log.debug(getLogInformation(), "Read index");
    log.increaseHierarchyLevel(getLogInformation());
    List<Node> nodes = doc.selectNodes(node, getConfig().getProperty("index"));
    for (final Node indexNode : nodes)
    {
      IIndex index = new IndexImpl(table, readNode(doc, indexNode, "indexName"));
      readBaseAttributes(doc, indexNode, index, result);

      String indexType = readNode(doc, indexNode, "indexType");
      if ((indexType != null) && (indexType.length() > 0))
      {
        // UNIQUE and BITMAP are matched by enum name in any case; any other value, or none, gives
        // BTREE.
        if (IIndex.IndexType.UNIQUE.toString().equalsIgnoreCase(indexType))
        {
          index.setIndexType(IIndex.IndexType.UNIQUE);
        }
        else if (IIndex.IndexType.BITMAP.toString().equalsIgnoreCase(indexType))
        {
          index.setIndexType(IIndex.IndexType.BITMAP);
        }
        else
        {
          index.setIndexType(IIndex.IndexType.BTREE);
        }
      }
      else
      {
        index.setIndexType(IIndex.IndexType.BTREE);
      }

      index.setOptions(readNode(doc, indexNode, "indexOptions"));

      List<Node> indexCols = doc.selectNodes(indexNode, getConfig().getProperty("indexCols"));
      for (final Node colNode : indexCols)
      {
        Integer id = readIntegerNode(doc, colNode, "indexColAttrId");
        // A column id not found in the table gives a null attribute, which is passed into the
        // index column unchanged.
        IDBAttribute attr = table.getAttribute(id);
        IIndexColumn indexColumn = new IndexColumnImpl(index, readNode(doc, colNode, "indexName"), attr);
        readBaseAttributes(doc, colNode, indexColumn, result);

        List<Node> extraOpts = doc.selectNodes(colNode, getConfig().getProperty("extraops"));
        for (final Node n : extraOpts)
        {
          String opt = readNode(doc, n, "indexColumnSortOption");
          if (opt != null)
          {
            indexColumn.setColumnSortOrder(EnumUtil.valueOf(
                IIndexColumn.IndexColumnSortOrder.class, opt));
          }
        }

        if (isVerbose())
        {
          logNode(doc, "Read index column: " + indexColumn, colNode);
        }

        index.addIndexColumn(indexColumn);
      }

      if (isVerbose())
      {
        logNode(doc, "Read index: " + index, indexNode);
      }

      table.addIndex(index);
    }

    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Reads the attributes of the given node.
   * 
   * @param doc the xml document.
   * @param attrNode the current node.
   * @param result the result.
   * @return the DB attribute instance.
   */
  protected IDBAttribute readAttribute(XMLRawDocument doc, Node attrNode, ModelGeneratorResult result)
  {
    IDBAttribute attribute = new DBAttributeImpl(readNode(doc, attrNode, "attributeName"));
    readAttribute(doc, attrNode, attribute, result);
    log.debug(getLogInformation(),
        "Read attribute: " + attribute.getName() + ", attr-id:" + attribute.getId());
    return attribute;
  }

  /**
   * Reads the reference (or foreign key) attributes of the given node.<br>
   * Note, if we read primary keys, <code>setIsPrimaryKeyAttribute(true)</code> will be set, otherwise, for
   * unique constraints, the flag of the attribute is kept.
   * 
   * @param doc the xml document.
   * @param attrNode the current node.
   * @param table the current table.
   * @param result the result.
   * @param isPrimaryKeyAttribute <code>true</code> if we read primary key attributes, otherwise <code>false</code>.
   * @return the list of reference attributes.
   */
  protected List<IDBRefAttribute> readRefAttributes(XMLRawDocument doc, Node attrNode, ITable table,
      ModelGeneratorResult result, boolean isPrimaryKeyAttribute)
  {
    List<IDBRefAttribute> list = new ArrayList<IDBRefAttribute>();
    // Reference ids are numbered 0, 1, 2… in document order over the successfully resolved entries
    // only, so skipped entries leave no gaps.
    int id = 0;
    List<Node> n = doc.selectNodes(attrNode, getConfig().getProperty("attributeRefs"));
    for (final Node refAttrNode : n)
    {
      IDBRefAttribute attribute = readRefAttribute(doc, refAttrNode, table, result);
      if (attribute != null)
      {
        attribute.setId(id);
        attribute.setDescription(attribute.getDBAttributeRef().getDescription());
        // This flag is written on the shared table attribute itself, so a unique constraint
        // read after the primary key keeps the primary key flag of its columns.
        attribute.getDBAttributeRef().setIsPrimaryKeyAttribute(isPrimaryKeyAttribute || attribute.getDBAttributeRef().isPrimaryKeyAttribute());
        list.add(attribute);
        id++;

        // read the constraint options:
        attribute.setConstraintOptions(readNode(doc, attrNode, "constraintOptions"));
      }
    }

    return list;
  }

  /**
   * Reads the reference attributes of the given node.
   * 
   * @param doc the xml document.
   * @param attrNode the current node.
   * @param table the current table.
   * @param result the result.
   * @return the DB attribute instance.
   */
  protected IDBRefAttribute readRefAttribute(XMLRawDocument doc, Node attrNode, ITable table,
      ModelGeneratorResult result)
  {
    IDBRefAttribute attribute = null;
    String s = XMLUtils.getValue((Element) attrNode);
    try
    {
      // Any failure to read the reference (a non-integer value, or an id unknown to the table,
      // whose null attribute then throws) is caught and logged, and null is returned, which the
      // caller skips.
      Integer id = Integer.parseInt(s);
      IDBAttribute attr = table.getAttribute(id);
      attribute = new DBRefAttributeImpl(attr.getName(), table, attr);
      readBaseAttributes(doc, attrNode, attribute, result);
    }
    catch (Exception e)
    {
      log.warn(getLogInformation(), "Invalid database attribute reference: " + s
          + " (expected integer value)!", e);
    }
    if (isVerbose())
    {
      logNode(doc, "Read ref attribute: " + attribute, attrNode);
    }
    return attribute;
  }

  /**
   * Reads the attribute.
   * 
   * @param doc the xml document.
   * @param attrNode the current node.
   * @param attribute the attribute to set the value.
   * @param result the result.
   */
  protected void readAttribute(XMLRawDocument doc, Node attrNode, IDBAttribute attribute,
      ModelGeneratorResult result)
  {
    readBaseAttributes(doc, attrNode, attribute, result);
    // A column counts as NOT NULL whenever a "constraints" node exists under it.
    attribute.setIsNotNull(existNode(doc, attrNode, "constraints"));

    // find some data:
    String constraintName = null;
    String attrConstraint = null;

    // get check constraint:
    List<Node> nodes = doc.selectNodes(attrNode, getConfig().getProperty("ccon"));
    for (final Node node : nodes)
    {
      // The first check constraint value found is kept, but the constraint name comes from the
      // last ccon node.
      if (attrConstraint == null)
      {
        attrConstraint = readNode(doc, node, "value");
      }
      constraintName = readNode(doc, node, "constraintName");
    }

    // find not null name template:
    String nameTemplate = null;
    String notNullConstraintName = null;
    nodes = doc.selectNodes(attrNode, getConfig().getProperty("nncon"));
    for (final Node node : nodes)
    {
      if (nameTemplate == null)
      {
        nameTemplate = readNode(doc, node, "attributeNameTemplate");
      }
      if (notNullConstraintName == null)
      {
        notNullConstraintName = readNode(doc, node, "constraintName");
      }
    }

    // find default value:
    nodes = doc.selectNodes(attrNode, getConfig().getProperty("extraops"));
    for (final Node node : nodes)
    {
      if ((attribute.getAttributeSequenceName() == null)
          || (attribute.getAttributeSequenceName().trim().length() == 0))
      {
        attribute.setAttributeSequenceName(readNode(doc, node, "attributeSequenceName"));
      }
      // An extraops check constraint is used only when no ccon node gave one.
      if (attrConstraint == null)
      {
        attrConstraint = readNode(doc, node, "checkConstraint");
      }
      attribute.setDefaultValue(readNode(doc, node, "defaultValue"));
    }

    // set data:
    attribute.setCheckConstraintName(constraintName);
    attribute.setAttributeTriggerId(readIntegerNode(doc, attrNode, "triggerId"));
    attribute.setCheckConstraint(attrConstraint);
    attribute.setNotNullConstraintName(notNullConstraintName);

    // type data:
    nodes = doc.selectNodes(attrNode, getConfig().getProperty("type"));
    for (final Node node : nodes)
    {
      attribute.setTypeName(readNode(doc, node, "typeName"));
      attribute.setPrecision(readLongNode(doc, node, "precision"));
      attribute.setScale(readLongNode(doc, node, "scale"));
      attribute.setIsAutoIncrement(readBooleanNode(doc, node, "autoIncrement"));
    }
  }

  /**
   * This method will read the base attributes from the given node.<br>
   * The following values will be read:
   * <ul>
   * <li>id</li>
   * <li>sortOrder</li>
   * <li>description</li>
   * <li>meta data references</li>
   * </ul>
   * 
   * @param doc the xml document.
   * @param attrNode the current node.
   * @param attribute the attribute to set the value.
   * @param result the result.
   */
  protected void readBaseAttributes(XMLRawDocument doc, Node attrNode, IBaseDBObject attribute,
      ModelGeneratorResult result)
  {
    attribute.setId(readIntegerNode(doc, attrNode, "id"));
    attribute.setSortOrder(readIntegerNode(doc, attrNode, "sortOrder"));
    attribute.setDescription(readNode(doc, attrNode, "desc"));
    attribute.setMetaDataReferences(readMetaDataReferences(doc, attrNode, result));
  }

  /**
   * Looks for a table with the given id.
   * 
   * @param model the model.
   * @param id the entity id.
   * @param result the result object.
   * @return the table object or <code>null</code>.
   */
  protected ITable getTableFromId(IWritableDBModelRepository model, Integer id, ModelGeneratorResult result)
  {
    ITable table = null;
    // Schemas are searched in order and the first one holding a table with this id wins.
    for (ISchema schema : model.getSchemas())
    {
      table = schema.getTable(id);
      if (table != null)
      {
        break;
      }
    }
    if (table != null)
    {
      return table;
    }
    log.warn(getLogInformation(), "Invalid id: " + id);
    return null;
  }

  /**
   * Stores the project information.
   */
  class ProjectInformation
  {
    String name = null;

    String description = null;

    String author = null;

    String copyright = null;

    Date   createdDate  = null;

    Date   modifiedDate = null;

    /**
     * Constructor.
     * 
     * @param name the model name.
     * @param description the design description.
     * @param author the design author.
     * @param copyright the designer copyright.
     * @param createdDate the model created date.
     * @param modifiedDate the model modified date.
     */
    ProjectInformation(String name, String description, String author, String copyright, Date createdDate,
        Date modifiedDate)
    {
      super();
      this.name = name;
      this.description = description;
      this.author = author;
      this.copyright = copyright;
      this.createdDate = createdDate;
      this.modifiedDate = modifiedDate;
    }

    /**
     * Returns the name of the model.
     * 
     * @return the name.
     */
    public String getName()
    {
      return name;
    }

    /**
     * Updates the name of the model.
     * 
     * @param name the new name.
     */
    public void setName(String name)
    {
      this.name = name;
    }

    /**
     * Returns the description.
     * 
     * @return the description.
     */
    public String getDescription()
    {
      return description;
    }

    /**
     * Updates the designer description.
     * 
     * @param description the new description.
     */
    public void setDescription(String description)
    {
      this.description = description;
    }

    /**
     * Returns the name of the data designer.
     * 
     * @return the data designer name.
     */
    public String getAuthor()
    {
      return author;
    }

    /**
     * Updates the data designer name.
     * 
     * @param author the data designer name.
     */
    public void setAuthor(String author)
    {
      this.author = author;
    }

    /**
     * Returns a copyright information.
     * 
     * @return a copyright information.
     */
    public String getCopyright()
    {
      return copyright;
    }

    /**
     * Updates the copyright information.
     * 
     * @param copyright the copyright.
     */
    public void setCopyright(String copyright)
    {
      this.copyright = copyright;
    }

    /**
     * Returns the created date.
     * 
     * @return the created date.
     */
    public Date getCreatedDate()
    {
      return createdDate;
    }

    /**
     * Sets the created date.
     * 
     * @param createdDate the created date.
     */
    public void setCreatedDate(Date createdDate)
    {
      this.createdDate = createdDate;
    }

    /**
     * Returns the modified date.
     * 
     * @return the modified date.
     */
    public Date getModifiedDate()
    {
      return modifiedDate;
    }

    /**
     * Sets the modified date.
     * 
     * @param modifiedDate the modified date.
     */
    public void setModifiedDate(Date modifiedDate)
    {
      this.modifiedDate = modifiedDate;
    }

    /**
     * Returns a string representation.
     * 
     * @return a string representation.
     */
    public String toString()
    {
      StringBuilder buffer = new StringBuilder();
      buffer.append("[ProjectInformation:");

      buffer.append(" name: ");
      buffer.append(name);
      buffer.append(" description: ");
      buffer.append(description);
      buffer.append(" author: ");
      buffer.append(author);
      buffer.append(" copyright: ");
      buffer.append(copyright);
      buffer.append(" created: ");
      buffer.append(createdDate);
      buffer.append(" modified: ");
      buffer.append(modifiedDate);

      buffer.append("]");
      return buffer.toString();
    }
  }
  
}
