package torvatra.model.ibatis.impl;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import torvatra.database.product.JDBCTypeMapping;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.ibatis.ISQLQueryConditionCodeGenerator;
import torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator;
import torvatra.model.impl.StringFileModelRepository;
import torvatra.model.oo.IClass;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.dao.AdditionalDAOMethod;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.oo.dao.DBAttributeMapping;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.Configuration;
import torvatra.util.ClassInstance;
import torvatra.util.formatter.XMLFileFormatter;
import torvatra.xml.XMLConfig;
import torvatra.xml.XMLDocumentType;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Creates the iBatis configuration: the sqlMap document of each DAO (with its result maps), the
 * sqlMap files and the base sqlMapConfig file, and the inline parameters of the generated
 * statements. It also creates the code generators the plug-in configuration names.
 * 
 * <br/><b>Note: The IBatisConfigHelper is a singleton, so only ONE instance per JVM exists!</b>
 */
public final class IBatisConfigHelper
{
    /** The plug-in property naming the class of the select created key after insert generator (none by default). */
    public static final String SELECT_CREATED_KEY_AFTER_INSERT_CODE_GENERATOR = "selectCreatedKeyAfterInsertCodeGenerator";

    /** The plug-in property giving the schema the select created key generator reads the key from. */
    public static final String ACCESS_SCHEMA = "accessSchema";

    /** The plug-in property naming the class of the query condition generator. */
    public static final String SQL_QUERY_CONDITION_CODE_GENERATOR = "sqlQueryConditionCodeGenerator";

    /** The plug-in property giving the file name of the base sqlMapConfig. */
    public static final String SQL_MAP_CONFIG = "sqlMapConfig";

    /** The document type of a sqlMap file. */
    public static final DocumentType SQL_MAP_DOCTYPE = new XMLDocumentType("sqlMap", "-//ibatis.apache.org//DTD SQL Map 2.0//EN",
        "http://ibatis.apache.org/dtd/sql-map-2.dtd", null);

    /** The document type of a sqlMapConfig file. */
    public static final DocumentType SQL_MAP_CONFIG_DOCTYPE = new XMLDocumentType("sqlMapConfig",
        "-//ibatis.apache.org//DTD SQL Map Config 2.0//EN", "http://ibatis.apache.org/dtd/sql-map-config-2.dtd", null);

    /** The ending of the result map ids. */
    private static final String RESULT_MAP_ID_TRAILER = "Result";

    /** The logger. */
    private static final Logger log = Logger.getLogger(IBatisConfigHelper.class);

    /** The helper instance. */
    private static Reference<IBatisConfigHelper> ref;

    /**
     * Hidden constructor.
     */
    private IBatisConfigHelper()
    {
        super();
    }

    /**
     * Get the instance of the ibatis config helper.
     * 
     * @return the instance
     */
    public static synchronized IBatisConfigHelper getInstance()
    {
        // Only a weak reference is kept, so an instance no caller still holds may be collected and
        // a later call creates a new one. The method is synchronized so that concurrent calls
        // cannot create two instances at once.
        IBatisConfigHelper instance = null;
        if (ref != null)
        {
            instance = ref.get();
        }
        if (instance == null)
        {
            instance = new IBatisConfigHelper();
            ref = new WeakReference<IBatisConfigHelper>(instance);
        }
        return instance;
    }

    /**
     * Creates the select created key after insert generator named by the property
     * {@value #SELECT_CREATED_KEY_AFTER_INSERT_CODE_GENERATOR}; the property {@value #ACCESS_SCHEMA}
     * sets its access schema.
     * 
     * @param logInfo the log information
     * @param pluginConfiguration the plug-in configuration
     * @return the generator, or null if none is configured or it can not be created
     */
    public ISelectCreatedKeyAfterInsertCodeGenerator getSelectCreatedKeyAfterInsertCodeGenerator(LogInformation logInfo,
        PluginConfiguration pluginConfiguration)
    {
        // The empty default means no generator is configured. The value is trimmed, so a property
        // holding only blanks counts as unset.
        String className = pluginConfiguration.getProperty(SELECT_CREATED_KEY_AFTER_INSERT_CODE_GENERATOR, "").trim();
        if (className.length() == 0)
        {
            return null;
        }
        // This is null if the class can not be created or has the wrong type; instanceof is then
        // false and the access schema is skipped.
        ISelectCreatedKeyAfterInsertCodeGenerator generator = createInstance(logInfo, className, ISelectCreatedKeyAfterInsertCodeGenerator.class);
        String accessSchema = pluginConfiguration.getProperty(ACCESS_SCHEMA, "").trim();
        // Only the base generator type takes an access schema. Other implementations never see the
        // property, and a blank schema leaves the generator's own setting unchanged.
        if ((generator instanceof BaseSelectCreatedKeyAfterInsertCodeGenerator) && (accessSchema.length() > 0))
        {
            ((BaseSelectCreatedKeyAfterInsertCodeGenerator)generator).setAccessSchema(accessSchema);
        }
        return generator;
    }

    /**
     * Creates the query condition generator named by the property
     * {@value #SQL_QUERY_CONDITION_CODE_GENERATOR}; the default is the
     * {@link DefaultSQLQueryConditionCodeGenerator}.
     * 
     * @param logInfo the log information
     * @param pluginConfiguration the plug-in configuration
     * @return the generator, or null if it can not be created
     */
    public ISQLQueryConditionCodeGenerator getSQLQueryConditionCodeGenerator(LogInformation logInfo, PluginConfiguration pluginConfiguration)
    {
        // Without the property the default generator class is created.
        String className = pluginConfiguration.getProperty(SQL_QUERY_CONDITION_CODE_GENERATOR, DefaultSQLQueryConditionCodeGenerator.class.getName())
            .trim();
        return createInstance(logInfo, className, ISQLQueryConditionCodeGenerator.class);
    }

    /**
     * Creates the iBatis inline parameter of an attribute: <code>#property:JDBCTYPE#</code>, or
     * <code>#property#</code> if the attribute has no known JDBC type.
     * 
     * @param dbAttr the database attribute
     * @param attr the object attribute; if null the database attribute name is the property
     * @return the inline parameter
     */
    public String createIBatisNameJDBCTypeConfig(UniqueDBAttribute dbAttr, UniqueAttribute attr)
    {
        // The attribute name wins over the database name. For example, property "name" with type
        // VARCHAR gives "#name:VARCHAR#", and with no known type "#name#". dbAttr must not be
        // null, since its JDBC type is always read.
        String property = (attr != null) ? attr.getName() : dbAttr.getName();
        String jdbcType = getJDBCTypeName(dbAttr);
        if (jdbcType == null)
        {
            return "#" + property + "#";
        }
        return "#" + property + ":" + jdbcType + "#";
    }

    /**
     * Creates the sqlMap element of the DAO (namespace: the entity name) if it does not exist yet, and
     * the result maps of the DTO class and of the output classes of the additional DAO methods. A
     * class which has already a result map gets none again.
     * 
     * @param logInfo the log information
     * @param artefacts the DAO artefacts
     * @param config the configuration
     * @param modelTransformationResult the result
     */
    public void createIBatisResultMapConfig(LogInformation logInfo, DAOArtefactHolder artefacts, Configuration config,
        ModelTransformationResult modelTransformationResult)
    {
        Document document = artefacts.getXMLConfig();
        Element sqlMap = XMLUtils.getElement(document, IBatisDAORawMethodHelper.SQL_MAP);
        // An existing sqlMap is reused so repeated calls never add a second root. The namespace is
        // set only when the element is created.
        if (sqlMap == null)
        {
            sqlMap = XMLUtils.appendChild(document, IBatisDAORawMethodHelper.SQL_MAP);
            sqlMap.setAttribute("namespace", artefacts.getEntityUniqueName());
        }

        // the DTO holds the non key attributes, the key class it extends the key attributes
        createResultMap(logInfo, artefacts, sqlMap, artefacts.getDTOClass(), artefacts.getDTOKeyAttributeMapping(),
            artefacts.getDTOAttributeMapping());

        List<AdditionalDAOMethod> methods = artefacts.getAdditionalDAOMethods();
        if (methods != null)
        {
            for (AdditionalDAOMethod method : methods)
            {
                // Methods without an output class need no result map. Since createResultMap skips
                // classes that already have one, methods sharing an output class, or returning the
                // DTO class, share one map.
                if (method.getOutputClass() != null)
                {
                    createResultMap(logInfo, artefacts, sqlMap, method.getOutputClass(), null, method.getOutputAttributeMapping());
                }
            }
        }
    }

    /**
     * Writes the sqlMap document of the DAO as file into the configuration repository and adds the
     * file to the config files. The file name is the path of the raw DAO implementation package
     * (or the DAO implementation package) plus the entity name, e.g. <i>dao/impl/SHOP.CUSTOMER.xml</i>.
     * 
     * @param configRep the configuration repository
     * @param pluginConfiguration the plug-in configuration
     * @param iBatisConfigFiles the config files
     * @param modelTransformationResult the result
     * @param artefacts the DAO artefacts
     */
    public void createIBatisDAOConfigurationFile(StringFileModelRepository configRep, PluginConfiguration pluginConfiguration,
        IBatisDatabaseTransformationPlugin.IBatisConfigFiles iBatisConfigFiles, ModelTransformationResult modelTransformationResult,
        DAOArtefactHolder artefacts)
    {
        // Without a sqlMap element the entity has no statements, so no file is written or listed;
        // only a warning is added to the result.
        if (XMLUtils.getElement(artefacts.getXMLConfig(), IBatisDAORawMethodHelper.SQL_MAP) == null)
        {
            modelTransformationResult.addWarn("(DB-MODEL) No iBatis statements created for " + artefacts.getEntityUniqueName() + ".");
            return;
        }

        // The raw DAO class, when present, decides the path; otherwise the DAO class does.
        IClass daoClass = (artefacts.getDAORawClass() != null) ? artefacts.getDAORawClass() : artefacts.getDAOClass();
        String path = "";
        // A missing or empty package puts the file at the repository root, e.g.
        // "SHOP.CUSTOMER.xml".
        if ((daoClass != null) && (daoClass.getPackageName() != null) && (daoClass.getPackageName().length() > 0))
        {
            path = daoClass.getPackageName().replace('.', '/') + "/";
        }
        String fileName = path + artefacts.getEntityUniqueName() + ".xml";

        log.debug(modelTransformationResult, "Create iBatis sqlMap " + fileName + "...");
        // The repository key starts with "/", while the listed name stays relative because it
        // becomes the resource attribute in the sqlMapConfig.
        configRep.add("/" + fileName, artefacts.getXMLConfigAsString(SQL_MAP_DOCTYPE));
        iBatisConfigFiles.add(fileName);
        // The first written DAO file supplies the model information; later files keep it.
        if (iBatisConfigFiles.getModelInformation() == null)
        {
            iBatisConfigFiles.setModelInformation(artefacts.getInputModelInformation());
        }
    }

    /**
     * Writes the base sqlMapConfig file, which lists all sqlMap files, into the configuration
     * repository. Its name is the property {@value #SQL_MAP_CONFIG}, by default
     * <i>sqlMapConfig.xml</i>. Nothing is written if there is no sqlMap file.
     * 
     * @param configRep the configuration repository
     * @param pluginConfiguration the plug-in configuration
     * @param xmlConfig the XML configuration
     * @param iBatisConfigFiles the config files
     * @throws ParserConfigurationException if the document can not be created
     */
    public void createIBatisBaseConfigurationFile(StringFileModelRepository configRep, PluginConfiguration pluginConfiguration, XMLConfig xmlConfig,
        IBatisDatabaseTransformationPlugin.IBatisConfigFiles iBatisConfigFiles)
        throws ParserConfigurationException
    {
        // No sqlMap file means no sqlMapConfig file at all.
        if ((iBatisConfigFiles == null) || (iBatisConfigFiles.size() == 0))
        {
            return;
        }

        Document document = xmlConfig.getDocument();
        Element root = XMLUtils.appendChild(document, "sqlMapConfig");
        if (iBatisConfigFiles.getModelInformation() != null)
        {
            XMLUtils.createXMLComment(root, "The iBatis sqlMaps of the model " + iBatisConfigFiles.getModelInformation().getModelName() + ".", null);
        }
        Element settings = XMLUtils.appendChild(root, "settings");
        // Statement namespaces must be on, because each sqlMap has the entity name as namespace
        // and its statements are addressed through it.
        settings.setAttribute("useStatementNamespaces", "true");
        for (String file : iBatisConfigFiles.getFiles())
        {
            Element sqlMap = XMLUtils.appendChild(root, "sqlMap");
            sqlMap.setAttribute("resource", file);
        }

        XMLFileFormatter formatter = new XMLFileFormatter("UTF-8", false, false);
        formatter.createDocument(SQL_MAP_CONFIG_DOCTYPE, document);
        String fileName = pluginConfiguration.getProperty(SQL_MAP_CONFIG, "sqlMapConfig.xml");
        // "x.xml" and "/x.xml" are both stored under the key "/x.xml".
        configRep.add(fileName.startsWith("/") ? fileName : "/" + fileName, "" + formatter.getContent());
    }

    /**
     * Creates the result map of a class: the key attributes first, then the other attributes.
     * 
     * @param logInfo the log information
     * @param artefacts the DAO artefacts
     * @param sqlMap the sqlMap element
     * @param clazz the class
     * @param keyMapping the key attribute mapping, can be null
     * @param mapping the attribute mapping, can be null
     */
    private void createResultMap(LogInformation logInfo, DAOArtefactHolder artefacts, Element sqlMap, IClass clazz, DBAttributeMapping keyMapping,
        DBAttributeMapping mapping)
    {
        // A class gets at most one result map. The id registered at the end of this method is what
        // marks the class as done.
        if ((clazz == null) || (artefacts.getResultMapId(clazz) != null))
        {
            return;
        }

        // For example, the class "Customer" gets the id "CustomerResult".
        String id = clazz.getName() + RESULT_MAP_ID_TRAILER;
        log.debug(logInfo, "Create result map " + id + " for " + clazz.getFullqualifiedName());
        Element resultMap = XMLUtils.appendChild(sqlMap, "resultMap");
        resultMap.setAttribute("id", id);
        resultMap.setAttribute("class", clazz.getFullqualifiedName());
        // The key attributes come first, then the others, which is the order of the result
        // elements.
        addResults(resultMap, keyMapping);
        addResults(resultMap, mapping);
        artefacts.addResultMapId(clazz, id);
    }

    /**
     * Adds a result element for each attribute of the mapping.
     * 
     * @param resultMap the result map element
     * @param mapping the mapping, can be null
     */
    private void addResults(Element resultMap, DBAttributeMapping mapping)
    {
        if (mapping == null)
        {
            return;
        }
        for (UniqueDBAttribute dbAttr : mapping.getDBAttributes())
        {
            UniqueAttribute attr = mapping.getAttribute(dbAttr);
            // Database attributes without an object attribute get no result element.
            if (attr == null)
            {
                continue;
            }
            String column = dbAttr.getName();
            // A non-empty alias replaces the attribute name as the column.
            if ((dbAttr.getModelElement().getAlias() != null) && (dbAttr.getModelElement().getAlias().length() > 0))
            {
                column = dbAttr.getModelElement().getAlias();
            }
            Element result = XMLUtils.appendChild(resultMap, "result");
            result.setAttribute("property", attr.getName());
            result.setAttribute("column", column);
            String jdbcType = getJDBCTypeName(dbAttr);
            if (jdbcType != null)
            {
                // The jdbcType attribute is left out when the type is unknown.
                result.setAttribute("jdbcType", jdbcType);
            }
        }
    }

    /**
     * Returns the JDBC type name of a database attribute.
     * 
     * @param dbAttr the database attribute
     * @return the name or null if unknown
     */
    private String getJDBCTypeName(UniqueDBAttribute dbAttr)
    {
        // An attribute without a JDBC type yields null, which callers take as "no type".
        Integer jdbcType = dbAttr.getModelElement().getJDBCType();
        if (jdbcType == null)
        {
            return null;
        }
        return JDBCTypeMapping.getJDBCType(jdbcType);
    }

    /**
     * Creates an instance of a configured class.
     * 
     * @param <T> the expected type
     * @param logInfo the log information
     * @param className the class name
     * @param type the expected type
     * @return the instance, or null if it can not be created or has the wrong type
     */
    private <T> T createInstance(LogInformation logInfo, String className, Class<T> type)
    {
        try
        {
            // Any exception here, including an unknown class name, is logged as a warning and
            // turned into a null result. Callers must handle null.
            Object instance = ClassInstance.getInstance(className);
            // isInstance is false for null, so a null instance gets the wrong type warning too.
            if (type.isInstance(instance))
            {
                return type.cast(instance);
            }
            log.warn(logInfo, "The class " + className + " is no " + type.getName() + "!");
        }
        catch (Exception e)
        {
            log.warn(logInfo, "Could not create " + className + ": " + e.getMessage(), e);
        }
        return null;
    }
}
