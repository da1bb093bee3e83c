package torvatra.model.ibatis.impl;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.cache.impl.CacheManagerImpl;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.ibatis.ISQLQueryConditionCodeGenerator;
import torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.SQLFileModelRepository;
import torvatra.model.oo.IClass;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.dao.AdditionalDAOMethod;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.oo.dao.DBAttributeMapping;
import torvatra.model.oo.dao.TemporalityArtefactHolder;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ImportListImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.oo.util.ModelRefactoring;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.language.oo.java.JavaAnnotations;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.parser.language.sql.statements.SQLDeleteStatement;
import torvatra.parser.language.sql.statements.SQLInsertStatement;
import torvatra.parser.language.sql.statements.SQLMergeStatement;
import torvatra.parser.language.sql.statements.SQLUpdateStatement;
import torvatra.resource.Configuration;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.profile.IProfileFlowIdentifier;
import torvatra.util.profile.ProfileFlowIdentifierFactory;
import torvatra.util.profile.ProfileStack;
import torvatra.util.temporality.IValidityRange;
import torvatra.util.temporality.ValidityRange;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Element;

/**
 * The iBatis DAO query helper.
 * 
 * <br/><b>Note: The IBatisDAORawMethodHelper is a singleton, so only ONE instance
 * per JVM exists!</b>
 */
public final class IBatisDAORawMethodHelper
{
  /** The function separator. */
  private final static String METHOD_SEPARATOR = "#";

  /** The additional temporal parameter appendix. */
  private static final String ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX = "Per";

  /** The sql map client access method. */
  private static final String SQL_MAP_CLIENT_ACCESS_METHOD = "getSqlMapClientTemplate()";

  /** The logger instance. */
  private final static Logger log = Logger.getLogger(IBatisDAORawMethodHelper.class);

  /** The input parameter name. */
  public static final String INPUT_PARAMETER = "input";

  /** The data instance name. */
  public static final String DATA_INSTANCE = "o";

  /** The SQL map name. */ 
  public static final String SQL_MAP = "sqlMap";

  /** The torvatra generated tag. */
  private static final String TORVATRA_GENERATED_TAG = "torvatraGenerated";

  /** The instance of a single long type. */
  private static final IDeclarationType LONG = new DeclarationTypeImpl("Long");

  /** All methods are manually public. */
  private static final IModifiers PUBLIC = new ModifiersImpl(JavaModifier.PUBLIC);

  /** The indention of the method lines. */
  private static final String METHOD_INDENT = "        ";

  //~ Static fields/initializers ---------------------------------------------------------------------------------------

  /** The helper instance. */
  private static Reference<IBatisDAORawMethodHelper> ref;

  //~ Instance fields --------------------------------------------------------------------------------------------------

  /**
   * The ibatis SQL file formatter instance.
   */
  private IBatisSQLFileFormatter formatter;

  /**
   * The date type declaration type.
   */
  private IDeclarationType dateType;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  /**
   * Create a new DAO query helper.
   */
  private IBatisDAORawMethodHelper()
  {
    super();
    this.formatter = new IBatisSQLFileFormatter("\n", " ", 4, 40, 2);
    this.dateType = OOPluginHelper.getInstance().parseType(null, Date.class.getSimpleName());
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * Get the instance of the ibatis config helper.
   *
   * @return the instance of the ibatis config helper.
   */
  public synchronized static IBatisDAORawMethodHelper getInstance()
  {
    // The singleton is held through a WeakReference, so the garbage collector may clear it once no
    // caller holds the instance; a later call then builds a fresh one.
    IBatisDAORawMethodHelper instance = null;

    if (ref != null)
    {
      instance = ref.get();
    }

    // This runs on the first call and again whenever the weak reference has been cleared; the
    // method is synchronized, so two threads never build two instances at once.
    if (instance == null)
    {
      instance = new IBatisDAORawMethodHelper();
      ref = new WeakReference<IBatisDAORawMethodHelper>(instance);
    }

    return instance;
  }

  /**
   * Creates the default methods.
   *
   * @param artefacts
   *          the UML classes
   * @param codeFormatting
   *          the code formatting configuration
   * @param selectCreatedKeyAfterInsertCodeGenerator
   *          the create key after insert code generator
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an interface method.
   * @param readOnly
   *          generate only read-only methods.
   *          
   * @return a list of key value holders containing iBatis methods and imports.          
   */
  public List<KeyValueHolder<IMethod, IImportList>> createDAOMethods(DAOArtefactHolder artefacts, PluginConfiguration.CodeFormatting codeFormatting,
                                                                     ISelectCreatedKeyAfterInsertCodeGenerator selectCreatedKeyAfterInsertCodeGenerator,
                                                                     ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator, Configuration config,
                                                                     ModelTransformationResult modelTransformationResult, boolean implClass,
                                                                     boolean readOnly)
  {
    // Both flags default to false when the configuration leaves them out, so the generated code
    // only gets read-only calls and cache calls when they are switched on.
    boolean supportReadOnlyMode = config.getPropertyAsBoolean("supportReadOnlyMode", "false");
    boolean supportCache = config.getPropertyAsBoolean("supportCache", "false");
    IDeclarationType dtoType = new DeclarationTypeImpl(artefacts.getDTOClass(), null);

    IDeclarationType dtoKeyType = null;
    IDeclarationType dtoNonTemporalityKeyType = null;
    IClass dtoKeyClass = artefacts.getDTOKeyClass();

    // Without a key class, dtoKeyType stays null and no update, delete, count or select method is
    // generated; only insert and the additional methods remain.
    if (dtoKeyClass != null)
    {
      dtoKeyType = new DeclarationTypeImpl(dtoKeyClass, null);
    }

    // The non-temporality key type is set for temporal artefacts, from such a key class or else the
    // DTO type; it feeds the temporal count, select and search methods.
    if (artefacts.isTemporalityArtefact() && artefacts.getDTONonTemporalityKeyClass() != null)
    {
      dtoNonTemporalityKeyType = new DeclarationTypeImpl(artefacts.getDTONonTemporalityKeyInterface().getFullqualifiedName());
    }
    else if (artefacts.isTemporalityArtefact())
    {
      dtoNonTemporalityKeyType = dtoType;
    }

    List<KeyValueHolder<IMethod, IImportList>> result = new ArrayList<KeyValueHolder<IMethod, IImportList>>();

    // In read-only mode no insert, update or delete method is produced, but count and select still
    // are.
    if (!readOnly)
    {
      // insert method
      result.add(createInsertMethod("insert", artefacts, selectCreatedKeyAfterInsertCodeGenerator, sqlQueryConditionCodeGenerator, dtoType, dtoKeyType, config,
                                    modelTransformationResult, implClass, supportReadOnlyMode, supportCache));
    }
    if (dtoKeyType != null)
    {
      if (!readOnly)
      {
        // update method
        result.add(createUpdateMethod("update", artefacts, sqlQueryConditionCodeGenerator, dtoType, config, modelTransformationResult, implClass, supportReadOnlyMode, supportCache));

        // updateSelective method
        result.add(createUpdateSelectiveMethod("updateSelective", artefacts, sqlQueryConditionCodeGenerator, dtoType, config, modelTransformationResult, implClass,
                                               supportReadOnlyMode, supportCache));

        // delete method
        if (artefacts.isTemporalityArtefact())
        {
          // delete with non temporality keys
          result.add(createDeleteMethod("delete", artefacts, sqlQueryConditionCodeGenerator, artefacts.getDTONonTemporalityKeyInterface(), config, modelTransformationResult, implClass,
                                        supportReadOnlyMode, true, supportCache));
          // For temporal entities, delete and count take the non-temporality key, so one call
          // matches every temporal version of a record.
          result.add(createCount("count", artefacts, sqlQueryConditionCodeGenerator, artefacts.getDTONonTemporalityKeyInterface(), config, modelTransformationResult, implClass,
                                 supportReadOnlyMode, supportCache));
        }
        else
        {
          // delete with primary key keys
          result.add(createDeleteMethod("delete", artefacts, sqlQueryConditionCodeGenerator, dtoKeyClass, config, modelTransformationResult, implClass, supportReadOnlyMode,
                                        false, supportCache));
          result.add(createCount("count", artefacts, sqlQueryConditionCodeGenerator, dtoKeyClass, config, modelTransformationResult, implClass, supportReadOnlyMode, supportCache));
        }
      }
      else
      {
        // count
        if (artefacts.isTemporalityArtefact())
        {
          // The read-only branch repeats the count choice of the writable branch, so count exists
          // in both modes.
          result.add(createCount("count", artefacts, sqlQueryConditionCodeGenerator, artefacts.getDTONonTemporalityKeyInterface(), config, modelTransformationResult, implClass,
                                 supportReadOnlyMode, supportCache));
        }
        else
        {
          result.add(createCount("count", artefacts, sqlQueryConditionCodeGenerator, dtoKeyClass, config, modelTransformationResult, implClass, supportReadOnlyMode,
                                 supportCache));
        }
      }
    }
    // The select methods need a key type, so they follow the same null check as update and delete.
    if (dtoKeyType != null)
    {
      // select method
      result.add(createSelectMethod("select", artefacts, sqlQueryConditionCodeGenerator, dtoType, dtoKeyType, config, modelTransformationResult, implClass, supportReadOnlyMode,
                                    supportCache));

      // select with temporal changes
      if (artefacts.isTemporalityArtefact())
      {
        Map<String, KeyValueHolder<IDBAttribute, IDBAttribute>> temporalAttributeTypes = artefacts.getTemporalityArtefacte().getDBTemporalityAttributes();

        // The temporal date methods are only generated when the temporality holder reports DB
        // temporality attributes.
        if (temporalAttributeTypes != null)
        {
          // countValidByDate
          result.add(createCountValidByDate("countValidByDate", artefacts, sqlQueryConditionCodeGenerator, dtoType, dtoKeyType, dtoNonTemporalityKeyType, config, modelTransformationResult, implClass,
                                             supportReadOnlyMode, supportCache));

          // selectValidByDate
          result.add(createSelectValidByDateMethod("selectValidByDate", artefacts, sqlQueryConditionCodeGenerator, dtoType, dtoKeyType, dtoNonTemporalityKeyType, config, modelTransformationResult, implClass,
                                                   supportReadOnlyMode, supportCache));

          // countTemporalEntries
          result.add(createCountTemporalEntriesMethod("countTemporalEntries", artefacts, sqlQueryConditionCodeGenerator, dtoType, dtoNonTemporalityKeyType, config, modelTransformationResult,
                                                     implClass, supportReadOnlyMode, supportCache));

          // searchTemporalEntries
          result.add(createSearchTemporalEntriesMethod("searchTemporalEntries", artefacts, sqlQueryConditionCodeGenerator, dtoType, dtoNonTemporalityKeyType, config, modelTransformationResult,
                                                       implClass, supportReadOnlyMode, supportCache));
        }
      }
    }

    // additional methods
    result.addAll(createAdditionalMethods(artefacts, sqlQueryConditionCodeGenerator, config, modelTransformationResult, implClass, supportReadOnlyMode, true, supportCache));

    // Additional methods come last in the list and are always asked for with createConfig set to
    // true, so their SQL map entries are written too.
    return result;
  }

  /**
   * Create the insert method. <br/>
   * The method public Long insert(DTO dto) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param selectCreatedKeyAfterInsertCodeGenerator
   *          the create key after insert code generator
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param dtoKeyType
   *          the data transfer instance key type
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of insert method and import list.
   */
  protected KeyValueHolder<IMethod, IImportList> createInsertMethod(String methodName, DAOArtefactHolder artefacts,
                                                                    ISelectCreatedKeyAfterInsertCodeGenerator selectCreatedKeyAfterInsertCodeGenerator,
                                                                    ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator, IDeclarationType dtoType,
                                                                    IDeclarationType dtoKeyType, Configuration config, ModelTransformationResult modelTransformationResult, boolean implClass,
                                                                    boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    // Without a key type the generated insert returns the DTO type instead of the key type.
    IDeclarationType returnObjectType = dtoKeyType;
    if (returnObjectType == null)
    {
      returnObjectType = dtoType;
    }

    String cacheCall = "";
    if (supportCache)
    {
      // With the cache on, any insert clears the whole entity cache, because a new row can change
      // cached results.
      cacheCall = createClearCacheCall(artefacts.getEntityUniqueName(), importList);
    }

    IMethod method = new MethodImpl(methodName, null, returnObjectType, PUBLIC, null, null);
    IComment comment = new CommentImpl();
    method.addParameter(new ParameterImpl(DATA_INSTANCE, dtoType, null));
    // The exception is declared by its simple name; the full name goes into the import list on the
    // next line.
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);

    if (implClass)
    {
      // For insert the read-only call is set after the insert on a line of its own, so the stored
      // object is made read-only only after it was written.
      String readOnlyModeCall = createReadOnlyModeCall(DATA_INSTANCE, METHOD_INDENT, supportReadOnlyMode);
      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        readOnlyModeCall = "\n" + METHOD_INDENT + readOnlyModeCall;
      }

      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      // The generator id is built from the method name, and the same id is used in the Java call
      // and the XML statement id; both must stay equal or the SQL map lookup fails.
      String generatorId = createGeneratorId(method);
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      // The generated body checks the input for null first, then runs the insert inside the
      // profiling try/catch and returns the input object.
      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + dtoType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Insert new " + dtoType + " record...", null,
                                                           artefacts, "// do insert\n" + METHOD_INDENT + sqlMapClientAccessMethod + ".insert(\"" + artefacts.getEntityUniqueName() + "." + generatorId
                                                           + "\",\n                                         " + DATA_INSTANCE + ");" + readOnlyModeCall + cacheCall + "\n" + METHOD_INDENT
                                                           + "return " + DATA_INSTANCE + ";",
                                                           importList, config),
                                            null));


      comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName()+METHOD_SEPARATOR+methodName+"("+dtoType+")");
      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Insert attributes of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=inser new record).", null);
      // The XML element name is the method name, so this only forms a valid iBatis insert element
      // while methodName is "insert".
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, method.getName());
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", artefacts.getDTOClass().getFullqualifiedName());
      // The key column picked by the generator is left out of the column list and of the value
      // list, so the database can fill it and it can be read back after the insert.
      UniqueDBAttribute returnType = selectRelevantPrimaryKeyAttribute(selectCreatedKeyAfterInsertCodeGenerator, artefacts.getDTOKeyAttributeMapping());
      StringBuilder buffer = new StringBuilder();
      // Column names and value placeholders are both built with the same excluded attribute, so
      // they keep the same order and count.
      buffer.append(convertList("insert into " + artefacts.getEntityUniqueName() + " ( ", " )", artefacts.getAllDBAttributeNames(returnType), ", "));
      buffer.append(convertList("values (", " )", getIBatisAllAttributeTypeList(artefacts, returnType), ", "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
      // The select-after-insert element is added after the statement text has been set.
      addSelectCreatedKeyAfterInsert(selectCreatedKeyAfterInsertCodeGenerator, artefacts.getDTOKeyAttributeMapping(), stmnt);
    }
    else
    {
      // Interface methods carry no modifiers.
      method.setModifiers(null);

      // Only the interface method gets the full Javadoc; the implementation method gets a @see
      // link to it.
      comment.addComment("<p>Inserts a new row.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      comment.addComment("@param","o the record to insert.");
      comment.addComment("@return","the primary key of the inserted object.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the clear cache call.
   *
   * @param cacheNameId the cache name id.
   * @param importList the import list to update.
   * @return The clear cache call code.
   */
  protected String createClearCacheCall(String cacheNameId, IImportList importList)
  {
    // The cache name variable is a fixed local name in the generated code, so at most one such
    // call can be placed in a generated method.
    String cacheName = "cacheName";

    importList.addImport(CacheManagerImpl.class.getName());
    return "\n\n" + METHOD_INDENT + "// clear cache\n" +
           METHOD_INDENT + "final String " + cacheName + " = \"" + cacheNameId + "\";\n" + METHOD_INDENT +
           "CacheManagerImpl.getInstance().clear(" + cacheName + ");\n" + METHOD_INDENT;
  }

  /**
   * Create the remove object from cache call.
   *
   * @param artefacts the DAO artifacts.
   * @param type the model type.
   * @param instance the instance attribute name.
   * @param importList the import list to update.
   * @return The remove object from cache call code.
   */
  protected String createRemoveObjectCacheCall(DAOArtefactHolder artefacts, IDeclarationType type, String instance, IImportList importList)
  {
    String cacheName = "cacheName";
    String cacheKey = "cacheKey";
    String cacheNameId = artefacts.getEntityUniqueName();

    importList.addImport(CacheManagerImpl.class.getName());

    // Delete removes only the one key from the cache, where insert and update clear the whole
    // cache.
    return "\n\n" + METHOD_INDENT + "// clear cache\n" +
           METHOD_INDENT + "final String " + cacheName + " = \"" + cacheNameId + "\";\n" + METHOD_INDENT +
           createCloneHelperInstance(artefacts,type,null,"",cacheKey) + "\n" + METHOD_INDENT +
           "CacheManagerImpl.getInstance().remove(" + cacheName + ", "+cacheKey+");\n" + METHOD_INDENT;
  }

  /**
   * Create the get object from cache call.
   *
   * @param artefacts the DAO artifacts.
   * @param resultType the result type to use.
   * @param type the model type.
   * @param key the attribute name of the parameter key instance.
   * @param cacheKey the cache key attribute name
   * @param importList the import list to update.
   * @return The get object from cache call code.
   */
  protected String createGetObjectCacheCall(DAOArtefactHolder artefacts, String resultType, IDeclarationType type, String key, String cacheKey, IImportList importList)
  {
    String cacheName = "cacheName";
    String cacheNameId = artefacts.getEntityUniqueName();
    importList.addImport(CacheManagerImpl.class.getName());
    // The generated code returns early on a cache hit, so the database query after it only runs on
    // a miss.
    String call = "// create key helper instance\n" + METHOD_INDENT +
                  type + " " + cacheKey + " = " + key + ";\n" + "\n" + METHOD_INDENT +
                  "// get cache\n" +
                  METHOD_INDENT + "final String " + cacheName + " = \"" + cacheNameId + "\";\n" + METHOD_INDENT +
                  resultType+" cacheResult = CacheManagerImpl.getInstance().get("+cacheName+", cacheKey);\n" + METHOD_INDENT +
                  "if (cacheResult!=null)\n" + METHOD_INDENT +
                  "{\n" + METHOD_INDENT +
                  "    return cacheResult;\n" + METHOD_INDENT +
                  "}\n" + METHOD_INDENT +
                  "\n" + METHOD_INDENT;
    return call;
  }

  /**
   * Create the update object cache call.
   *
   * @param artefacts the DAO artifacts.
   * @param type the model type to use.
   * @param key the attribute name of the key instance.
   * @param value the new cached value.
   * @param importList the call import list.
   * @return The update object cache call code.
   */
  protected String createUpdateObjectCacheCall(DAOArtefactHolder artefacts, IDeclarationType type, String key, String value, IImportList importList)
  {
    String cacheName = "cacheName";
    importList.addImport(CacheManagerImpl.class.getName());
    // The cached value is stored with a validity range taken from the result; for entities that
    // are not temporal the range is null.
    String call = "// update cache\n" + METHOD_INDENT +
                  createValidityHelperInstance(artefacts,type,importList,"validityRange",value) +
                  "CacheManagerImpl.getInstance().update(" + cacheName + ", "+key+", "+value+", validityRange);\n" + METHOD_INDENT +
                  "\n" + METHOD_INDENT;
    return call;
  }

  /**
   * The update method. <br/>
   * The method public Long update(DTO dto) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of update method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createUpdateMethod(String methodName, DAOArtefactHolder artefacts,
                                                                 ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator, IDeclarationType dtoType, Configuration config,
                                                                 ModelTransformationResult modelTransformationResult, boolean implClass, boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, dtoType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    IComment comment = new CommentImpl();
    String cacheCall = "";

    if (supportCache)
    {
      cacheCall = createClearCacheCall(artefacts.getEntityUniqueName(),importList);
    }

    if (implClass)
    {
      String readOnlyModeCall = createReadOnlyModeCall(DATA_INSTANCE, METHOD_INDENT,supportReadOnlyMode);

      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        // In update the read-only call is placed before the update, so it is applied to the input
        // object before it is written.
        readOnlyModeCall = readOnlyModeCall + "\n\n" + METHOD_INDENT;
      }

      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      String generatorId = createGeneratorId(method);

      // The update result is the affected row count, wrapped as a Long.
      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + dtoType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Update " + dtoType + " record...", null,
                                                           artefacts, readOnlyModeCall + "// do update\n" + METHOD_INDENT + "int rows = " + sqlMapClientAccessMethod +
                                                           ".update(\"" + artefacts.getEntityUniqueName() + "." + generatorId + "\",\n" +
                                                           METHOD_INDENT + "                                            " + DATA_INSTANCE + ");"+cacheCall+"\n" + METHOD_INDENT +
                                                           "return new Long(rows);",
                                                           importList,config),
                                            null));

      comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName()+METHOD_SEPARATOR+methodName+"("+dtoType+")");

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Update attributes of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=update record).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "update");
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", artefacts.getDTOClass().getFullqualifiedName());
      StringBuilder buffer = new StringBuilder();
      // The set part lists the non-key columns and any temporal key columns; the where part uses
      // the exact key compare and leaves out temporal key columns.
      buffer.append(convertList("update " + artefacts.getEntityUniqueName() + "\n" + METHOD_INDENT + "set ", "", getIBatisNonPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult), ", "));
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, true, false, true), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());

    }
    else
    {
      method.setModifiers(null);
      comment.addComment("<p>Update a record by the defined primary key.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      comment.addComment("@param","o the record to update.");
      comment.addComment("@return","the number of updated rows.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * The updateSelective method. <br/>
   * The method public Long updateSelective(DTO dto) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of update method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createUpdateSelectiveMethod(String methodName, DAOArtefactHolder artefacts,
                                                                          ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator, IDeclarationType dtoType, Configuration config,
                                                                          ModelTransformationResult modelTransformationResult, boolean implClass, boolean supportReadOnlyMode,
                                                                          boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, dtoType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    IComment comment = new CommentImpl();
    String cacheCall = "";
    if (supportCache)
    {
      cacheCall = createClearCacheCall(artefacts.getEntityUniqueName(),importList);
    }

    if (implClass)
    {
      String readOnlyModeCall = createReadOnlyModeCall(DATA_INSTANCE, METHOD_INDENT,supportReadOnlyMode);

      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        readOnlyModeCall = readOnlyModeCall + "\n\n" + METHOD_INDENT;
      }

      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String generatorId = createGeneratorId(method);
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;

      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + dtoType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Update " + dtoType + " record...", null,
                                                           artefacts, readOnlyModeCall + "// do update\n" + METHOD_INDENT + "int rows = " + sqlMapClientAccessMethod +
                                                           ".update(\"" + artefacts.getEntityUniqueName() + "." + generatorId + "\",\n" +
                                                           METHOD_INDENT + "                                            " + DATA_INSTANCE + ");"+cacheCall+"\n" + METHOD_INDENT +
                                                           "return new Long(rows);",
                                                           importList,config),
                                            null));

      comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName()+METHOD_SEPARATOR+methodName+"("+dtoType+")");

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Update selected attributes of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (update record).", null);
      // The update text is split into a static head, a dynamic set part and a free text where
      // part, so a column is only set when its property is not null.
      Element stmnt = XMLUtils.appendChild(sqlMap, "update");
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", artefacts.getDTOClass().getFullqualifiedName());
      stmnt.setTextContent("\n        update "+artefacts.getEntityUniqueName());
      Element dynamic = XMLUtils.appendChild(stmnt, "dynamic");
      // The dynamic element adds "set" in front of the first column it keeps; with every property
      // null the statement has no set part.
      dynamic.setAttribute("prepend","set");

      // primary key attributes which are temporality attributes are updated as well
      DBAttributeMapping attributePkMapping = artefacts.getDTOKeyAttributeMapping();
      // Temporal key columns are added to the set part like in the full update, so a selective
      // update can change validity dates as well.
      for (UniqueDBAttribute dbAttr : attributePkMapping.getDBAttributes())
      {
        if (artefacts.getTemporalityArtefacte() != null && artefacts.isTemporalityArtefact() &&
          artefacts.getTemporalityArtefacte().containsTemporalityDBAttribute(dbAttr.getModelElement()))
        {
          log.debug(modelTransformationResult, "Add primary key element which is an ignored attribute " + dbAttr.getModelElement().getParentDotAttributeName() + ".");
        	// The log text names the attribute an ignored attribute, but it is still added to the
        	// set part here.
        	createUpdateSelectiveSet(dynamic, attributePkMapping, dbAttr);
        }
      }

      // all non key attributes also create update statements
      DBAttributeMapping attributes = artefacts.getDTOAttributeMapping();

      for (UniqueDBAttribute dbAttr : attributes.getDBAttributes())
      {
      	createUpdateSelectiveSet(dynamic, attributes, dbAttr);
      }

      StringBuilder buffer = new StringBuilder();
      // The where part is built after the dynamic element, so it lands behind the set part in the
      // statement.
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, true, false, true), " AND "));
      buffer.append("\n    ");
      XMLUtils.appendFreeTextElement(stmnt, buffer.toString());
    }
    else
    {
      method.setModifiers(null);

      comment.addComment("<p>Update a record by the defined primary key dependes on the attributes set in the object.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      comment.addComment("@param","o the record to update.");
      comment.addComment("@return","the number of updated rows.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  /**
   * Create ibatis code for append of an set element if not null.
   * 
   * @param dynamic the dynamic element.
   * @param attributes the DB attribute mapping.
   * @param dbAttr the DB attribute.
   */
  private void createUpdateSelectiveSet(org.w3c.dom.Element dynamic, DBAttributeMapping attributes, UniqueDBAttribute dbAttr)
  {
    // set only non null attributes
    org.w3c.dom.Element isNotNull = XMLUtils.appendChild(dynamic, "isNotNull");
    // Each kept column gets a leading comma; the dynamic element drops the first one after "set".
    isNotNull.setAttribute("prepend", ",");
    UniqueAttribute attr = attributes.getAttribute(dbAttr);
    isNotNull.setAttribute("property", attr.getName());
    String name = dbAttr.getName();

    // A non-empty alias on the model element replaces the database column name.
    if (dbAttr.getModelElement().getAlias()!=null && dbAttr.getModelElement().getAlias().length()>0)
    {
      name = dbAttr.getModelElement().getAlias();
    }
    StringBuilder buffer = new StringBuilder();
    buffer.append("\n                ");

    buffer.append(name + " = " + IBatisConfigHelper.getInstance().createIBatisNameJDBCTypeConfig(dbAttr, attr));
    buffer.append("\n            ");
    isNotNull.setTextContent(buffer.toString());
  }

  /**
   * Create the delete method. <br/>
   * The method public Long delete(DTO dto) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param type
   *          the data transfer instance type
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param ignoreTemporalityElements
   *          if <code>true</code> then any temporality attributes will be ignored.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of delete method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createDeleteMethod(String methodName, DAOArtefactHolder artefacts,
                                                                 ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator, IType type, Configuration config,
                                                                 ModelTransformationResult modelTransformationResult, boolean implClass, boolean supportReadOnlyMode,
                                                                 boolean ignoreTemporalityElements, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    // The key type is turned into a declaration; the refactoring step returns the imports the
    // short name needs, or null when there are none.
    IDeclarationType inputType = new DeclarationTypeImpl(type, null);
    List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult, inputType);

    if (imports != null)
    {
      for (String item : imports)
      {
        importList.addImport(item);
      }
    }

    String cacheCall = "";
    if (supportCache)
    {
      // With the cache on, the generated delete removes the entry for the given key from the
      // cache; for temporal entities the key names no single version, so the cache is cleared.
      if (artefacts.isTemporalityArtefact())
      {
        cacheCall = createClearCacheCall(artefacts.getEntityUniqueName(), importList);
      }
      else
      {
        cacheCall = createRemoveObjectCacheCall(artefacts,inputType,"o",importList);
      }
    }

    IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, inputType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    IComment comment = new CommentImpl();

    if (implClass)
    {
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String generatorId = createGeneratorId(method);
      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + inputType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Delete " + inputType + " record...", null,
                                                           artefacts, "// do delete\n" + METHOD_INDENT + "int rows = " + sqlMapClientAccessMethod +
                                                           ".delete(\"" + artefacts.getEntityUniqueName() + "." + generatorId + "\",\n" + METHOD_INDENT +
                                                           "                                            " + DATA_INSTANCE + ");"+cacheCall+"\n" + METHOD_INDENT +
                                                           "return new Long(rows);",
                                                           importList,config),
                                            null));

      comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName()+METHOD_SEPARATOR+methodName+"("+inputType+")");

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Delete attributes of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=delete record).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "delete");

      stmnt.setAttribute("id", generatorId);
      // The parameter class is the key type passed in, not the DTO, so the statement takes the
      // same object as the Java method.
      stmnt.setAttribute("parameterClass", type.getFullqualifiedName());
      StringBuilder buffer = new StringBuilder();
      buffer.append("\n        ");
      buffer.append("delete from " + artefacts.getEntityUniqueName());
      // When ignoreTemporalityElements is true, temporal key columns are left out of the where
      // part, so one delete matches all temporal versions.
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, true, false, ignoreTemporalityElements), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
    }
    else
    {
      method.setModifiers(null);
      // For temporal entities the interface text calls delete a close of the record, though the
      // same delete statement is built.
      if (artefacts.isTemporalityArtefact())
      {
        comment.addComment("<p>Deletes a record which means close the record.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      }
      else
      {
        comment.addComment("<p>Deletes a record.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      }
      comment.addComment("@param","o the primary key.");
      comment.addComment("@return","the number of deleted rows.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the select method. <br/>
   * The method public DTO select(DTO dto) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param dtoKeyType
   *          the data transfer instance key type
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of select method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createSelectMethod(String methodName, DAOArtefactHolder artefacts,
                                                                 ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator, IDeclarationType dtoType,
                                                                 IDeclarationType dtoKeyType, Configuration config, ModelTransformationResult modelTransformationResult,
                                                                 boolean implClass, boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    IMethod method = new MethodImpl(methodName, null, dtoType, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, dtoKeyType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    // t is the short DTO type name, used both for the cast and to pad the generated call.
    String t = dtoType.getType();
    String getCacheCall="";
    String updateCacheCall="";

    if (supportCache)
    {
      String cacheKeyName = "cacheKey";

      // The cache key and the cacheName variable are declared by the get call, so the update call
      // placed later can reuse them.
      getCacheCall = createGetObjectCacheCall(artefacts,t,dtoKeyType,DATA_INSTANCE,cacheKeyName,importList);
      updateCacheCall = "if (result!=null)\n" + METHOD_INDENT + "{\n" + METHOD_INDENT + "    " +
                        createUpdateObjectCacheCall(artefacts,dtoType,cacheKeyName,"result",importList) +
                        "}\n\n" + METHOD_INDENT;
    }

    IComment comment = new CommentImpl();

    if (implClass)
    {
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      // The select's read-only call uses a wider indent because it is wrapped in the null check
      // below.
      String readOnlyModeCall = createReadOnlyModeCall("result", "            ",supportReadOnlyMode);

      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        // The read-only call is only made on a non-null result, since queryForObject returns null
        // when no row matches.
        readOnlyModeCall = "if (result!=null)\n" + METHOD_INDENT +
                           "{\n" + METHOD_INDENT +
                           "    " + readOnlyModeCall + "\n" + METHOD_INDENT +
                           "}\n\n" + METHOD_INDENT;
      }

      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String generatorId = createGeneratorId(method);

      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + dtoKeyType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Select " + dtoType + " record...", null,
                                                           artefacts, getCacheCall+
                                                           "// select and read object referenced by the primary key\n" + METHOD_INDENT + t + " result = (" + t +
                                                           ")" + sqlMapClientAccessMethod + ".queryForObject(\"" + artefacts.getEntityUniqueName() +
                                                           "." + generatorId + "\",\n" + METHOD_INDENT + StringHelper.prepareString(t.length() * 2, " ") +
                                                           "                                                     " + DATA_INSTANCE + ");\n\n" + METHOD_INDENT +
                                                           readOnlyModeCall +updateCacheCall+ "return result;",
                                                           importList,config),
                                            null));

      // Unlike the other methods, this @see uses the short interface name.
      comment.addComment("@see "+artefacts.getDAORawInterface().getName()+METHOD_SEPARATOR+methodName+"("+dtoKeyType+")");

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Read attributes by primary key of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=select record).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "select");
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", artefacts.getDTOKeyClass().getFullqualifiedName());
      stmnt.setAttribute("resultMap", artefacts.getResultMapId(artefacts.getDTOClass()));
      StringBuilder buffer = new StringBuilder();
      buffer.append(convertList("select ", " from " + artefacts.getEntityUniqueName(), artefacts.getAllDBAttributeNames(null), ", "));
      // Select compares every key column exactly, temporal ones included.
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, true, false, false), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
    }
    else
    {
      method.setModifiers(null);

      comment.addComment("<p>Selects a record.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      comment.addComment("@param","o the primary key to select.");
      comment.addComment("@return","the selected row as "+dtoType.getType()+" instance.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the count method. <br/>
   * The method public Long count(T dto) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param type
   *          the data transfer instance type
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of count method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createCount(String methodName, DAOArtefactHolder artefacts, ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                          IType type, Configuration config, ModelTransformationResult modelTransformationResult, boolean implClass,
                                                          boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    IDeclarationType inputType = new DeclarationTypeImpl(type, null);
    List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult, inputType);

    if (imports != null)
    {
      for (String item : imports)
      {
        importList.addImport(item);
      }
    }
    IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, inputType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    String primaryKeyCheck = "";
    IComment comment = new CommentImpl();

    if (implClass)
    {
      IClass dtoKeyClass = artefacts.getDTOKeyClass();

      // The key check is on by default; when "supportCheckDTOKey" is false, the count queries even
      // with null key fields.
      if (config.getPropertyAsBoolean("supportCheckDTOKey", "true") && dtoKeyClass != null)
      {
        List<IMethod> methods = dtoKeyClass.getMethods();

        if (methods != null)
        {
          int counter = 0;
          primaryKeyCheck = primaryKeyCheck + "// check primary key\n";
          primaryKeyCheck = primaryKeyCheck + METHOD_INDENT + "if (    ";
          // check all primary key methods
          int maxSize = methods.size();
          for (int i = 0; i < maxSize; i++)
          {
            String pkMethodName = methods.get(i).getName();

            // Only getters present on both the key class and the given type get a null test; a
            // getter missing on the type is skipped.
            if (pkMethodName.startsWith("get") && type.containsMethod(pkMethodName))
            {
              if (counter > 0)
              {
                // The tests are joined with OR, so any one null key field makes the generated
                // count return 0 without a query.
                primaryKeyCheck = primaryKeyCheck + "\n             || ";
              }
              primaryKeyCheck = primaryKeyCheck + "(" + DATA_INSTANCE + "." + methods.get(i).getName() + "() == null)";
              counter++;
            }
          }
          // With no matching getters the check is dropped, so no empty "if (" is left in the
          // generated code.
          if (counter <= 0)
          {
            primaryKeyCheck = "";
          }
          else
          {
            primaryKeyCheck = primaryKeyCheck + ")\n";
            primaryKeyCheck = primaryKeyCheck + METHOD_INDENT + "{\n";
            primaryKeyCheck = primaryKeyCheck + METHOD_INDENT + "        return 0L;\n";
            primaryKeyCheck = primaryKeyCheck + METHOD_INDENT + "}\n        \n";
          }
        }
      }
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String generatorId = createGeneratorId(method);
      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + inputType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Count " + inputType + " record...", null,
                                                           artefacts, primaryKeyCheck + METHOD_INDENT + "// count object referenced by the primary key\n" + METHOD_INDENT + "Long result = (Long)" + sqlMapClientAccessMethod +
                                                           ".queryForObject(\"" + artefacts.getEntityUniqueName() + "." + generatorId + "\",\n" +
                                                           METHOD_INDENT + "                                                             " + DATA_INSTANCE + ");\n" +
                                                           METHOD_INDENT + "if (result!=null)\n" + METHOD_INDENT +
                                                           "{\n" + METHOD_INDENT + "    return result;\n" + METHOD_INDENT + "}\n\n" + METHOD_INDENT + "return 0L;",
                                                           importList,config),
                                            null));

      comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName()+METHOD_SEPARATOR+methodName+"("+inputType+")");

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Count attributes by primary key of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=count records).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "select");
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", type.getFullqualifiedName());
      stmnt.setAttribute("resultClass", Long.class.getName());
      StringBuilder buffer = new StringBuilder();
      List<String> l = new ArrayList<String>();
      // The count column is aliased as "value", the name the Long result class is read from.
      l.add("COUNT(*) AS value");
      buffer.append(convertList("select ", " from " + artefacts.getEntityUniqueName(), l, ", "));
      // Count uses exact compare with the temporal search on and temporal key columns left out.
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, true, true, true), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
    }
    else
    {
      method.setModifiers(null);
      // Both branches write the same text; the temporal flag does not change the interface comment
      // here.
      if (artefacts.isTemporalityArtefact())
      {
        comment.addComment("<p>Count all records.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      }
      else
      {
        comment.addComment("<p>Count all records.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      }
      comment.addComment("@param","o the primary key.");
      comment.addComment("@return","the number of records.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the count method. <br/>
   * The method public Long countValidByDate(T dto, java.util.Date inputDate) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param dtoKeyType
   *          the data transfer instance key type
   * @param fullQualifiedInputType
   *          the full qualified input type.
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of count method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createCountValidByDate(String methodName, DAOArtefactHolder artefacts,
                                                                     ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                                     IDeclarationType dtoType, IDeclarationType dtoKeyType,
                                                                     IDeclarationType fullQualifiedInputType,
                                                                     Configuration config, ModelTransformationResult modelTransformationResult,
                                                                     boolean implClass, boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    // The input type is cloned, because the refactoring step below may change it to its short name
    // and the caller's type must stay full.
    IDeclarationType inputType = fullQualifiedInputType.clone();
    List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult, inputType);

    if (imports != null)
    {
      for (String item : imports)
      {
        importList.addImport(item);
      }
    }
    IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, inputType, null));
    // The formatter arguments are passed as they stand; only the line break "\n" and the space " "
    // are plain from here.
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);

    List<String> inputParams = new ArrayList<String>();
    String inputParam;
    TemporalityArtefactHolder h = artefacts.getTemporalityArtefacte();

    // One Date parameter is added per temporal attribute, named after the attribute plus "Per"; a
    // temporal attribute named "valid" gives "validPer".
    for (String type : h.getDBTemporalityAttributes().keySet())
    {
      inputParam = type;
      inputParams.add(inputParam);
      method.addParameter(new ParameterImpl(inputParam+ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX, dateType, null));
    }
    IComment comment = new CommentImpl();

    if (implClass)
    {
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      String readOnlyModeCall = createReadOnlyModeCall(DATA_INSTANCE, METHOD_INDENT,supportReadOnlyMode);

      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        readOnlyModeCall = "if (result!=null)\n" + METHOD_INDENT +
                           "{\n" + METHOD_INDENT +
                           "    " + readOnlyModeCall + "\n" + METHOD_INDENT +
                           "}\n\n" + METHOD_INDENT;
      }
      // The helper "n" is a key object filled from the non-temporal key and the date parameters;
      // the query runs on "n", not on "o".
      StringBuilder instanceBuffer = createCloneHelperInstance(artefacts,dtoKeyType,inputParams,ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX,"n");

      StringBuilder inputParamCheck = new StringBuilder();
      // Each date parameter gets its own null check inside the try block.
      for (String type : inputParams)
      {
        inputParamCheck.append(createInputCheck(type + ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX, "" + dateType, ex.getName()));
      }
      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String generatorId = createGeneratorId(method);

      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + inputType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Count " + inputType + " record...", null,
                                                           artefacts, inputParamCheck.toString() +  instanceBuffer.toString()+"\n" + METHOD_INDENT + "// count object referenced by the primary key\n" + METHOD_INDENT + "Long result = (Long)" + sqlMapClientAccessMethod +
                                                           ".queryForObject(\"" + artefacts.getEntityUniqueName() + "." + generatorId + "\",\n" +
                                                           METHOD_INDENT + "                                                           n);\n" +
                                                           METHOD_INDENT + "if (result!=null)\n" + METHOD_INDENT +
                                                           "{\n" + METHOD_INDENT + "    return result;\n" + METHOD_INDENT + "}\n\n" + METHOD_INDENT + "return 0L;",
                                                           importList,config),
                                            null));

      // The @see only names one Date parameter, even when more date parameters were added.
      comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName()+METHOD_SEPARATOR+methodName+"("+inputType+", java.util.Date)");

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Count attributes by primary key of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=count records).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "select");
      stmnt.setAttribute("id", generatorId);
      // The parameter class is the full key class, which matches the helper "n" built above.
      stmnt.setAttribute("parameterClass", artefacts.getDTOKeyClass().getFullqualifiedName());
      stmnt.setAttribute("resultClass", Long.class.getName());
      StringBuilder buffer = new StringBuilder();
      List<String> l = new ArrayList<String>();
      l.add("COUNT(*) AS value");
      buffer.append(convertList("select ", " from " + artefacts.getEntityUniqueName(), l, ", "));
      // No exact compare, so temporal columns use the generator's compare; temporal key columns
      // are kept in the where part.
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, false, false, false), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
    }
    else
    {
      method.setModifiers(null);
      if (artefacts.isTemporalityArtefact())
      {
        comment.addComment("<p>Count all records.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      }
      else
      {
        comment.addComment("<p>Count all records.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      }
      comment.addComment("@param","o the primary key.");
      for (String type : inputParams)
      {
        comment.addComment("@param",type+ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX+" the input "+type);
      }      
      comment.addComment("@return","the number of records.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the clone helper instance code.
   *
   * @param artefacts the DAO artefacts.
   * @param dtoKeyType the DTO key type.
   * @param inputParams the input parameters.
   * @param inputParamTrailer the input parameter trailer.
   * @param instanceName the attribute name (if instance name attribute)
   * @return The new instance code.
   */
  protected StringBuilder createCloneHelperInstance(DAOArtefactHolder artefacts,
                                                    IDeclarationType dtoKeyType,
                                                    List<String> inputParams,
                                                    String inputParamTrailer,
                                                    String instanceName)
  {
    String _methodName;
    String attributeName;
    String setMethod;
    StringBuilder instanceBuffer = new StringBuilder();

    instanceBuffer.append("// create key helper instance\n");
    // For temporal entities a new key object is built and filled field by field; otherwise the
    // input is used as the key as it is.
    if (artefacts.isTemporalityArtefact())
    {
      instanceBuffer.append(METHOD_INDENT + dtoKeyType+" " + instanceName + " = new " + dtoKeyType + "();\n");
      for (IMethod m : artefacts.getDTOKeyClass().getMethods())
      {
        _methodName = m.getName();
        if (_methodName.startsWith("get"))
        {
          // substring(3) drops "get"; "getValidFrom" gives the attribute "ValidFrom" and the
          // setter "setValidFrom".
          attributeName = _methodName.substring(3);
          setMethod = "set" + attributeName;
          // A field that the non-temporality key also has is copied from the input object.
          if (artefacts.getDTONonTemporalityKeyInterface() != null &&
              artefacts.getDTONonTemporalityKeyInterface().containsMethod(setMethod))
          {
            // use the attributes from the non temporality key
            // this methods are not correct for the inputParameter for the temporality key
            instanceBuffer.append(METHOD_INDENT + instanceName + "." + setMethod + "(" + DATA_INSTANCE + "." + _methodName + "());\n");
          }
          else if (inputParams != null)
          {
            for (String inputParam : inputParams)
            {
              String inputParameter = inputParam;
              if (inputParamTrailer != null)
              {
                inputParameter += inputParamTrailer;
              }
              // A temporal field takes the date parameter whose name is a prefix of the field,
              // ignoring case; "validFrom" matches the input "valid" and gets "validPer".
              if (attributeName.toLowerCase().startsWith(inputParam.toLowerCase()))
              {
                // If several input names are prefixes of one field, a setter call is written for
                // each, and the last one wins at run time.
                instanceBuffer.append(METHOD_INDENT + instanceName + "." + setMethod + "(" + inputParameter + "); // reuse of the attribute => configuration is compatible.\n");
              }
            }
          }
          else
          {
            // With no input parameters, temporal fields stay unset and are only named in a
            // comment.
            instanceBuffer.append(METHOD_INDENT + "// ignore temporal attribute " + StringHelper.changeFirstLetterToLowerCase(attributeName) + ".\n");
          }
        }
      }
    }
    else
    {
      // Both branches declare the variable under instanceName, so later generated code can use it
      // either way.
      instanceBuffer.append(METHOD_INDENT + dtoKeyType+" " + instanceName + " = " + DATA_INSTANCE + ";\n");
    }

    return instanceBuffer;
  }

  /**
   * Create a new validity helper instance.
   *
   * @param artefacts the DAO artefacts.
   * @param dtoKeyType the DTO type.
   * @param importList the import list.
   * @param instanceName the instance name.
   * @param value the value instance for get the date content.
   * @return the new instance code.
   */
  protected StringBuilder createValidityHelperInstance(DAOArtefactHolder artefacts,
                                                       IDeclarationType dtoKeyType,
                                                       IImportList importList,
                                                       String instanceName,
                                                       String value)
  {
    StringBuilder instanceBuffer = new StringBuilder();

    importList.addImport(IValidityRange.class.getName());
    importList.addImport(ValidityRange.class.getName());
    instanceBuffer.append(""+ IValidityRange.class.getSimpleName()+" validityRange = ");
    if (artefacts.isTemporalityArtefact())
    {
      // For temporal entities the range is filled from the getters of the configuration entry
      // named "valid", ignoring case; other entries are not used.
      instanceBuffer.append("new " + ValidityRange.class.getSimpleName() + "();\n" + METHOD_INDENT);

      Map<String,KeyValueHolder<String,String>> temporalConfig = artefacts.getTemporalityArtefacte().getTemporalityConfiguration();
      if (temporalConfig!=null && temporalConfig.size()>0)
      {
        KeyValueHolder<String,String> h;
        String startMethodName;
        String endMethodName;

        for (String temporalName : temporalConfig.keySet())
        {
          if ("valid".equalsIgnoreCase(temporalName))
          {
            h = temporalConfig.get(temporalName);

            // The key and value of that entry name the start and end columns; a value such as
            // "valid_from" becomes a getter named in camel case, in the form of "getValidFrom".
            startMethodName = "get"+StringHelper.toCamelCase(h.getKey(), false);
            endMethodName = "get"+StringHelper.toCamelCase(h.getValue(), false);

            instanceBuffer.append("validityRange.setStartDate("+value+"."+startMethodName+"());\n"+METHOD_INDENT);
            instanceBuffer.append("validityRange.setEndDate("+value+"."+endMethodName+"());\n"+METHOD_INDENT);
          }
        }
      }
    }
    else
    {
      // Entities that are not temporal cache with a null validity range.
      instanceBuffer.append("null;\n" + METHOD_INDENT);
    }

    return instanceBuffer;
  }

  /**
   * Create the selectValidByDate method method. <br/>
   * The method public DTO selectValidByDate(T dto, java.util.Date inputDate) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param dtoKeyType
   *          the data transfer instance key type
   * @param fullQualifiedInputType
   *          the full qualified input type.
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of select method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createSelectValidByDateMethod(String methodName, DAOArtefactHolder artefacts,
                                                                            ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                                            IDeclarationType dtoType, IDeclarationType dtoKeyType,
                                                                            IDeclarationType fullQualifiedInputType, Configuration config,
                                                                            ModelTransformationResult modelTransformationResult,
                                                                            boolean implClass, boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    IDeclarationType inputType = fullQualifiedInputType.clone();
    List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult, inputType);

    if (imports != null)
    {
      for (String item : imports)
      {
        importList.addImport(item);
      }
    }
    IMethod method = new MethodImpl(methodName, null, dtoType, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, inputType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    StringBuilder commentBuffer = new StringBuilder();
    // The @see text is built while the date parameters are added, so it lists one Date per
    // parameter.
    commentBuffer.append("@see "+artefacts.getDAORawInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "(" + fullQualifiedInputType);

    List<String> inputParams = new ArrayList<String>();
    String inputParam;
    TemporalityArtefactHolder h = artefacts.getTemporalityArtefacte();

    for (String type : h.getDBTemporalityAttributes().keySet())
    {
      inputParam = type;
      inputParams.add(inputParam);
      method.addParameter(new ParameterImpl(inputParam+ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX, dateType, null));
      commentBuffer.append(", "+dateType.getType());
    }
    IComment comment = new CommentImpl();

    if (implClass)
    {
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      String readOnlyModeCall = createReadOnlyModeCall("result", "            ",supportReadOnlyMode);

      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        readOnlyModeCall = "if (result!=null)\n" + METHOD_INDENT +
                           "{\n" + METHOD_INDENT +
                           "    " + readOnlyModeCall + "\n" + METHOD_INDENT +
                           "}\n\n" + METHOD_INDENT;
      }

      StringBuilder instanceBuffer = createCloneHelperInstance(artefacts,dtoKeyType,inputParams,ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX,"n");
      StringBuilder inputParamCheck = new StringBuilder();
      for (String type : inputParams)
      {
        inputParamCheck.append(createInputCheck(type + ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX, "" + dateType, ex.getName()));
      }
      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String generatorId = createGeneratorId(method);
      String t = dtoType.getType();

      // The null check on the input names the DTO type in its message, though the parameter is the
      // key type.
      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + dtoType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Select " + inputType + " record...", null,
                                                           artefacts, inputParamCheck.toString() +  instanceBuffer.toString()+"\n" + METHOD_INDENT + "// select data\n" + METHOD_INDENT + t + " result = (" + t +
                                                           ")" + sqlMapClientAccessMethod + ".queryForObject(\"" + artefacts.getEntityUniqueName() +
                                                           "." + generatorId + "\",\n" + METHOD_INDENT + StringHelper.prepareString(t.length() * 2, " ") +
                                                           "                                                     n);\n\n" + METHOD_INDENT +
                                                           readOnlyModeCall + "return result;",
                                                           importList,config),
                                            null));

      comment.addComment(commentBuffer.toString()+")");

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Select attributes by given validity date (=select record).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "select");
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", artefacts.getDTOKeyClass().getFullqualifiedName());
      stmnt.setAttribute("resultMap", artefacts.getResultMapId(artefacts.getDTOClass()));
      StringBuilder buffer = new StringBuilder();
      buffer.append(convertList("select ", " from " + artefacts.getEntityUniqueName(), artefacts.getAllDBAttributeNames(null), ", "));
      // The same where part as the countValidByDate statement, so both match the same rows.
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, false, false, false), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
    }
    else
    {
      method.setModifiers(null);

      comment.addComment("<p>Selects a record by the given validity.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
      comment.addComment("@param","o the non temporal key object.");
      for (String type : inputParams)
      {
        comment.addComment("@param",type+ADDITIONAL_TEMPORAL_PARAMETER_APPENDIX+" the input "+type);
      }
      comment.addComment("@return","the selected row as "+dtoType.getType()+" instance.");
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the searchTemporalEntries method method. <br/>
   * The method public List<DTO> searchTemporalEntries(T dto, ITemporalityKey inputKey) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param fullQualifiedInputType
   *          the full qualified input type.
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of select method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createSearchTemporalEntriesMethod(String methodName, DAOArtefactHolder artefacts,
                                                                                ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                                                IDeclarationType dtoType, IDeclarationType fullQualifiedInputType,
                                                                                Configuration config, ModelTransformationResult modelTransformationResult,
                                                                                boolean implClass, boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    IDeclarationType inputType = fullQualifiedInputType.clone();
    List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult, inputType);

    if (imports != null)
    {
      for (String item : imports)
      {
        importList.addImport(item);
      }
    }
    IDeclarationType outputType = OOPluginHelper.getInstance().parseType(modelTransformationResult, "List<"+dtoType.toString()+">");
    IMethod method = new MethodImpl(methodName, null, outputType, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, inputType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    importList.addImport(dateType.getName());
    importList.addImport(List.class.getName());

    List<String> inputParams = new ArrayList<String>();
    String inputParam;
    IInterface i;
    IDeclarationType t;
    StringBuilder helperInstanceBuffer = new StringBuilder();

    helperInstanceBuffer.append("// helper instance class\n");
    // The helper "n" is a full DTO, filled from the non-temporal key and then from the temporal
    // ranges.
    helperInstanceBuffer.append(METHOD_INDENT + artefacts.getDTOClass().getName() + " n = new " + artefacts.getDTOClass().getName() + "();\n");
    // copy all key attributes
    for (IMethod m : artefacts.getDTONonTemporalityKeyInterface().getMethods())
    {
      String _methodName = m.getName();
      if (_methodName.startsWith("get"))
      {
        String setMethod = "set" + _methodName.substring(3);
        helperInstanceBuffer.append(METHOD_INDENT + "n." + setMethod + "(" + DATA_INSTANCE + "." + _methodName + "());\n");
      }
    }
    String temporalityRange;
    String _methodName;
    String setMethod;
    IComment comment = new CommentImpl();

    // When the number of DB temporality attributes equals the number of configuration entries, one
    // range object supplies every date; otherwise one key object per attribute is asked for.
    if (artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet().size() == artefacts.getTemporalityArtefacte().getTemporalityConfiguration().keySet().size())
    {
      t = OOPluginHelper.getInstance().parseType(null, artefacts.getTemporalityArtefacte().getTemporalityInterface().getName());
      // reuse the temporality values from the temporality range
      temporalityRange = "temporalityRange";
      method.addParameter(new ParameterImpl(temporalityRange, t, null));
      importList.addImport(artefacts.getTemporalityArtefacte().getTemporalityInterface().getFullqualifiedName());

      if (implClass)
      {
        comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "(" + fullQualifiedInputType + "," + artefacts.getTemporalityArtefacte().getTemporalityInterface().getName()+")");
        // In this branch only the range parameter gets a null check, and only the implementation
        // adds it to the check list.
        inputParams.add(temporalityRange);

        // copy all temporality range attributes
        for (IMethod m1 : artefacts.getTemporalityArtefacte().getTemporalityInterface().getMethods())
        {
          _methodName = m1.getName();
          if (_methodName.startsWith("get"))
          {
            setMethod = "set" + _methodName.substring(3);
            helperInstanceBuffer.append(METHOD_INDENT + "n." + setMethod + "(" + temporalityRange + "." + _methodName + "());\n");
          }
        }
      }
      else
      {
        // The interface text says the method returns a row, though it returns a List.
        comment.addComment("<p>Selects the all temporal entries by the given primary key.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
        comment.addComment("@param","o the non temporal key object.");
        comment.addComment("@param",temporalityRange+" the temporality range.");
        comment.addComment("@return","the selected row as "+dtoType.getType()+" instance.");
      }
    }
    else
    {
      StringBuilder commentText = new StringBuilder();
      if (implClass)
      {
        // This @see uses the fixed name "searchTemporalEntries" rather than methodName.
        commentText.append("@see "+artefacts.getDAORawInterface().getFullqualifiedName() + METHOD_SEPARATOR + "searchTemporalEntries" + "(" + fullQualifiedInputType);
      }
      else
      {
        comment.addComment("<p>Selects the all temporal entries by the given primary key.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
        comment.addComment("@param","o the non temporal key object.");
      }
      for (String type : artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet())
      {
        // Each temporal attribute becomes a parameter of its own key interface type, named after
        // the attribute with no "Per" suffix.
        i = artefacts.getTemporalityArtefacte().getTemporalTypeKeyInterface(type);
        t = OOPluginHelper.getInstance().parseType(null, i.getName());
        inputParam = type;
        inputParams.add(inputParam);
        importList.addImport(i.getFullqualifiedName());
        method.addParameter(new ParameterImpl(inputParam, t, null));
        if (implClass)
        {
          commentText.append("," + i.getFullqualifiedName());
        }
        else
        {
          comment.addComment("@param",inputParam+" the "+type+" date range.");
        }
        // copy all attributes from the temporality key
        for (IMethod m1 : i.getMethods())
        {
          _methodName = m1.getName();
          if (_methodName.startsWith("get"))
          {
            setMethod = "set" + _methodName.substring(3);
            helperInstanceBuffer.append(METHOD_INDENT + "n." + setMethod + "(" + inputParam + "." + _methodName + "());\n");
          }
        }
      }

      if (implClass)
      {
        comment.addComment(commentText.toString()+")");
      }
      else
      {
        // add return documentation for action method
        comment.addComment("@return","the selected row as "+dtoType.getType()+" instance.");
      }
    }
    // create input check
    StringBuilder inputParamCheck = new StringBuilder();
    for (String type : inputParams)
    {
      // All these parameters are range or key objects, but the null check message names the Date
      // type.
      inputParamCheck.append(createInputCheck(type, "" + dateType, ex.getName()));
    }
    if (implClass)
    {
      // The read-only call runs on each list element, inside the loop built below.
      String readOnlyModeCall = createReadOnlyModeCall("resultObject", "                ",supportReadOnlyMode);
      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        readOnlyModeCall = "if (result!=null)\n" + METHOD_INDENT +
                           "{\n" + METHOD_INDENT +
                           "    for ("+dtoType.toString()+" resultObject : result)\n" + METHOD_INDENT +
                           "    {\n" + METHOD_INDENT +
                           "        " + readOnlyModeCall + "\n" + METHOD_INDENT +
                           "    }\n" + METHOD_INDENT +
                           "}\n\n" + METHOD_INDENT;
      }
      // add temporality
      helperInstanceBuffer.append("\n        // select\n        ");

      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      String generatorId = createGeneratorId(method);
      String t1 = outputType.toString();
      // queryForList is not typed, so the generated assignment carries @SuppressWarnings for
      // unchecked.
      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + dtoType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Select " + inputType + " record...", null,
                                                           artefacts, inputParamCheck.toString() + helperInstanceBuffer.toString() + "@SuppressWarnings(\"unchecked\")\n        " + t1 + " result = " + sqlMapClientAccessMethod + ".queryForList(\"" + artefacts.getEntityUniqueName() + "." + generatorId + "\",\n" + METHOD_INDENT + StringHelper.prepareString(t1.length(), " ") +
                                                           "                                                 n);\n\n        " + readOnlyModeCall + "return result;",
                                                           importList,config),
                                            null));

      IMetaDataReferences annotations = new MetaDataReferencesImpl();
      annotations.addMetaDataReferences(JavaAnnotations.SUPPRESS_WARNINGS_ANNOATION);
      method.setMetaDataReferences(annotations);

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Select the temporal entries by primary key attributes of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=select record).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "select");
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", artefacts.getDTOClass().getFullqualifiedName());
      stmnt.setAttribute("resultMap", artefacts.getResultMapId(artefacts.getDTOClass()));
      StringBuilder buffer = new StringBuilder();
      buffer.append(convertList("select ", " from " + artefacts.getEntityUniqueName(), artefacts.getAllDBAttributeNames(null), ", "));
      // The where part uses the temporal search with no exact compare and keeps the temporal key
      // columns.
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, false, true, false), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
    }
    else
    {
      method.setModifiers(null);
    }

    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the countTemporalEntries method method. <br/>
   * The method public long countTemporalEntries(T dto, ITemporalityKey inputKey) has to be created.
   *
   * @param methodName
   *          the method name
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param dtoType
   *          the data transfer instance type
   * @param fullQualifiedInputType
   *          the full qualified input type.
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a key value holder of count method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createCountTemporalEntriesMethod(String methodName, DAOArtefactHolder artefacts,
                                                                               ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator, IDeclarationType dtoType,
                                                                               IDeclarationType fullQualifiedInputType, Configuration config,
                                                                               ModelTransformationResult modelTransformationResult, boolean implClass,
                                                                               boolean supportReadOnlyMode, boolean supportCache)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);
    IDeclarationType inputType = fullQualifiedInputType.clone();
    List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult, inputType);

    if (imports != null)
    {
      for (String item : imports)
      {
        importList.addImport(item);
      }
    }
    IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
    method.addParameter(new ParameterImpl(DATA_INSTANCE, inputType, null));
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);
    importList.addImport(dateType.getName());
    importList.addImport(List.class.getName());

    List<String> inputParams = new ArrayList<String>();
    String inputParam;
    IInterface i;
    IDeclarationType t;
    StringBuilder helperInstanceBuffer = new StringBuilder();

    helperInstanceBuffer.append("// helper instance class\n");
    helperInstanceBuffer.append(METHOD_INDENT + artefacts.getDTOClass().getName() + " n = new " + artefacts.getDTOClass().getName() + "();\n");
    // copy all key attributes
    for (IMethod m : artefacts.getDTONonTemporalityKeyInterface().getMethods())
    {
      String _methodName = m.getName();
      if (_methodName.startsWith("get"))
      {
        String setMethod = "set" + _methodName.substring(3);
        helperInstanceBuffer.append(METHOD_INDENT + "n." + setMethod + "(" + DATA_INSTANCE + "." + _methodName + "());\n");
      }
    }
    String temporalityRange;
    String _methodName;
    String setMethod;
    IComment comment = new CommentImpl();

    // The same test as in searchTemporalEntries picks between one range parameter and one key
    // parameter per temporal attribute.
    if (artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet().size() == artefacts.getTemporalityArtefacte().getTemporalityConfiguration().keySet().size())
    {
      t = OOPluginHelper.getInstance().parseType(null, artefacts.getTemporalityArtefacte().getTemporalityInterface().getName());
      // reuse the temporality values from the temporality range
      temporalityRange = "temporalityRange";
      method.addParameter(new ParameterImpl(temporalityRange, t, null));
      importList.addImport(artefacts.getTemporalityArtefacte().getTemporalityInterface().getFullqualifiedName());

      if (implClass)
      {
        comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName() + METHOD_SEPARATOR + "countTemporalEntries" + "(" + fullQualifiedInputType + "," + artefacts.getTemporalityArtefacte().getTemporalityInterface().getName()+")");
        inputParams.add(temporalityRange);

        // copy all temporality range attributes
        for (IMethod m1 : artefacts.getTemporalityArtefacte().getTemporalityInterface().getMethods())
        {
          _methodName = m1.getName();
          if (_methodName.startsWith("get"))
          {
            setMethod = "set" + _methodName.substring(3);
            helperInstanceBuffer.append(METHOD_INDENT + "n." + setMethod + "(" + temporalityRange + "." + _methodName + "());\n");
          }
        }
      }
      else
      {
        comment.addComment("<p>Counts all temporal entries by the given primary key.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
        comment.addComment("@param","o the non temporal key object.");
        comment.addComment("@param",temporalityRange+" the temporality range.");
        // The interface text says the method returns a row, though it returns a count.
        comment.addComment("@return","the selected row as "+dtoType.getType()+" instance.");
      }
    }
    else
    {
      StringBuilder commentText = new StringBuilder();
      if (implClass)
      {
        commentText.append("@see "+artefacts.getDAORawInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "(" + inputType);
      }
      else
      {
        comment.addComment("<p>Counts all temporal entries by the given primary key.</p>\n\n<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
        comment.addComment("@param","o the non temporal key object.");
      }
      for (String type : artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet())
      {
        i = artefacts.getTemporalityArtefacte().getTemporalTypeKeyInterface(type);
        t = OOPluginHelper.getInstance().parseType(null, i.getName());
        inputParam = type;
        inputParams.add(inputParam);
        importList.addImport(i.getFullqualifiedName());
        method.addParameter(new ParameterImpl(inputParam, t, null));
        if (implClass)
        {
          commentText.append("," + i.getFullqualifiedName());
        }
        else
        {
          comment.addComment("@param",inputParam+" the "+type+" date range.");
        }
        // copy all attributes from the temporality key
        for (IMethod m1 : i.getMethods())
        {
          _methodName = m1.getName();
          if (_methodName.startsWith("get"))
          {
            setMethod = "set" + _methodName.substring(3);
            helperInstanceBuffer.append(METHOD_INDENT + "n." + setMethod + "(" + inputParam + "." + _methodName + "());\n");
          }
        }
      }
      if (implClass)
      {
        comment.addComment(commentText.toString()+")");
      }
      else
      {
        // add return documentation for action method
        comment.addComment("@return","the selected row as "+dtoType.getType()+" instance.");
      }
    }
    // create input check
    StringBuilder inputParamCheck = new StringBuilder();
    for (String type : inputParams)
    {
      inputParamCheck.append(createInputCheck(type, "" + dateType, ex.getName()));
    }
    if (implClass)
    {
      // readOnlyModeCall is built but not put into the generated body below.
      String readOnlyModeCall = createReadOnlyModeCall("resultObject", "                ",supportReadOnlyMode);
      if (readOnlyModeCall != null && readOnlyModeCall.length() > 0)
      {
        readOnlyModeCall = "if (result!=null)\n" + METHOD_INDENT +
                           "{\n" + METHOD_INDENT +
                           "    for ("+dtoType.toString()+" resultObject : result)\n" + METHOD_INDENT +
                           "    {\n" + METHOD_INDENT +
                           "        " + readOnlyModeCall + "\n" + METHOD_INDENT +
                           "    }\n" + METHOD_INDENT +
                           "}\n\n" + METHOD_INDENT;
      }
      // add temporality
      helperInstanceBuffer.append("\n        // select\n        ");

      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String generatorId = createGeneratorId(method);
      method.addStatement(new StatementImpl(createInputCheck(DATA_INSTANCE, "" + dtoType, ex.getName()) +
                                            createTryCatch(method, methodIdentifier, "Select " + inputType + " record...", null,
                                                           artefacts, inputParamCheck.toString() + helperInstanceBuffer.toString() + "Long result = (Long)" + sqlMapClientAccessMethod + ".queryForObject(\"" + artefacts.getEntityUniqueName() + "." + generatorId + "\",\n" + METHOD_INDENT +
                                                           "                                                                   n);\n\n" + METHOD_INDENT + "if (result!=null)\n" + METHOD_INDENT +
                                                           "{\n" + METHOD_INDENT + "    return result;\n" + METHOD_INDENT + "}\n\n" + METHOD_INDENT + "return 0L;",
                                                           importList,config),
                                            null));

      // add iBatis configuration
      org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
      XMLUtils.createXMLComment(sqlMap, "Select the temporal entries by primary key attributes of object type " + artefacts.getDTOClass().getFullqualifiedName() + " (=select record).", null);
      org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, "select");
      stmnt.setAttribute("id", generatorId);
      stmnt.setAttribute("parameterClass", artefacts.getDTOClass().getFullqualifiedName());
      // The statement returns a Long count over the same where part as searchTemporalEntries.
      stmnt.setAttribute("resultClass", Long.class.getName());
      StringBuilder buffer = new StringBuilder();
      List<String> l = new ArrayList<String>();
      l.add("COUNT(*) AS value");
      buffer.append(convertList("select ", " from " + artefacts.getEntityUniqueName(), l, ", "));
      buffer.append(convertList("where ", "", getIBatisPrimaryKeyAttributeTypeList(artefacts, sqlQueryConditionCodeGenerator, modelTransformationResult, false, true, false), " AND "));
      buffer.append("\n    ");
      stmnt.setTextContent(buffer.toString());
    }
    else
    {
      method.setModifiers(null);
    }

    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Create the additional methods.
   *
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param createConfig
   *          defines if the configuration will be generated or not (merge mode).
   * @param supportCache
   *          <code>true</code> if the cache is supported, <code>false</code> otherwise.
   * @return a list of key value holders of the additional methods and import lists.
   */
  public List<KeyValueHolder<IMethod, IImportList>> createAdditionalMethods(DAOArtefactHolder artefacts,
                                                                            ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                                            Configuration config, ModelTransformationResult modelTransformationResult,
                                                                            boolean implClass, boolean supportReadOnlyMode, boolean createConfig, boolean supportCache)
  {
    List<KeyValueHolder<IMethod, IImportList>> additionalMethods = new ArrayList<KeyValueHolder<IMethod, IImportList>>();

    List<AdditionalDAOMethod> methods = artefacts.getAdditionalDAOMethods();

    // A null or empty list gives an empty result without looking at the SQL file model.
    if (methods != null && methods.size() != 0)
    {
      SQLFileModelRepository sqlFileModel = artefacts.getSQLFileInputModel();

      // Without SQL input files no additional methods are made, even if some are listed.
      if (sqlFileModel == null || sqlFileModel.getFileNames() == null || sqlFileModel.getFileNames().size() == 0)
      {
        return additionalMethods;
      }

      // create all additional SQL methods
      for (AdditionalDAOMethod m : methods)
      {
        KeyValueHolder<IMethod, IImportList> newMethod = createAdditionalMethod(artefacts, sqlQueryConditionCodeGenerator, m, config, modelTransformationResult, implClass,
                                                                                supportReadOnlyMode, createConfig);
        // Methods that cannot be built return null and are left out.
        if (newMethod != null)
        {
          additionalMethods.add(newMethod);
        }
      }
    }

    return additionalMethods;
  }

  /**
   * Creates an additional method.
   *
   * @param artefacts
   *          the DAO model artefacts used for template generation.
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param additionalDtoMethod
   *          the additional DTO method to use
   * @param config
   *          the configuration to use
   * @param modelTransformationResult
   *          the result instance
   * @param implClass
   *          if <code>true</code>, a implementation method will be generated, otherwise an
   *          interface method.
   * @param supportReadOnlyMode
   *          <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @param createConfig
   *          defines if the configuration will be generated or not (merge mode).
   * @return a key value holder of additional method and import list.
   */
  public KeyValueHolder<IMethod, IImportList> createAdditionalMethod(DAOArtefactHolder artefacts,
                                                                     ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                                     AdditionalDAOMethod additionalDtoMethod,
                                                                     Configuration config, ModelTransformationResult modelTransformationResult,
                                                                     boolean implClass, boolean supportReadOnlyMode, boolean createConfig)
  {
    IImportList importList = new ImportListImpl(modelTransformationResult,null);

    // An entry without an output type is skipped with a debug log rather than an error.
    if (additionalDtoMethod == null)
    {
      return null;
    }
    if (additionalDtoMethod.getOutputType() == null)
    {
      log.debug(modelTransformationResult, "Invalid additional method " + additionalDtoMethod.getMethodName() + " (empty output type)! SQL: " + additionalDtoMethod.getStatement());
      return null;
    }
    String entityName = artefacts.getEntityUniqueName();

    log.debug(modelTransformationResult, "Create additional method: " + additionalDtoMethod.getMethodName() + " for entity " + entityName);

    boolean isPrimitiveType = false;
    boolean isUpdate = false;
    boolean isListReturnType = true;
    boolean useReadOnlyMode = supportReadOnlyMode;
    String typeCast = "";
    String endCall = "";

    // check if empty MODEL object is returned => replace by primitive return type
    if (isListReturnType && additionalDtoMethod.getOutputAttributeMapping() != null)
    {
      Set<UniqueAttribute> dbAttrs = additionalDtoMethod.getOutputAttributeMapping().getAttributes();

      // An output mapping with no attributes and a primitive or wrapper type means one value, not
      // a list: no read-only call and a cast to the output class.
      if (dbAttrs != null && dbAttrs.size() == 0)
      {
        IDeclarationType dataType = additionalDtoMethod.getOutputType();

        if (dataType.isPrimitiveType() || dataType.isPrimitiveObjectType())
        {
          // primitive return type: single object without read-only mode
          useReadOnlyMode = false;
          isListReturnType = false;
          typeCast = "(" + additionalDtoMethod.getOutputClass().getFullqualifiedName() + ")";
        }
      }
    }
    IDeclarationType outputType;

    // A method without an output class is treated as a write statement; one with an output class
    // is a query.
    if (additionalDtoMethod.getOutputClass() != null)
    {
      if (isListReturnType)
      {
        outputType = OOPluginHelper.getInstance().parseType(modelTransformationResult, "List<" + additionalDtoMethod.getOutputType().toString() + ">");
      }
      else
      {
        outputType = OOPluginHelper.getInstance().parseType(modelTransformationResult, additionalDtoMethod.getOutputType().toString());
      }
    }
    else
    {
      outputType = additionalDtoMethod.getOutputType();

      // check if the return type was a temporal artefact object or a primitive return type (for example Long)
      // primitive return types have to be converted to new instances
      isUpdate = true;
      // Insert is not marked primitive, so the generated insert call returns nothing and its
      // result is not used.
      if (additionalDtoMethod.getStatement() instanceof SQLInsertStatement)
      {
        isPrimitiveType = false;
      }
      else if (additionalDtoMethod.getStatement() instanceof SQLDeleteStatement)
      {
        // Delete and update wrap the int row count in the output type; a Long output gives "new
        // Long(rows)".
        typeCast = "new " + additionalDtoMethod.getOutputType().toString() + "(";
        endCall = ")";
        isPrimitiveType = true;
      }
      else if (additionalDtoMethod.getStatement() instanceof SQLUpdateStatement)
      {
        typeCast = "new " + additionalDtoMethod.getOutputType().toString() + "(";
        endCall = ")";
        isPrimitiveType = true;
      }
      else
      {
        // Other statements, merge among them, are marked primitive but get no wrapping
        // constructor.
        isPrimitiveType = true;
      }
    }
    if (!isUpdate)
    {
      // Queries import the output class; write statements import the output type only when it is
      // not primitive.
      importList.addImport(additionalDtoMethod.getOutputClass().getFullqualifiedName());
    }
    else
    {
      if (additionalDtoMethod.getOutputType() != null)
      {
        if (!isPrimitiveType)
        {
          importList.addImport(additionalDtoMethod.getOutputType().toString());
        }
      }
    }
    IMethod method = new MethodImpl(additionalDtoMethod.getMethodName(), null, outputType, PUBLIC, null, null);

    if (additionalDtoMethod.getInputType() != null)
    {
      // create a input object
      method.addParameter(new ParameterImpl(INPUT_PARAMETER, additionalDtoMethod.getInputType(), null));
      if (additionalDtoMethod.getInputClass() != null)
      {
        importList.addImport(additionalDtoMethod.getInputClass().getFullqualifiedName());
      }
    }
    IException ex = new ExceptionImpl(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
    importList.addImport(artefacts.getDataAccessException().getType());
    method.addException(ex);

    String doc = "Search";
    // The documentation verb comes from the statement's method type, with only the first letter
    // upper case; "SELECT" gives "Select".
    if (additionalDtoMethod.getStatement().getMethodType() != null)
    {
      doc = StringHelper.changeFirstLetterToUpperCase(additionalDtoMethod.getStatement().getMethodType().toString().toLowerCase());
    }

    IComment comment = new CommentImpl();

    if (implClass)
    {
      if (isListReturnType)
      {
        importList.addImport(List.class.getName());
      }

      String methodIdentifier = artefacts.getDAORawClass().getFullqualifiedName() + METHOD_SEPARATOR + additionalDtoMethod.getMethodName();
      String generatorId = createGeneratorId(method);
      String t = outputType.toString();
      String inputCheck = "";
      String sqlMapClientAccessMethod = config.getProperty("sqlMapClientMethod", SQL_MAP_CLIENT_ACCESS_METHOD);
      String ibatisXMLOperation = "select";

      if (isUpdate)
      {
        if (additionalDtoMethod.getStatement() instanceof SQLInsertStatement)
        {
          ibatisXMLOperation = "insert";
        }
        else if (additionalDtoMethod.getStatement() instanceof SQLUpdateStatement)
        {
          ibatisXMLOperation = "update";
        }
        else if (additionalDtoMethod.getStatement() instanceof SQLDeleteStatement)
        {
          ibatisXMLOperation = "delete";
        }
        else if (additionalDtoMethod.getStatement() instanceof SQLMergeStatement)
        {
          ibatisXMLOperation = "merge";
        }
      }

      // Write statements call the iBatis method of the same name as the XML element; queries call
      // queryForList or queryForObject.
      String ibatisObjectOperation = ibatisXMLOperation;

      if (!isUpdate)
      {
        ibatisObjectOperation = "queryForList";
        if (!isListReturnType)
        {
          ibatisObjectOperation = "queryForObject";
        }
      }

      String inputParameter = "";

      if (additionalDtoMethod.getInputType() != null)
      {
        // create input check
        inputCheck = createInputCheck(INPUT_PARAMETER, "" + additionalDtoMethod.getInputType(), ex.getName());
        // The padding lines "input" up under the opening paren: 26 plus the operation name, 2, the
        // cast and the type name; for queryForList, no cast and "List<X>" of 7, that is 26 + 12 +
        // 2 + 0 + 7 = 47 spaces.
        inputParameter = ",\n        " + StringHelper.prepareString(26 + ibatisObjectOperation.length() + 2 + typeCast.length() + t.length(), " ") + INPUT_PARAMETER;
      }

      if (isUpdate)
      {
        // do update
        if (!isPrimitiveType)
        {
          // Non-primitive write methods return no value in the generated code.
          method.addStatement(new StatementImpl(inputCheck +
                                                createTryCatch(method, methodIdentifier, ibatisXMLOperation + " " + additionalDtoMethod.getInputType() + " record...",
                                                               null, artefacts, sqlMapClientAccessMethod + "." + ibatisObjectOperation + "(\"" + entityName + "." + generatorId + "\"" + inputParameter + ");",
                                                               importList, config),
                                                null));
        }
        else
        {
          method.addStatement(new StatementImpl(inputCheck +
                                                createTryCatch(method, methodIdentifier, ibatisXMLOperation + " " + additionalDtoMethod.getInputType() + " record...",
                                                               null, artefacts, t + " result = " + typeCast + sqlMapClientAccessMethod + "." + ibatisObjectOperation + "(\"" + entityName + "." + generatorId + "\"" + inputParameter + ")" + endCall +
                                                               ";\n" + METHOD_INDENT + "return result;", importList, config),
                                                null));
        }
      }
      else
      {
        // Only the list form needs the unchecked suppression; a single value uses a cast.
        String suppressWarnings = "@SuppressWarnings(\"unchecked\")\n        ";
        if (!isListReturnType)
        {
          suppressWarnings = "";
        }
        method.addStatement(new StatementImpl(inputCheck +
                                              createTryCatch(method, methodIdentifier, ibatisXMLOperation + " " + additionalDtoMethod.getInputType() + " record...",
                                                             null, artefacts, suppressWarnings + t + " result = " + typeCast + sqlMapClientAccessMethod + "." + ibatisObjectOperation + "(\"" + entityName + "." + generatorId + "\"" + inputParameter + ")" + endCall +
                                                             ";\n" +
                                                             createReadOnlyModeListCall(additionalDtoMethod.getOutputType().toString(), "result", useReadOnlyMode) + METHOD_INDENT + "return result;",
                                                             importList, config),
                                              null));
      }
      // Query methods get both @Override and @SuppressWarnings; write methods only get
      // @SuppressWarnings.
      IMetaDataReferences annotations = new MetaDataReferencesImpl();
      if (!isUpdate)
      {
        annotations.addMetaDataReferences(JavaAnnotations.OVERRIDE_ANNOATION);
        annotations.addMetaDataReferences(JavaAnnotations.SUPPRESS_WARNINGS_ANNOATION);

        method.setMetaDataReferences(annotations);
      }
      else
      {
        annotations.addMetaDataReferences(JavaAnnotations.SUPPRESS_WARNINGS_ANNOATION);

        method.setMetaDataReferences(annotations);
      }
      
      String inputComment = "";
      if (additionalDtoMethod.getInputType()!=null)
      {
        inputComment = inputComment+additionalDtoMethod.getInputType();
      }
      comment.addComment("@see "+artefacts.getDAORawInterface().getFullqualifiedName()+METHOD_SEPARATOR+additionalDtoMethod.getMethodName()+"("+inputComment+")");

      // With createConfig false only Java code is made and no SQL map statement is added.
      if (createConfig)
      {
        // add iBatis configuration
        org.w3c.dom.Element sqlMap = XMLUtils.getElement(artefacts.getXMLConfig(), SQL_MAP);
        XMLUtils.createXMLComment(sqlMap, doc + " record which corresponds to the object type " + artefacts.getDTOClass().getFullqualifiedName() + ".", null);
        org.w3c.dom.Element stmnt = XMLUtils.appendChild(sqlMap, ibatisXMLOperation);
        stmnt.setAttribute("id", generatorId);

        if (additionalDtoMethod.getInputClass() != null)
        {
          stmnt.setAttribute("parameterClass", additionalDtoMethod.getInputClass().getFullqualifiedName());
        }
        // Only queries get a result map, taken from the output class.
        if (!isUpdate)
        {
          String id = artefacts.getResultMapId(additionalDtoMethod.getOutputClass());

          stmnt.setAttribute("resultMap", id);
        }
        // The SQL text of the statement is written by the formatter from the parsed statement.
        formatter.createIBatisConfiguration(stmnt, additionalDtoMethod, modelTransformationResult);
      }
    }
    else
    {
      method.setModifiers(null);
      // import list
      if (!isUpdate)
      {
        if (isListReturnType)
        {
          importList.addImport(List.class.getName());
        }
      }
      StringBuilder commentBuffer = new StringBuilder();
      // A header comment on the SQL statement is used as the Javadoc text; otherwise the text is
      // built from the verb.
      IComment headerComment = additionalDtoMethod.getStatement().getHeaderComment();
      if (headerComment!=null)
      {
        commentBuffer.append("<p>"+headerComment.getComment()+"</p>\n");
      }
      if (commentBuffer==null || commentBuffer.length()==0)
      {
        commentBuffer.append("<p>" + doc + " record(s).</p>\n");
      }
      comment.addComment(""+commentBuffer+"\n<p>This method corresponds to the database entity <code>" + entityName + "</code>.</p>");
      if (additionalDtoMethod.getInputType() != null)
      {
        comment.addComment("@param","input the input parameters.");
      }
      if (isUpdate)
      {
        // Non-primitive write methods get no @return entry.
        if (isPrimitiveType)
        {
          comment.addComment("@return","the number of records.");
        }
      }
      else
      {
        // add return documentation for search method
        comment.addComment("@return","contains the search result.");        
      }
    }
    comment.addComment("@exception",artefacts.getDataAccessException().getName());
    method.setComment(comment);

    return new KeyValueHolder<IMethod, IImportList>(method, importList);
  }

  /**
   * Get the iBatis list as a string.
   *
   * @param artefacts
   *          the artefacts to convert
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param modelTransformationResult
   *          the result instance
   * @return the iBatis string list.
   */
  public List<String> getIBatisNonPrimaryKeyAttributeTypeList(DAOArtefactHolder artefacts,
                                                              ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                              ModelTransformationResult modelTransformationResult)
  {
    DBAttributeMapping attributeMapping = artefacts.getDTOAttributeMapping();
    List<String> attrList = new ArrayList<String>();

    // primary key attributes which are temporality attributes are updated as well
    DBAttributeMapping attributePkMapping = artefacts.getDTOKeyAttributeMapping();
    for (UniqueDBAttribute dbAttr : attributePkMapping.getDBAttributes())
    {
      // Temporal key columns go into the set list so an update can change them too.
      if (artefacts.getTemporalityArtefacte() != null && artefacts.isTemporalityArtefact() &&
          artefacts.getTemporalityArtefacte().containsTemporalityDBAttribute(dbAttr.getModelElement()))
      {
        log.debug(modelTransformationResult, "Add primary key element which is an ignored attribute " + dbAttr.getModelElement().getParentDotAttributeName() + ".");
        // The flags ask for a set assignment without exact compare or temporal search.
        attrList.add(sqlQueryConditionCodeGenerator.createQuery(artefacts, dbAttr, false, true, false, modelTransformationResult));
      }
    }

    // now all non key attributes also create update statements
    for (UniqueDBAttribute dbAttr : attributeMapping.getDBAttributes())
    {
      attrList.add(sqlQueryConditionCodeGenerator.createQuery(artefacts, dbAttr, false, true, false, modelTransformationResult));
    }

    return attrList;
  }

  /**
   * Get the iBatis primary key list as a string.
   *
   * @param artefacts
   *          the DTP artefacts
   * @param sqlQueryConditionCodeGenerator
   *          the query condition code generator
   * @param modelTransformationResult
   *          the result instance
   * @param exactCompare
   *          if <code>true</code>, all query compares are exact, otherwise the query uses
   *          permissive compare (depends on database vendor).
   * @param temporalitySearch
   *          if <code>true</code>, the search is on temporality element (for example "with
   *          intern" or "from intern") otherwise it's an intern only search.
   * @param ignoreTemporalityElements
   *          if <code>true</code> then any temporality attributes will be ignored.
   * @return the iBatis primary key string list.
   */
  public List<String> getIBatisPrimaryKeyAttributeTypeList(DAOArtefactHolder artefacts,
                                                           ISQLQueryConditionCodeGenerator sqlQueryConditionCodeGenerator,
                                                           ModelTransformationResult modelTransformationResult,
                                                           boolean exactCompare, boolean temporalitySearch, boolean ignoreTemporalityElements)
  {
    String compareOperator = " = ";
    DBAttributeMapping attributePkMapping = artefacts.getDTOKeyAttributeMapping();
    List<String> attrList = new ArrayList<String>();

    for (UniqueDBAttribute dbAttr : attributePkMapping.getDBAttributes())
    {
      // A temporal key column is only left out when ignoreTemporalityElements is true.
      if (artefacts.getTemporalityArtefacte() != null && artefacts.isTemporalityArtefact() &&
          artefacts.getTemporalityArtefacte().containsTemporalityDBAttribute(dbAttr.getModelElement()) && ignoreTemporalityElements)
      {
        // temporality attributes ignored
        log.debug(modelTransformationResult, "Ignore attribute " + dbAttr.getModelElement().getParentDotAttributeName() + ", because the query has to ignore it.");
      }
      else
      {
        if (sqlQueryConditionCodeGenerator != null)
        {
          attrList.add(sqlQueryConditionCodeGenerator.createQuery(artefacts, dbAttr, true, exactCompare, temporalitySearch, modelTransformationResult));
        }
        else
        {
          // Without a condition generator every key column is compared exactly with "=";
          // exactCompare and temporalitySearch are not used on this path.
          log.warn(modelTransformationResult, "No valid ISQLQueryConditionCodeGenerator found, use instead of exact compare of attribute " + dbAttr.getModelElement().getParentDotAttributeName());

          String name = dbAttr.getName();
          // A non-empty alias replaces the column name, as in the selective update.
          if (dbAttr.getModelElement().getAlias()!=null && dbAttr.getModelElement().getAlias().length()>0)
          {
            name = dbAttr.getModelElement().getAlias();
          }
          UniqueAttribute attr = attributePkMapping.getAttribute(dbAttr);
          attrList.add(name + compareOperator + IBatisConfigHelper.getInstance().createIBatisNameJDBCTypeConfig(dbAttr, attr));
        }
      }
    }
    return attrList;
  }

  /**
   * Get the iBatis list as a string.
   *
    * @param artefacts
    *          the DTP artefacts
    * @param excludeAttribute
    *          the database attribute exclude list (not used within the filter list).
    * @return the iBatis string list.
   */
  public List<String> getIBatisAllAttributeTypeList(DAOArtefactHolder artefacts, UniqueDBAttribute excludeAttribute)
  {
    DBAttributeMapping attributeMapping = artefacts.getDTOAttributeMapping();
    DBAttributeMapping attributePkMapping = artefacts.getDTOKeyAttributeMapping();
    List<String> attrList = new ArrayList<String>();

    // Key columns come first, then the others; the insert column list must keep the same order.
    if (attributePkMapping != null)
    {
      for (UniqueDBAttribute dbAttr : attributePkMapping.getDBAttributes())
      {
        UniqueAttribute attr = attributePkMapping.getAttribute(dbAttr);
        // The excluded column is left out of both loops, so a null exclusion keeps every column.
        if (excludeAttribute!=null && excludeAttribute.equals(dbAttr))
        {
          // ignore this attribute which has to be excluded
          continue;
        }

        attrList.add(IBatisConfigHelper.getInstance().createIBatisNameJDBCTypeConfig(dbAttr, attr));
      }
    }
    if (attributeMapping != null)
    {
      for (UniqueDBAttribute dbAttr : attributeMapping.getDBAttributes())
      {
        UniqueAttribute attr = attributeMapping.getAttribute(dbAttr);
        if (excludeAttribute!=null && excludeAttribute.equals(dbAttr))
        {
          // ignore this attribute which has to be excluded
          continue;
        }
        attrList.add(IBatisConfigHelper.getInstance().createIBatisNameJDBCTypeConfig(dbAttr, attr));
      }
    }
    return attrList;
  }

  /**
   * Select the relevant primary key attribute for retrieve the insert ID after insert.
   *
   * @param selectCreatedKeyAfterInsertCodeGenerator the insert ID return generator
   * @param primaryKeyAttributeMapping the primary key attribute mapping.
   * @return the selected database attribute or <code>null</code> if nothing was found.
   */
  public UniqueDBAttribute selectRelevantPrimaryKeyAttribute(ISelectCreatedKeyAfterInsertCodeGenerator selectCreatedKeyAfterInsertCodeGenerator,
                                                             DBAttributeMapping primaryKeyAttributeMapping)
  {
    // Without a generator or a key mapping no column is chosen, so insert writes every column.
    if (selectCreatedKeyAfterInsertCodeGenerator != null && primaryKeyAttributeMapping != null)
    {
      return selectCreatedKeyAfterInsertCodeGenerator.selectRelevantPrimaryKeyAttribute(primaryKeyAttributeMapping.getDBAttributes());
    }
    
    return null;
  }

  /**
   * Add the select after insert statement.
   * 
   * @param selectCreatedKeyAfterInsertCodeGenerator the insert ID return generator
   * @param primaryKeyAttributeMapping the primary key attribute mapping.
   * @param node the iBatis xml node to add the select to.
   */
  public void addSelectCreatedKeyAfterInsert(ISelectCreatedKeyAfterInsertCodeGenerator selectCreatedKeyAfterInsertCodeGenerator,
                                             DBAttributeMapping primaryKeyAttributeMapping,
                                             org.w3c.dom.Element node)
  {
    // Uses the same generator choice as selectRelevantPrimaryKeyAttribute, so the read back column
    // is the one left out of the insert.
    if (selectCreatedKeyAfterInsertCodeGenerator != null && primaryKeyAttributeMapping != null)
    {
      UniqueDBAttribute dbAttr = selectCreatedKeyAfterInsertCodeGenerator.selectRelevantPrimaryKeyAttribute(primaryKeyAttributeMapping.getDBAttributes());
      
      selectCreatedKeyAfterInsertCodeGenerator.addSelectCreatedKeyAfterInsert(primaryKeyAttributeMapping.getAttribute(dbAttr),
                                                                              dbAttr,
                                                                              node);
    }
  }

  /**
   * Create the generator id.
   * 
   * @param method the method.
   * @return the generator id.
   */
  public String createGeneratorId(IMethod method)
  {
    // The id is "torvatraGenerated_" plus the method name, such as "torvatraGenerated_select"; two
    // methods with the same name on one entity would give the same id.
    return TORVATRA_GENERATED_TAG + "_" + method.getName();
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  /**
   * Create the code to check that the input instance is not <code>null</code>.
   *
   * @param t the attribute to check.
   * @param dataType the data type.
   * @param exception the exception type to throw.
   * @return The check code.
   */
  public String createInputCheck(String t, String dataType, String exception)
  {
    // The generated check throws the DAO exception with a message naming the type.
    return "// validate input instance\n" + METHOD_INDENT + "if (" + t + "==null)\n" + METHOD_INDENT + "{\n" +
           METHOD_INDENT + "    throw new " + exception + "(\"Invalid object '" + dataType + "'!\");\n" +
           METHOD_INDENT + "}\n" + METHOD_INDENT + "\n" + METHOD_INDENT;
  }

  /**
   * Create the create readonly mode call.
   * 
   * @param t the attrubute name of the instance to use.
   * @param indent the indent to use.
   * @param supportReadOnlyMode <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @return the create readonly mode call.
   */
  public String createReadOnlyModeCall(String t, String indent, boolean supportReadOnlyMode)
  {
    if (supportReadOnlyMode)
    {
      // The call is written as "<name>.readOnly();"; the indent only applies after the comment
      // line.
      return "// set to read only\n" + indent + t + "." + "readOnly" + "();";
    }
    return "";
  }

  /**
   * Create the try catch exception block.
   * 
   * @param method the method to exception implementation.
   * @param methodIdentifier the method identifier.
   * @param logLine the log line.
   * @param externalQueryFilename the external query filename. 
   * @param artefacts the DAO artefacts.
   * @param code the code to execute in the try block.
   * @param importList the import list.
   * @param config the configuration to use.
   * @return the new code block.
   */
  public String createTryCatch(IMethod method, String methodIdentifier, String logLine, String externalQueryFilename,
                                DAOArtefactHolder artefacts, String code, IImportList importList, Configuration config)
  {
    // Runtime exceptions other than the DAO exception are wrapped in the DAO exception; the DAO
    // exception itself is logged and thrown again unchanged.
    Class exceptionClass = RuntimeException.class;

    importList.addImport(artefacts.getDataAccessException().getName());
    importList.addImport(ProfileStack.class.getName());
    importList.addImport(ProfileFlowIdentifierFactory.class.getName());
    importList.addImport(IProfileFlowIdentifier.class.getName());
    
    String flowIdentifierAttrName = "flowIdentifier";
    // Start and end use the same flow identifier, and the end call sits in finally, so each
    // profile start is closed even when the query throws.
    String profileStartCall = ProfileStack.class.getSimpleName() + ".getInstance().start("+flowIdentifierAttrName+", getProfileMarker(methodIdentifier));\n";
    String profileEndCall = ProfileStack.class.getSimpleName() + ".getInstance().end("+flowIdentifierAttrName+", getProfileMarker(methodIdentifier));";
    
    return "String methodIdentifier = \"" + methodIdentifier + "\";\n" + METHOD_INDENT +
           IProfileFlowIdentifier.class.getSimpleName()+" "+flowIdentifierAttrName+" = "+ProfileFlowIdentifierFactory.class.getSimpleName()+".getInstance().createProfileFlowIdentifier();\n" + METHOD_INDENT + "\n" +
           METHOD_INDENT + "try\n" + METHOD_INDENT + "{\n" +
           METHOD_INDENT + "    log.debug(\"" + logLine + "\" );\n" + 
           METHOD_INDENT + "    log.increaseHierarchyLevel();\n" +
           METHOD_INDENT + "    " + profileStartCall + "\n" +
           METHOD_INDENT + "    " + StringHelper.replace(code, "\n", "\n    ") + "\n" + METHOD_INDENT + "}\n" +
           METHOD_INDENT + "catch (" + FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName()) +
           " dex)\n" + METHOD_INDENT + "{\n" +
           METHOD_INDENT + "    String errorMessage = \"Error occured by accessing database: \" + dex.getMessage();\n" + METHOD_INDENT +
           "    log.debug(errorMessage, dex);\n" + METHOD_INDENT + "    throw dex;\n" +
           METHOD_INDENT + "}\n" + METHOD_INDENT + "catch (" + exceptionClass.getSimpleName() + " ex)\n" + METHOD_INDENT + "{\n" + METHOD_INDENT +
           "    String errorMessage = \"Error occured by accessing database: \" + ex.getMessage();\n" + METHOD_INDENT +
           "    log.debug(errorMessage, ex);\n" + METHOD_INDENT + "    throw new " + FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName()) + "(errorMessage, ex);\n" + METHOD_INDENT +
           "}\n" + METHOD_INDENT + "finally\n" + METHOD_INDENT + "{\n" +
           METHOD_INDENT + "    " + profileEndCall + "\n" +
           METHOD_INDENT + "    log.decreaseHierarchyLevel();\n" +           
           METHOD_INDENT +
           "}";
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  /**
   * Create the new input object for iBatis selects.
   * 
   * @param inputType the input type.
   * @param inputImplClass the input implementation class.
   * @param instanceName the instance name.
   * @return the new code.
   */
  public String createNonTemporalInputObject(IType inputType, IType inputImplClass, String instanceName)
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("// helper instance class\n");
    // The helper is declared with the input type and built from the implementation class.
    buffer.append(METHOD_INDENT + inputType.getName() + " " + instanceName + " = new " + inputImplClass.getName() + "();\n");
    // copy all key attributes
    for (IMethod m : inputType.getMethods())
    {
      String methodName = m.getName();
      if (methodName.startsWith("set"))
      {
        String getMethod = "get" + methodName.substring(3);
        // Only setters that have a matching getter on the implementation class are copied, and the
        // values come from "o".
        if (inputImplClass.containsMethod(getMethod))
        {
          buffer.append(METHOD_INDENT + instanceName + "." + methodName + "(" + DATA_INSTANCE + "." + getMethod + "());\n");
        }
      }
    }
    buffer.append(METHOD_INDENT);
    return buffer.toString();
  }

  /**
   * Create the readonly list call for a iBatis call.
   * 
   * @param type the list iterator type.
   * @param inst the list instance name.
   * @param supportReadOnlyMode <code>true</code> if read-only mode supported, <code>false</code> otherwise.
   * @return the generated code.
   */
  public String createReadOnlyModeListCall(String type, String inst, boolean supportReadOnlyMode)
  {
    if (supportReadOnlyMode)
    {
      // The loop variable is named "t", so the type name given must not clash with it.
      return "        if (" + inst + "!=null)\n" +
             METHOD_INDENT + "{\n" +
             METHOD_INDENT + "    for (" + type + " t : " + inst + ")\n" +
             METHOD_INDENT + "    {\n" + METHOD_INDENT + "        t." + "readOnly" +
             "();\n" + METHOD_INDENT + "    }\n" +
             METHOD_INDENT + "}\n" + METHOD_INDENT + "\n";
    }
    return "";
  }

  /**
   * Convert the list to an output string.
   * 
   * @param header the output header (at the beginning of the first line).
   * @param footer the output footer (at the end of the last line).
   * @param list the list to convert.
   * @param separator the element separator (for example ", ").
   * @return the output string.
   */
  public String convertList(String header, String footer, List<String> list, String separator)
  {
    // Each list is written on a new indented line and wrapped by the step indention helper, here
    // with a width of 40.
    return "\n" + METHOD_INDENT + FileGeneratorUtil.createStepIndention(header, footer, separator, list, 40, "\n", 2, " ", 4, false, true, false, false);
  }
}
