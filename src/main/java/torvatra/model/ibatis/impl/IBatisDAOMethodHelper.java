package torvatra.model.ibatis.impl;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.database.IDBAttribute;
import torvatra.model.ibatis.ISQLQueryConditionCodeGenerator;
import torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.dao.AdditionalDAOMethod;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.oo.dao.TemporalityArtefactHolder;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ImplementationImpl;
import torvatra.model.oo.impl.base.ImportListImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.oo.util.ModelRefactoring;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.resource.Configuration;
import torvatra.util.KeyValueHolder;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * iBATIS access object method helper class.
 */
public final class IBatisDAOMethodHelper
{
    private static final String METHOD_SEPARATOR = "#";

    // log instance
    private static final Logger log = Logger.getLogger(IBatisDAOMethodHelper.class);

    // the singleton instance
    private static Reference<IBatisDAOMethodHelper> ref;

    // constant modifiers and types
    private static final IModifiers PUBLIC = new ModifiersImpl(JavaModifier.PUBLIC);

    // define the method indent
    private static final String METHOD_INDENT = "        ";

    /** The is primary key persisted property name for setter method. */
    public static final String SET_IS_PRIMARY_KEY_PERSISTED_METHOD_NAME = "setIsPrimaryKeyPersisted";

    /**
     * This constant defines the entity specific instance name.
     */
    public static final String RAW_INSTANCE = "rawInterface";

    /**
     * Defines the 'Long' return type.
     */
    private static final IDeclarationType LONG = new DeclarationTypeImpl("Long");

    /**
     * Defines the 'boolean' return type.
     */
    private static final IDeclarationType BOOLEAN = new DeclarationTypeImpl("boolean");

    /**
     * Defines the date type.
     */
    private IDeclarationType dateType = OOPluginHelper.getInstance().parseType(null, Date.class.getSimpleName());

    /**
     * Private constructor. Use singleton instead.
     */
    private IBatisDAOMethodHelper()
    {

    }

    /**
     * Returns the singleton instance of 'IBatisDAOMethodHelper'.
     * 
     * @return the singleton instance for 'IBatisDAOMethodHelper'
     */
    public static synchronized IBatisDAOMethodHelper getInstance()
    {
        // Synchronized, so two threads can never both see a cleared reference and each install
        // their own instance.
        IBatisDAOMethodHelper instance = null;
        // getting instance
        if (ref != null)
        {
            // The weak reference may already have been cleared by the garbage collector, in which
            // case get() returns null and a new instance is made below.
            instance = ref.get();
        }
        // create if not already set
        if (instance == null)
        {
            instance = new IBatisDAOMethodHelper();
            // The local variable keeps the new instance strongly reachable until it is returned.
            // Returning ref.get() instead could yield null.
            ref = new WeakReference<IBatisDAOMethodHelper>(instance);
        }
        return instance;
    }

    /**
     * Creating the data access methods (e.g. load, save, remove).
     * 
     * @param artefacts the target database artefacts
     * @param codeFormatting the code formatting information.
     * @param selectCreatedKeyAfterInsertCodeGenerator the select created key statement generator
     * @param queryConditionCodeGenerator the query condition code generator
     * @param config the configuration object
     * @param instanceName the DAO raw interface instance variable name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if the code was generated for an abstract or implementation class
     * @param readOnly defines if only read methods should be generated
     * @param isPrimaryKeyPersistedSupport defines if for each created method at least the method call
     *            'setIsPrimaryKeyPersisted(true)' was added (if method returns a object)
     * @return the created methods
     */
    public List<KeyValueHolder<IMethod, IImportList>> createDAOMethods(DAOArtefactHolder artefacts,
            PluginConfiguration.CodeFormatting codeFormatting, ISelectCreatedKeyAfterInsertCodeGenerator selectCreatedKeyAfterInsertCodeGenerator,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, Configuration config, String instanceName,
            ModelTransformationResult modelTransformationResult, boolean implClass, boolean readOnly,
            boolean isPrimaryKeyPersistedSupport)
    {
        // The DTO class is always required. The key types stay null when the entity has no key
        // class, or is not temporal, and every key-dependent method below is skipped in that case.
        IDeclarationType dtoType = new DeclarationTypeImpl(artefacts.getDTOClass(), null);
        IDeclarationType dtoKeyType = null;
        IDeclarationType dtoNonTemporalityKeyType = null;
        IClass dtoKeyClass = artefacts.getDTOKeyClass();
        if (dtoKeyClass != null)
        {
            dtoKeyType = new DeclarationTypeImpl(dtoKeyClass, null);
        }
        // The non-temporal key type is only set for temporal artefacts that also have a
        // non-temporal key class. Temporal delete, exists and the validity methods pass it on and
        // clone it, so a temporal artefact without that class uses the DTO type there instead.
        if (artefacts.isTemporalityArtefact() && artefacts.getDTONonTemporalityKeyClass() != null)
        {
            dtoNonTemporalityKeyType = new DeclarationTypeImpl(artefacts.getDTONonTemporalityKeyInterface()
                    .getFullqualifiedName());
        }
        else if (artefacts.isTemporalityArtefact())
        {
            dtoNonTemporalityKeyType = dtoType;
        }

        // The order of this list is the order in which the methods are emitted: read, write,
        // delete, exists, the temporal methods, then the user-defined queries.
        List<KeyValueHolder<IMethod, IImportList>> result = new ArrayList<KeyValueHolder<IMethod, IImportList>>();
        if (dtoKeyType != null)
        {
            result.add(createReadMethod("read", artefacts, queryConditionCodeGenerator, dtoType, dtoKeyType, config,
                    instanceName, modelTransformationResult, implClass, isPrimaryKeyPersistedSupport));
        }
        // A read-only DAO gets neither write nor delete. Write is still produced without a key
        // type, because it only needs the DTO type.
        if (!readOnly)
        {
            result.add(createWriteMethod("write", artefacts, selectCreatedKeyAfterInsertCodeGenerator,
                    queryConditionCodeGenerator, dtoType, dtoKeyType, config, instanceName, modelTransformationResult, implClass,
                    isPrimaryKeyPersistedSupport));
            if (dtoKeyType != null)
            {
                // A temporal entity is deleted by its non-temporal key, so all validity rows for
                // that key are matched, not a single dated row.
                if (artefacts.isTemporalityArtefact())
                {
                    // create temporality-specific delete method
                    result.add(createDeleteMethod("delete", artefacts, queryConditionCodeGenerator, dtoNonTemporalityKeyType, config,
                            instanceName, modelTransformationResult, implClass));
                }
                else
                {
                    result.add(createDeleteMethod("delete", artefacts, queryConditionCodeGenerator, dtoKeyType, config, instanceName,
                            modelTransformationResult, implClass));
                }
            }
        }
        if (dtoKeyType != null)
        {
            boolean processTemporalityArtefacts = artefacts.isTemporalityArtefact();
            // Temporality was declared, but no temporal attributes were found. An error is
            // recorded and generation falls back to the plain key-based exists method, instead of
            // failing later on an empty or null attribute map.
            if (artefacts.isTemporalityArtefact() && (artefacts.getTemporalityArtefacte() == null
                    || artefacts.getTemporalityArtefacte().getDBTemporalityAttributes() == null || artefacts.getTemporalityArtefacte()
                    .getDBTemporalityAttributes().size() == 0))
            {
                // Logs the configured temporality, or "null" when the temporality holder itself is
                // missing.
                log.debug(modelTransformationResult, "The model defined temporality to: "
                        + (artefacts.getTemporalityArtefacte() != null
                                ? artefacts.getTemporalityArtefacte().getTemporalityConfiguration() : null) + ").");
                modelTransformationResult.addError("Temporal attributes expected.");
                processTemporalityArtefacts = false;
            }
            // Only reached with a non-empty temporal attribute map, which the validity and range
            // methods below iterate to add one parameter per attribute.
            if (processTemporalityArtefacts)
            {
                result.add(createExistMethod("exists", artefacts, queryConditionCodeGenerator, dtoNonTemporalityKeyType, config,
                        instanceName, modelTransformationResult, implClass, isPrimaryKeyPersistedSupport));
                result.add(createCountValidByDate("countValidByDate", artefacts, queryConditionCodeGenerator, dtoType, dtoKeyType,
                        dtoNonTemporalityKeyType, config, instanceName, modelTransformationResult, implClass));
                Map<String, KeyValueHolder<IDBAttribute, IDBAttribute>> temporalAttributeTypes = artefacts.getTemporalityArtefacte()
                        .getDBTemporalityAttributes();
                // Always non-null here because of the check above. The branch only guards against
                // the map being replaced between the two reads.
                if (temporalAttributeTypes != null)
                {
                    result.add(createSelectValidByDateMethod("readValidByDate", artefacts, queryConditionCodeGenerator, dtoType,
                            dtoKeyType, dtoNonTemporalityKeyType, config, instanceName, modelTransformationResult, implClass,
                            isPrimaryKeyPersistedSupport));
                    result.add(createCountTemporalEntriesMethod("countTemporalEntries", artefacts, queryConditionCodeGenerator,
                            dtoType, dtoNonTemporalityKeyType, config, instanceName, modelTransformationResult, implClass));
                    result.add(createSearchTemporalEntriesMethod("readTemporalEntries", artefacts, queryConditionCodeGenerator,
                            dtoType, dtoNonTemporalityKeyType, config, instanceName, modelTransformationResult, implClass,
                            isPrimaryKeyPersistedSupport));
                }
            }
            else
            {
                result.add(createExistMethod("exists", artefacts, queryConditionCodeGenerator, dtoKeyType, config, instanceName,
                        modelTransformationResult, implClass, isPrimaryKeyPersistedSupport));
            }
        }
        // User-defined queries are added whether or not a key exists and whether or not the DAO is
        // read-only.
        result.addAll(createUserDefinedQueryMethods(artefacts, queryConditionCodeGenerator, config, instanceName,
                modelTransformationResult, implClass, isPrimaryKeyPersistedSupport));
        return result;
    }

    /**
     * This method creates a 'isNullKey()' method.
     * 
     * @param methodName the method name
     * @param artefacts the database artefacts
     * @param queryConditionCodeGenerator the query condition code generator
     * @param type the type for select and write
     * @param config the configuration
     * @param variableName the code variable name
     * @param modelTransformationResult the model transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @return the defined method with the needed imports
     */
    protected KeyValueHolder<IMethod, IImportList> createIsNullKeyMethod(String methodName, DAOArtefactHolder artefacts,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType type, Configuration config,
            String variableName, ModelTransformationResult modelTransformationResult, boolean implClass)
    {
        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // create input type
        IDeclarationType inputType = type.clone();
        // The cloned type is rewritten to its simple name, and the imports it needs are returned.
        // Working on the clone keeps the caller's shared type unchanged for the other methods.
        List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                inputType);
        if (imports != null)
        {
            for (String item : imports)
            {
                importList.addImport(item);
            }
        }
        // The generated method returns a primitive boolean, so the null check on the count result
        // is built into the returned expression.
        IMethod method = new MethodImpl(methodName, null, BOOLEAN, PUBLIC, null, null);
        method.addParameter(new ParameterImpl("o", inputType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // add exception comment line
        IComment comment = new CommentImpl();

        if (implClass)
        {
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            // A null argument throws the data access exception before the database is touched. The
            // count is wrapped in the shared try/catch, and a null or zero count yields false.
            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + inputType, ex.getName())
                    + IBatisDAORawMethodHelper.getInstance().createTryCatch(method, identifier,
                            "Check if a " + type + " record exists...", null, artefacts,
                            "// select and read object referenced by the primary key\n" + METHOD_INDENT
                                    + "Long num = " + variableName + ".count(" + "o" + ");\n" + METHOD_INDENT
                                    + "return (num!=null && num>0);",
                            importList, config);
            method.addStatement(new StatementImpl(code, null));

            // use comment
            comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                    + inputType + ")");
            // Removes any @param tag, since the implementation only refers back to the interface
            // with @see.
            comment.remove("@param");
        }
        else
        {
            // use abstract method
            method.setModifiers(null);

            // abstract class with default comment
            comment.addComment("<p>Verify if the key is null.</p>\n\n" + "<p>This method corresponds to the database entity <code>"
                    + artefacts.getEntityUniqueName() + "</code>.</p>");
            comment.addComment("@param", "o the primary key to verify.");
            comment.addComment("@return", "the number .");
        }
        comment.addComment("@exception", artefacts.getDataAccessException().getName());

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates a 'exists()' method.
     * 
     * @param methodName the create method name
     * @param artefacts the database artefacts
     * @param queryConditionCodeGenerator the query condition code generator
     * @param type the type for select and write
     * @param config the configuration
     * @param variableName the code variable name
     * @param modelTransformationResult the model transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @param isPrimaryKeyPersistedSupport defines if for each created method at least the method call
     *            'setIsPrimaryKeyPersisted(true)' was added (if method returns a object)
     * @return the defined method with the needed imports
     */
    protected KeyValueHolder<IMethod, IImportList> createExistMethod(String methodName, DAOArtefactHolder artefacts,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType type, Configuration config,
            String variableName, ModelTransformationResult modelTransformationResult, boolean implClass,
            boolean isPrimaryKeyPersistedSupport)
    {
        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // create input type
        IDeclarationType inputType = type.clone();
        List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                inputType);
        if (imports != null)
        {
            for (String item : imports)
            {
                importList.addImport(item);
            }
        }
        IMethod method = new MethodImpl(methodName, null, BOOLEAN, PUBLIC, null, null);
        method.addParameter(new ParameterImpl("o", inputType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // add exception comment line
        IComment comment = new CommentImpl();

        if (implClass)
        {
            // create 'isPrimaryKeyPersisted' code
            String isPrimaryKeyPersistedCode = "";
            // Persisted-state tracking is only generated when the caller enables it and the DTO
            // key mapping has at least one attribute. Otherwise the DTO offers nothing to mark as
            // persisted.
            boolean supportIsPrimaryKeyPersisted = isPrimaryKeyPersistedSupport && artefacts.getDTOKeyAttributeMapping() != null
                    && artefacts.getDTOKeyAttributeMapping().getAttributes() != null
                    && !artefacts.getDTOKeyAttributeMapping().getAttributes().isEmpty();
            // Skipped when a non-temporal key class exists. In that case the argument is a key
            // type, not a DTO with an isPrimaryKeyPersisted() method.
            if (supportIsPrimaryKeyPersisted && artefacts.getDTONonTemporalityKeyClass() == null)
            {
                // The check is put before the try/catch. An object already known to be persisted
                // returns true at once, without a database count.
                isPrimaryKeyPersistedCode = createIsPrimaryKeyPersisted("o", "" + inputType, supportIsPrimaryKeyPersisted);
            }
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            // Generated order: null check, then the optional persisted shortcut, then the counted
            // lookup. The shortcut needs the null check to have run first.
            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + inputType, ex.getName())
                    + isPrimaryKeyPersistedCode
                    + IBatisDAORawMethodHelper.getInstance().createTryCatch(method, identifier,
                            "Check if a " + type + " record exists...", null, artefacts,
                            "// select and read object referenced by the primary key\n" + METHOD_INDENT
                                    + "Long num = " + variableName + ".count(" + "o" + ");\n" + METHOD_INDENT
                                    + "return (num!=null && num>0);",
                            importList, config);
            method.addStatement(new StatementImpl(code, null));

            // use comment
            comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                    + inputType + ")");
            comment.remove("@param");
        }
        else
        {
            // use abstract method
            method.setModifiers(null);

            // abstract class with default comment
            comment.addComment("<p>Selects a record.</p>\n\n" + "<p>This method corresponds to the database entity <code>"
                    + artefacts.getEntityUniqueName() + "</code>.</p>");
            comment.addComment("@param", "o the primary key to select.");
            comment.addComment("@return", "the number .");
        }
        comment.addComment("@exception", artefacts.getDataAccessException().getName());

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates a 'read()' method.
     * 
     * @param methodName the method name
     * @param artefacts the database artefacts
     * @param queryConditionCodeGenerator the query condition code generator
     * @param dtoType the dto type
     * @param dtoKeyType the dto key type
     * @param config the configuration
     * @param instanceName the class instance name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @param isPrimaryKeyPersistedSupport defines if for each created method at least the method call
     *            'setIsPrimaryKeyPersisted(true)' was added (if method returns a object)
     * @return the defined method and the needed imports
     */
    protected KeyValueHolder<IMethod, IImportList> createReadMethod(String methodName, DAOArtefactHolder artefacts,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType dtoType, IDeclarationType dtoKeyType,
            Configuration config, String instanceName, ModelTransformationResult modelTransformationResult, boolean implClass,
            boolean isPrimaryKeyPersistedSupport)
    {
        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // The returned DTO may be null when no row matches. The persisted marker code is guarded
        // by a null check for that case.
        IMethod method = new MethodImpl(methodName, null, dtoType, PUBLIC, null, null);
        method.addParameter(new ParameterImpl("o", dtoKeyType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // add exception comment line
        IComment comment = new CommentImpl();

        if (implClass)
        {
            // create 'isPrimaryKeyPersisted' code
            boolean supportIsPrimaryKeyPersisted = isPrimaryKeyPersistedSupport && artefacts.getDTOKeyAttributeMapping() != null
                    && artefacts.getDTOKeyAttributeMapping().getAttributes() != null
                    && !artefacts.getDTOKeyAttributeMapping().getAttributes().isEmpty();
            // The raw type name is used for the local variable declaration in the generated body.
            String className = dtoType.getType();
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            // After the select, a non-null result is marked as persisted and its change set is
            // cleared, so a following write can tell the stored state from the user's edits.
            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + dtoKeyType, ex.getName())
                    + IBatisDAORawMethodHelper.getInstance()
                            .createTryCatch(method, identifier, "Read " + dtoType + " record...", null, artefacts,
                                    "// select and read object referenced by the primary key\n" + METHOD_INDENT + className + " result = "
                                            + instanceName + ".select(" + "o" + ");\n"
                                            + createSetPrimaryKeyPersisted("result", supportIsPrimaryKeyPersisted) + METHOD_INDENT
                                            + "return result;",
                                    importList, config);
            method.addStatement(new StatementImpl(code, null));

            // use comment
            comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                    + dtoKeyType + ")");
            comment.remove("@param");
        }
        else
        {
            // use abstract method
            method.setModifiers(null);

            // abstract class with default comment
            comment.addComment("<p>Selects a record.</p>\n\n" + "<p>This method corresponds to the database entity <code>"
                    + artefacts.getEntityUniqueName() + "</code>.</p>");
            comment.addComment("@param", "o the primary key to select.");
            comment.addComment("@return", "the selected row as " + dtoType.getType() + " instance.");

        }
        comment.addComment("@exception", artefacts.getDataAccessException().getName());

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates a write method.
     * 
     * @param methodName the method name
     * @param artefacts the DAO artefacts
     * @param selectCreatedKeyAfterInsertCodeGenerator the select created key method generator or null, if
     *            no should be generated
     * @param queryConditionCodeGenerator the query condition code generator
     * @param dtoType the DTO type
     * @param dtoKeyType the DTO key type or null, if no primary key exists
     * @param config the configuration
     * @param instanceName the class instance name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @param isPrimaryKeyPersistedSupport defines if for each created method at least the method call
     *            'setIsPrimaryKeyPersisted(true)' was added (if method returns a object)
     * @return the needed method and imports
     */
    protected KeyValueHolder<IMethod, IImportList> createWriteMethod(String methodName, DAOArtefactHolder artefacts,
            ISelectCreatedKeyAfterInsertCodeGenerator selectCreatedKeyAfterInsertCodeGenerator,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType dtoType, IDeclarationType dtoKeyType,
            Configuration config, String instanceName, ModelTransformationResult modelTransformationResult, boolean implClass,
            boolean isPrimaryKeyPersistedSupport)
    {

        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // When "supportReadAfterWrite" is true, the generated write returns read(o) after saving
        // instead of the argument itself. It costs one more select but reflects values set by the
        // database.
        boolean readWrittenData = config.getPropertyAsBoolean("supportReadAfterWrite", "false");

        IDeclarationType returnObjectType = dtoType;

        IMethod method = new MethodImpl(methodName, null, returnObjectType, PUBLIC, null, null);
        IComment comment = new CommentImpl();
        method.addParameter(new ParameterImpl("o", dtoType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        if (implClass)
        {
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            // An upsert is only generated if the raw interface declares update. Otherwise write is
            // a plain insert.
            boolean isUpdatePresent = artefacts.getDAORawInterface().containsMethod("update");
            if (isUpdatePresent)
            {
                // create 'isPrimaryKeyPersisted' code
                boolean supportIsPrimaryKeyPersisted = isPrimaryKeyPersistedSupport && artefacts.getDTOKeyAttributeMapping() != null
                        && artefacts.getDTOKeyAttributeMapping().getAttributes() != null
                        && !artefacts.getDTOKeyAttributeMapping().getAttributes().isEmpty();

                // add update method code
                String label = "Write " + dtoType + " record...";

                // build return statement
                String returnStatement = "o";
                // read(o) resolves against the read method generated in the same class. This
                // relies on a key type being present, which is the only case in which read is
                // created.
                if (readWrittenData)
                {
                    returnStatement = "read(o)";
                }

                String updateCode = "            log.debug(\"Update " + dtoType + " record...\");\n" + METHOD_INDENT + "    "
                        + instanceName + ".update(" + "o" + ");\n";
                // With change tracking, an object whose attributes were set to null gets a full
                // update, because a selective update cannot write nulls. Otherwise only the
                // changed attributes are sent. Either update falls back to insert when the count
                // is null or at most 0. When nothing changed, no statement is run at all.
                if (supportIsPrimaryKeyPersisted)
                {
                    // update only the changed attributes, fall back to insert if nothing was updated
                    updateCode = "            if (o.hasChangedToNullValue())\n" + "            {\n"
                            + "                log.debug(\"Update " + dtoType + " record...\");\n" + METHOD_INDENT
                            + "        Long count = " + instanceName + ".update(" + "o" + ");\n" + METHOD_INDENT
                            + "        if (count==null || count <= 0L)\n" + METHOD_INDENT + "        {\n"
                            + METHOD_INDENT + "            log.debug(\"Could not update, try to insert " + dtoType
                            + " record...\");\n" + METHOD_INDENT + "            " + instanceName + ".insert(" + "o"
                            + ");\n" + METHOD_INDENT + "        }\n" + METHOD_INDENT + "    }\n"
                            + METHOD_INDENT + "    else\n" + METHOD_INDENT + "    {\n"
                            + METHOD_INDENT + "        log.debug(\"Update selective " + dtoType
                            + " record...\");\n" + METHOD_INDENT + "        " + dtoType
                            + " objectDiffToUpdate = " + "o" + ".cloneWithChangedAttributes();\n" + METHOD_INDENT
                            + "        if (objectDiffToUpdate!=null)\n" + METHOD_INDENT + "        {\n"
                            + METHOD_INDENT + "            Long count = " + instanceName
                            + ".updateSelective(objectDiffToUpdate);\n" + METHOD_INDENT
                            + "            if (count==null || count <= 0L)\n" + METHOD_INDENT + "            {\n"
                            + METHOD_INDENT + "                log.debug(\"Could not update selective, try to insert "
                            + dtoType + " record...\");\n" + METHOD_INDENT + "                " + instanceName
                            + ".insert(" + "o" + ");\n" + METHOD_INDENT + "            }\n"
                            + METHOD_INDENT + "         }\n" + METHOD_INDENT + "         else\n"
                            + METHOD_INDENT + "         {\n" + METHOD_INDENT
                            + "             log.debug(\"No changed attributes, do no update.\");\n" + METHOD_INDENT
                            + "         }\n" + METHOD_INDENT + "    }\n";

                }
                // The generated body calls exists(o) first, so with tracking on, an object already
                // marked as persisted takes the update path without a count query.
                String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + dtoType, ex.getName())
                        + IBatisDAORawMethodHelper.getInstance()
                                .createTryCatch(method, identifier, label, null, artefacts,
                                        "// check if we should insert or update the entry\n" + METHOD_INDENT + "if (exists(" + "o"
                                                + "))\n" + METHOD_INDENT + "{\n" + updateCode + METHOD_INDENT + "}\n" + METHOD_INDENT
                                                + "else\n" + METHOD_INDENT + "{\n" + METHOD_INDENT + "    log.debug(\"Insert "
                                                + dtoType + " record...\");\n" + METHOD_INDENT + "    " + instanceName + ".insert("
                                                + "o" + ");\n" + METHOD_INDENT + "}\n"
                                                + createSetPrimaryKeyPersisted(returnStatement, supportIsPrimaryKeyPersisted) + "\n"
                                                + METHOD_INDENT + "return " + returnStatement + ";",
                                        importList, config);
                method.addStatement(new StatementImpl(code, null));

                // use comment
                comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                        + dtoType + ")");
                comment.remove("@param");
            }
            else
            {
                // build method without update
                String label = "Insert a new " + dtoType + " record...";

                // Without update, every write inserts. A second write of the same key therefore
                // reaches the database as a duplicate insert.
                String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + dtoType, ex.getName())
                        + IBatisDAORawMethodHelper.getInstance()
                                .createTryCatch(method, identifier, label, null, artefacts,
                                        "// insert a new record\n" + METHOD_INDENT + instanceName + ".insert(" + "o" + ");\n\n"
                                                + METHOD_INDENT + "return " + "o" + ";",
                                        importList, config);

                method.addStatement(new StatementImpl(code, null));

                // use comment
                comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                        + dtoType + ")");
                comment.remove("@param");
            }
        }
        else
        {
            // use abstract method
            method.setModifiers(null);

            // abstract class with default comment
            comment.addComment("<p>Writes the data.</p>\n\n" + "<p>This method corresponds to the database entity <code>"
                    + artefacts.getEntityUniqueName() + "</code>.</p>");
            comment.addComment("@param", "o the record to write.");
            comment.addComment("@return", "the written object instance.");

        }
        comment.addComment("@exception", artefacts.getDataAccessException().getName());

        method.setComment(comment);

        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method generates the standard 'delete' method (using the primary key instances).
     * 
     * @param methodName the method name to use
     * @param artefacts the DAO artefacts
     * @param queryConditionCodeGenerator the query generator
     * @param dtoNonTemporalityKeyType the value type
     * @param config the configuration object
     * @param instanceName the class instance name
     * @param modelTransformationResult the model transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @return the created method and import list
     */
    protected KeyValueHolder<IMethod, IImportList> createDeleteMethod(String methodName, DAOArtefactHolder artefacts,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType dtoNonTemporalityKeyType,
            Configuration config, String instanceName, ModelTransformationResult modelTransformationResult, boolean implClass)
    {
        // Returns the deleted row count as Long, taken directly from the raw delete call. It can
        // be zero or, for temporal keys, more than one.
        IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);

        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // create input type
        IDeclarationType inputType = dtoNonTemporalityKeyType.clone();
        List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                inputType);
        if (imports != null)
        {
            for (String item : imports)
            {
                importList.addImport(item);
            }
        }
        // The parameter type is passed as its simple-name string, after the refactoring above has
        // collected its import.
        method.addParameter(new ParameterImpl("o", inputType.toString(), null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // add exception comment line
        IComment comment = new CommentImpl();

        if (implClass)
        {
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            // Reads the key class directly. The caller only creates delete when the key type, and
            // so the key class, is present.
            String methodDescription = "Delete " + artefacts.getDTOKeyClass().getFullqualifiedName() + " record...";

            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + inputType, ex.getName())
                    + IBatisDAORawMethodHelper.getInstance()
                            .createTryCatch(method, identifier, methodDescription, null, artefacts,
                                    "// delete record(s)\n" + METHOD_INDENT + "Long result = " + instanceName + ".delete(" + "o"
                                            + ");\n" + METHOD_INDENT + "return result;",
                                    importList, config);
            method.addStatement(new StatementImpl(code, null));

            // use comment
            comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                    + inputType + ")");
            comment.remove("@param");
        }
        else
        {
            // use abstract method
            method.setModifiers(null);

            // abstract class with default comment
            comment.addComment("<p>Deletes a record.</p>\n\n" + "<p>This method corresponds to the database entity <code>"
                    + artefacts.getEntityUniqueName() + "</code>.</p>");
            comment.addComment("@param", "o the key.");
            comment.addComment("@return", "the number of deleted rows.");
        }
        comment.addComment("@exception", artefacts.getDataAccessException().getName());

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates a method to count the data by the non temporal key and a temporal value.
     * 
     * @param methodName the method name
     * @param artefacts the DAO artefacts
     * @param queryConditionCodeGenerator the query condition code generator
     * @param dtoType the DTO type
     * @param dtoKeyType the DTO key type or null, if no primary key exists
     * @param dtoNonTemporalityKeyType the non temporal data type, if the temporal data used in combination
     *            with a non temporal key
     * @param config the configuration
     * @param instanceName the class instance name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @return the needed method and imports
     */
    protected KeyValueHolder<IMethod, IImportList> createCountValidByDate(String methodName, DAOArtefactHolder artefacts,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType dtoType, IDeclarationType dtoKeyType,
            IDeclarationType dtoNonTemporalityKeyType, Configuration config, String instanceName,
            ModelTransformationResult modelTransformationResult, boolean implClass)
    {
        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // create input type
        IDeclarationType inputType = dtoNonTemporalityKeyType.clone();
        List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                inputType);
        if (imports != null)
        {
            for (String item : imports)
            {
                importList.addImport(item);
            }
        }
        IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
        method.addParameter(new ParameterImpl("o", inputType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // define input parameter in case of time i frame
        StringBuilder paramCall = new StringBuilder();
        StringBuilder inputParamCheck = new StringBuilder();
        StringBuilder javadocParamCall = new StringBuilder();
        List<String> inputParams = new ArrayList<String>();

        // add input parameter
        TemporalityArtefactHolder h = artefacts.getTemporalityArtefacte();
        // Adds one Date parameter per temporal attribute, named "<attribute>Per" and in the map's
        // key order. The generated call and the @see signature both follow that same order.
        // Example: attributes "valid" and "booked" give "(o, validPer, bookedPer)".
        for (String type : h.getDBTemporalityAttributes().keySet())
        {
            String inputParam = type + "Per";
            inputParams.add(inputParam);
            method.addParameter(new ParameterImpl(inputParam, dateType, null));
            inputParamCheck
                    .append(IBatisDAORawMethodHelper.getInstance().createInputCheck(inputParam, "" + dateType, ex.getName()));
            // The separator goes before every parameter except the first, so a single attribute
            // yields "validPer" with no leading comma.
            if (paramCall.length() > 0)
            {
                paramCall.append(", ");
                javadocParamCall.append(", ");
            }
            paramCall.append(inputParam);
            javadocParamCall.append(dateType);
        }

        // add exception comment line
        IComment comment = new CommentImpl();
        if (implClass)
        {
            // create method code
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            String methodDescription = "Count " + dtoType + " record(s)...";

            // Every date argument is null-checked after the key and before the count, so a missing
            // date fails with the data access exception.
            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + inputType, ex.getName())
                    + inputParamCheck.toString()
                    + IBatisDAORawMethodHelper.getInstance()
                            .createTryCatch(method, identifier, methodDescription, null, artefacts,
                                    "// count the records\n" + METHOD_INDENT + "Long result = " + instanceName + ".countValidByDate("
                                            + "o" + ", " + paramCall + ");\n" + METHOD_INDENT + "return result;",
                                    importList, config);
            method.addStatement(new StatementImpl(code, null));

            // use comment
            comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                    + inputType + ", " + javadocParamCall + ")");
            comment.remove("@param");
        }
        else
        {
            // use abstract method
            method.setModifiers(null);

            // abstract class with default comment
            if (artefacts.isTemporalityArtefact())
            {
                comment.addComment("<p>Count all records.</p>\n\n<p>This method corresponds to the database entity <code>"
                        + artefacts.getEntityUniqueName() + "</code>.</p>");
            }
            else
            {
                comment.addComment("<p>Count all records.</p>\n\n<p>This method corresponds to the database entity <code>"
                        + artefacts.getEntityUniqueName() + "</code>.</p>");
            }
            comment.addComment("@param", "o the key.");
            for (String inputParam : inputParams)
            {
                comment.addComment("@param", inputParam + " the input " + inputParam);
            }
            comment.addComment("@return", "the number of deleted rows.");
        }
        comment.addComment("@exception", artefacts.getDataAccessException().getName());

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates a method to select data by the non temporal key and a temporal value.
     * 
     * @param methodName the method name
     * @param artefacts the DAO artefacts
     * @param queryConditionCodeGenerator the query condition code generator
     * @param dtoType the DTO type
     * @param dtoKeyType the DTO key type or null, if no primary key exists
     * @param dtoNonTemporalityKeyType the non temporal data type, if the temporal data used in combination
     *            with a non temporal key
     * @param config the configuration
     * @param instanceName the class instance name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @param isPrimaryKeyPersistedSupport defines if for each created method at least the method call
     *            'setIsPrimaryKeyPersisted(true)' was added (if method returns a object)
     * @return the needed method and imports
     */
    protected KeyValueHolder<IMethod, IImportList> createSelectValidByDateMethod(String methodName, DAOArtefactHolder artefacts,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType dtoType, IDeclarationType dtoKeyType,
            IDeclarationType dtoNonTemporalityKeyType, Configuration config, String instanceName,
            ModelTransformationResult modelTransformationResult, boolean implClass, boolean isPrimaryKeyPersistedSupport)
    {
        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // create input type
        IDeclarationType inputType = dtoNonTemporalityKeyType.clone();
        List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                inputType);
        if (imports != null)
        {
            for (String item : imports)
            {
                importList.addImport(item);
            }
        }
        IMethod method = new MethodImpl(methodName, null, dtoType, PUBLIC, null, null);
        method.addParameter(new ParameterImpl("o", inputType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // define input parameter in case of time i frame
        StringBuilder javadocParamCall = new StringBuilder();
        StringBuilder paramCall = new StringBuilder();
        StringBuilder inputParamCheck = new StringBuilder();
        List<String> inputParams = new ArrayList<String>();

        // add input parameter
        TemporalityArtefactHolder h = artefacts.getTemporalityArtefacte();
        // Same parameter scheme as countValidByDate, so both generated methods take their dates in
        // identical order.
        for (String type : h.getDBTemporalityAttributes().keySet())
        {
            String inputParam = type + "Per";
            inputParams.add(inputParam);
            method.addParameter(new ParameterImpl(inputParam, dateType, null));
            inputParamCheck
                    .append(IBatisDAORawMethodHelper.getInstance().createInputCheck(inputParam, "" + dateType, ex.getName()));
            if (paramCall.length() > 0)
            {
                paramCall.append(", ");
                javadocParamCall.append(", ");
            }
            paramCall.append(inputParam);
            javadocParamCall.append(dateType);
        }

        // add exception comment line
        IComment comment = new CommentImpl();
        if (implClass)
        {
            // create 'isPrimaryKeyPersisted' code
            boolean supportIsPrimaryKeyPersisted = isPrimaryKeyPersistedSupport && artefacts.getDTOKeyAttributeMapping() != null
                    && artefacts.getDTOKeyAttributeMapping().getAttributes() != null
                    && !artefacts.getDTOKeyAttributeMapping().getAttributes().isEmpty();

            // create method code
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            String methodDescription = "Read " + dtoType + " record(s) by validity...";

            // The selected row may be null. The persisted marker is guarded by the null check
            // generated by createSetPrimaryKeyPersisted.
            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + inputType, ex.getName())
                    + inputParamCheck.toString()
                    + IBatisDAORawMethodHelper.getInstance()
                            .createTryCatch(method, identifier, methodDescription, null, artefacts,
                                    "// reads the record\n" + METHOD_INDENT + dtoType + " result = " + instanceName
                                            + ".selectValidByDate(" + "o" + ", " + paramCall + ");\n"
                                            + createSetPrimaryKeyPersisted("result", supportIsPrimaryKeyPersisted) + METHOD_INDENT
                                            + "return result;",
                                    importList, config);
            method.addStatement(new StatementImpl(code, null));

            // use comment
            comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                    + inputType + ", " + javadocParamCall + ")");
            comment.remove("@param");
        }
        else
        {
            // use abstract method
            method.setModifiers(null);

            // abstract class with default comment
            comment.addComment("<p>Selects a record by the given validity.</p>\n\n"
                    + "<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName()
                    + "</code>.</p>");
            comment.addComment("@param", "o the key.");
            for (String inputParam : inputParams)
            {
                comment.addComment("@param", inputParam + " the input " + inputParam);
            }
            comment.addComment("@return", "the number of deleted rows.");
        }
        comment.addComment("@exception", artefacts.getDataAccessException().getName());

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates a method to count all temporal values for one non temporal key.
     * 
     * @param methodName the method name
     * @param artefacts the DAO artefacts
     * @param queryConditionCodeGenerator the query condition code generator
     * @param dtoType the DTO type
     * @param dtoNonTemporalityKeyType the non temporal data type, if the temporal data used in combination
     *            with a non temporal key
     * @param config the configuration
     * @param instanceName the class instance name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @return the needed method and imports
     */
    protected KeyValueHolder<IMethod, IImportList> createCountTemporalEntriesMethod(String methodName,
            DAOArtefactHolder artefacts, ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType dtoType,
            IDeclarationType dtoNonTemporalityKeyType, Configuration config, String instanceName,
            ModelTransformationResult modelTransformationResult, boolean implClass)
    {
        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // create input type
        IDeclarationType inputType = dtoNonTemporalityKeyType.clone();
        List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                inputType);
        if (imports != null)
        {
            for (String item : imports)
            {
                importList.addImport(item);
            }
        }
        IMethod method = new MethodImpl(methodName, null, LONG, PUBLIC, null, null);
        method.addParameter(new ParameterImpl("o", inputType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // add import className
        importList.addImport(dateType.getName());
        importList.addImport(List.class.getName());

        // define input parameter in case of time i frame
        List<String> inputParams = new ArrayList<String>();
        StringBuilder inputParamCheck = new StringBuilder();

        // add exception comment line
        IComment comment = new CommentImpl();

        // if all attributes are given, skip to single temporality range
        if (artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet().size() == artefacts
                .getTemporalityArtefacte().getTemporalityConfiguration().keySet().size())
        {
            IDeclarationType t = OOPluginHelper.getInstance().parseType(null,
                    artefacts.getTemporalityArtefacte().getTemporalityInterface().getName());
            String inputParam = "temporalityRange";
            method.addParameter(new ParameterImpl(inputParam, t, null));
            importList.addImport(artefacts.getTemporalityArtefacte().getTemporalityInterface().getFullqualifiedName());

            if (implClass)
            {
                comment.addComment("@see " + artefacts.getDAOInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName + "("
                        + inputType + "," + artefacts.getTemporalityArtefacte().getTemporalityInterface().getName() + ")");
                comment.remove("@param");
                // The range parameter is only recorded for the generated call when a body is
                // emitted, since the abstract variant needs no call list.
                inputParams.add(inputParam);
                inputParamCheck.append(IBatisDAORawMethodHelper.getInstance().createInputCheck(inputParam, "" + t, ex.getName()));
            }
            else
            {
                comment.addComment("<p>Counts all temporal entries by the given primary key.</p>\n\n"
                        + "<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName()
                        + "</code>.</p>");
                comment.addComment("@param", "o the non temporal key object.");
                comment.addComment("@param", inputParam + " the temporality range.");
                comment.addComment("@return", "the selected row as " + dtoType.getType() + " instance.");
            }
            comment.addComment("@exception", artefacts.getDataAccessException().getName());
        }
        else
        {
            // The @see text is built up piece by piece, because the parameter types are only known
            // while the attributes are iterated. The closing parenthesis is appended after the
            // loop.
            StringBuilder commentText = new StringBuilder();
            if (implClass)
            {
                // This reference names the raw interface, unlike the full-range branch, which
                // names the DAO interface.
                commentText.append("@see " + artefacts.getDAORawInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName
                        + "(" + inputType);
                comment.remove("@param");
            }
            else
            {
                comment.addComment("<p>Counts all temporal entries by the given primary key.</p>\n\n"
                        + "<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName()
                        + "</code>.</p>");
                comment.addComment("@param", "o the non temporal key object.");
            }

            // add date attributes
            for (String type : artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet())
            {
                // add input parameter
                IInterface i = artefacts.getTemporalityArtefacte().getTemporalTypeKeyInterface(type);
                IDeclarationType t = OOPluginHelper.getInstance().parseType(null, i.getName());

                String inputParam = type;
                inputParams.add(inputParam);
                importList.addImport(i.getFullqualifiedName());
                method.addParameter(new ParameterImpl(inputParam, t, null));
                inputParamCheck.append(IBatisDAORawMethodHelper.getInstance().createInputCheck(inputParam, "" + t, ex.getName()));
                if (implClass)
                {
                    commentText.append("," + i.getFullqualifiedName());
                }
                else
                {
                    comment.addComment("@param", inputParam + " the " + type + " date range.");
                }
            }

            if (implClass)
            {
                comment.addComment(commentText.toString() + ")");
            }
            else
            {
                comment.addComment("@return", "the selected row as " + dtoType.getType() + " instance.");
            }
            comment.addComment("@exception", artefacts.getDataAccessException().getName());
        }

        // Joins the collected parameter names in declaration order for the generated raw call. For
        // the abstract variant the list stays empty, and nothing uses the result.
        StringBuilder paramCall = new StringBuilder();
        for (String inputParam : inputParams)
        {
            if (paramCall.length() > 0)
            {
                paramCall.append(", ");
            }
            paramCall.append(inputParam);
        }

        if (implClass)
        {
            // create method code
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            String methodDescription = "Count " + dtoType + " record(s) with temporal information...";

            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + inputType, ex.getName())
                    + inputParamCheck.toString()
                    + IBatisDAORawMethodHelper.getInstance()
                            .createTryCatch(method, identifier, methodDescription, null, artefacts,
                                    "Long result = " + instanceName + ".countTemporalEntries(" + "o" + ", " + paramCall + ");\n"
                                            + METHOD_INDENT + "return result;",
                                    importList, config);
            method.addStatement(new StatementImpl(code, null));
        }
        else
        {
            // use abstract method
            method.setModifiers(null);
        }

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates a method to select all temporal values for one non temporal key.
     * 
     * @param methodName the method name
     * @param artefacts the DAO artefacts
     * @param queryConditionCodeGenerator the query condition code generator
     * @param dtoType the DTO type
     * @param dtoNonTemporalityKeyType the non temporal data type, if the temporal data used in combination
     *            with a non temporal key
     * @param config the configuration
     * @param instanceName the class instance name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @param isPrimaryKeyPersistedSupport defines if for each created method at least the method call
     *            'setIsPrimaryKeyPersisted(true)' was added (if method returns a object)
     * @return the needed method and imports
     */
    protected KeyValueHolder<IMethod, IImportList> createSearchTemporalEntriesMethod(String methodName,
            DAOArtefactHolder artefacts, ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, IDeclarationType dtoType,
            IDeclarationType dtoNonTemporalityKeyType, Configuration config, String instanceName,
            ModelTransformationResult modelTransformationResult, boolean implClass, boolean isPrimaryKeyPersistedSupport)
    {
        // define standard imports
        IImportList importList = new ImportListImpl(modelTransformationResult, null);

        // create input type
        IDeclarationType inputType = dtoNonTemporalityKeyType.clone();
        List<String> imports = ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                inputType);
        if (imports != null)
        {
            for (String item : imports)
            {
                importList.addImport(item);
            }
        }
        // The return type is parsed from text as a generic List of the DTO, so
        // createSetPrimaryKeyPersistedList can read the element type back from its first type
        // argument.
        IDeclarationType outputType = OOPluginHelper.getInstance().parseType(modelTransformationResult,
                "List<" + dtoType.toString() + ">");
        IMethod method = new MethodImpl(methodName, null, outputType, PUBLIC, null, null);
        method.addParameter(new ParameterImpl("o", inputType, null));
        IException ex = new ExceptionImpl(
                new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
        importList.addImport(artefacts.getDataAccessException().getType());
        method.addException(ex);

        // add import className
        importList.addImport(dateType.getName());
        importList.addImport(List.class.getName());

        // define input parameter in case of time i frame
        List<String> inputParams = new ArrayList<String>();
        StringBuilder inputParamCheck = new StringBuilder();

        // add exception comment line
        IComment comment = new CommentImpl();

        // if all attributes are given, skip to single temporality range
        if (artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet().size() == artefacts
                .getTemporalityArtefacte().getTemporalityConfiguration().keySet().size())
        {
            IDeclarationType t = OOPluginHelper.getInstance().parseType(null,
                    artefacts.getTemporalityArtefacte().getTemporalityInterface().getName());
            String inputParam = "temporalityRange";
            method.addParameter(new ParameterImpl(inputParam, t, null));
            importList.addImport(artefacts.getTemporalityArtefacte().getTemporalityInterface().getFullqualifiedName());

            if (implClass)
            {
                comment.addComment("@see " + artefacts.getDAORawInterface().getFullqualifiedName() + METHOD_SEPARATOR + methodName
                        + "(" + inputType + "," + artefacts.getTemporalityArtefacte().getTemporalityInterface().getName() + ")");
                comment.remove("@param");
                inputParams.add(inputParam);
                inputParamCheck.append(IBatisDAORawMethodHelper.getInstance().createInputCheck(inputParam, "" + t, ex.getName()));
            }
            else
            {
                comment.addComment("<p>Selects the all temporal entries by the given primary key.</p>\n\n"
                        + "<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName()
                        + "</code>.</p>");
                comment.addComment("@param", "o the non temporal key object.");
                comment.addComment("@param", inputParam + " the temporality range.");
                comment.addComment("@return", "the read entries.");
            }
            comment.addComment("@exception", artefacts.getDataAccessException().getName());
        }
        else
        {
            StringBuilder commentText = new StringBuilder();
            if (implClass)
            {
                // The @see target is the fixed name "searchTemporalEntries", the raw method
                // actually called, not the public method name.
                commentText.append("@see " + artefacts.getDAORawInterface().getFullqualifiedName() + "#searchTemporalEntries("
                        + inputType);
                comment.remove("@param");
            }
            else
            {
                comment.addComment("<p>Selects the all temporal entries by the given primary key.</p>\n\n"
                        + "<p>This method corresponds to the database entity <code>" + artefacts.getEntityUniqueName()
                        + "</code>.</p>");
                comment.addComment("@param", "o the non temporal key object.");
                comment.addComment("@return", "the read entries.");
            }
            comment.addComment("@exception", artefacts.getDataAccessException().getName());

            // add date attributes
            for (String type : artefacts.getTemporalityArtefacte().getDBTemporalityAttributes().keySet())
            {
                // add input parameter
                IInterface i = artefacts.getTemporalityArtefacte().getTemporalTypeKeyInterface(type);
                IDeclarationType t = OOPluginHelper.getInstance().parseType(null, i.getName());

                String inputParam = type;
                inputParams.add(inputParam);
                importList.addImport(i.getFullqualifiedName());
                method.addParameter(new ParameterImpl(inputParam, t, null));
                inputParamCheck.append(IBatisDAORawMethodHelper.getInstance().createInputCheck(inputParam, "" + t, ex.getName()));
                if (implClass)
                {
                    commentText.append("," + i.getFullqualifiedName());
                }
                else
                {
                    comment.addComment("@param", inputParam + " the " + type + " date range.");
                }
            }

            if (implClass)
            {
                comment.addComment(commentText.toString() + ")");
            }
        }

        StringBuilder paramCall = new StringBuilder();
        for (String inputParam : inputParams)
        {
            if (paramCall.length() > 0)
            {
                paramCall.append(", ");
            }
            paramCall.append(inputParam);
        }

        if (implClass)
        {
            // create 'isPrimaryKeyPersisted' code
            boolean supportIsPrimaryKeyPersisted = isPrimaryKeyPersistedSupport && artefacts.getDTOKeyAttributeMapping() != null
                    && artefacts.getDTOKeyAttributeMapping().getAttributes() != null
                    && !artefacts.getDTOKeyAttributeMapping().getAttributes().isEmpty();
            // The full generic text, for example "List<FooDTO>", is used as the local variable
            // type in the generated body.
            String className = outputType.toString();

            // create method code
            String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + methodName;
            String label = "Read " + dtoType + " record(s) with temporal information...";

            String code = IBatisDAORawMethodHelper.getInstance().createInputCheck("o", "" + inputType, ex.getName())
                    + inputParamCheck.toString()
                    + IBatisDAORawMethodHelper.getInstance()
                            .createTryCatch(method, identifier, label, null, artefacts,
                                    className + " result = " + instanceName + ".searchTemporalEntries(" + "o" + ", " + paramCall
                                            + ");\n"
                                            + createSetPrimaryKeyPersistedList(dtoType, "result", supportIsPrimaryKeyPersisted)
                                            + METHOD_INDENT + "return result;",
                                    importList, config);
            method.addStatement(new StatementImpl(code, null));
        }
        else
        {
            // use abstract method
            method.setModifiers(null);
        }

        method.setComment(comment);
        return new KeyValueHolder<IMethod, IImportList>(method, importList);
    }

    /**
     * This method creates the additional user defined query methods.
     * 
     * @param artefacts the artefacts to use
     * @param queryConditionCodeGenerator the query condition code generator
     * @param config the configuration
     * @param instanceName the method caller name
     * @param modelTransformationResult the transformation result
     * @param implClass defines if a implementation or abstract class should be created
     * @param isPrimaryKeyPersistedSupport defines if for each created method at least the method call
     *            'setIsPrimaryKeyPersisted(true)' was added (if method returns a object)
     * @return the created methods
     */
    protected List<KeyValueHolder<IMethod, IImportList>> createUserDefinedQueryMethods(DAOArtefactHolder artefacts,
            ISQLQueryConditionCodeGenerator queryConditionCodeGenerator, Configuration config, String instanceName,
            ModelTransformationResult modelTransformationResult, boolean implClass, boolean isPrimaryKeyPersistedSupport)
    {
        // The helper creates the signatures; bodies are only added below for implementation
        // classes. The list is assumed to be parallel to getAdditionalDAOMethods(), because
        // elements are matched by position.
        List<KeyValueHolder<IMethod, IImportList>> result = IBatisDAORawMethodHelper.getInstance().createAdditionalMethods(artefacts,
                queryConditionCodeGenerator, config, modelTransformationResult, implClass, false, false, false);
        if (implClass && result != null)
        {
            // create 'isPrimaryKeyPersisted' code
            boolean supportIsPrimaryKeyPersisted = isPrimaryKeyPersistedSupport && artefacts.getDTOKeyAttributeMapping() != null
                    && artefacts.getDTOKeyAttributeMapping().getAttributes() != null
                    && !artefacts.getDTOKeyAttributeMapping().getAttributes().isEmpty();

            int idx = 0;
            for (KeyValueHolder<IMethod, IImportList> h : result)
            {
                // Relies on the index-aligned order. A filtered or reordered result list would
                // pair a method with the wrong file name.
                AdditionalDAOMethod daoMethodReference = artefacts.getAdditionalDAOMethods().get(idx);

                // set a default implementation
                IMethod m = h.getKey();
                // Replaces any existing implementation, so each method receives exactly the one
                // statement added below.
                m.setImplementation(new ImplementationImpl(null));
                m.getComment().addComment("@exception", artefacts.getDataAccessException().getName());

                IException ex = new ExceptionImpl(
                        new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(artefacts.getDataAccessException().getName())), null);
                h.getValue().addImport(artefacts.getDataAccessException().getType());
                m.addException(ex);

                StringBuilder paramCall = new StringBuilder();
                StringBuilder paramChecks = new StringBuilder();
                // Each parameter is null-checked in declaration order and passed through unchanged
                // to the raw method of the same name.
                if (m.getParameters() != null)
                {
                    for (IParameter p : m.getParameters())
                    {
                        if (paramCall.length() > 0)
                        {
                            paramCall.append(", ");
                        }
                        paramCall.append(p.getName());
                        paramChecks.append(IBatisDAORawMethodHelper.getInstance().createInputCheck(p.getName(), "" + p.getType(),
                                ex.getName()));
                    }
                }

                String callResult = "";
                String returnValue = "";
                // Void methods get no result variable and no return. For non-void results the
                // persisted marker only applies to List return types; any other type gets an empty
                // snippet.
                if (m.getReturnType() != null)
                {
                    callResult = "" + m.getReturnType().toString() + " result = ";
                    returnValue = "\n" + createSetPrimaryKeyPersistedList(m.getReturnType(), "result", supportIsPrimaryKeyPersisted);
                    returnValue = returnValue + "        return result;";
                }
                String identifier = artefacts.getDAOClass().getFullqualifiedName() + METHOD_SEPARATOR + m.getName();
                m.addStatement(new StatementImpl(paramChecks.toString() + IBatisDAORawMethodHelper.getInstance().createTryCatch(m,
                        identifier, "Do " + m.getName(), daoMethodReference.getFileName(), artefacts,
                        callResult + instanceName + "." + m.getName() + "(" + paramCall.toString() + ");" + returnValue, h.getValue(),
                        config), null));
                idx++;
            }
        }
        return result;
    }

    /**
     * This method creates the code snippet to call the setIsPrimaryKeyPersisted(true) method for given
     * variable.
     * 
     * @param t the variable name
     * @param isPrimaryKeyPersistedSupport defines if the code should be created
     * @return the created code snippet
     */
    public String createSetPrimaryKeyPersisted(String t, boolean isPrimaryKeyPersistedSupport)
    {
        // Returns an empty string when disabled, so callers can always concatenate the result.
        if (!isPrimaryKeyPersistedSupport)
        {
            return "";
        }
        // Besides setting the flag, this clears the changed attribute set, so a later selective
        // update only sees edits made after the load.
        return "        \n" + "        // set is primary key persisted\n" + "        if (" + t + " != null)\n" + METHOD_INDENT + "{\n"
                + METHOD_INDENT + "    " + t + "." + SET_IS_PRIMARY_KEY_PERSISTED_METHOD_NAME + "(true);\n" + METHOD_INDENT + "    "
                + t + ".clearChangedAttributeNameSet();\n" + METHOD_INDENT + "}\n";
    }

    /**
     * This method creates the code snippet to call the setIsPrimaryKeyPersisted(true) method for given
     * variable.
     * 
     * @param type the variable type
     * @param variableName the variable name
     * @param isPrimaryKeyPersistedSupport defines if the code should be created
     * @return the created code snippet
     */
    public String createSetPrimaryKeyPersistedList(IDeclarationType type, String variableName, boolean isPrimaryKeyPersistedSupport)
    {
        if (!isPrimaryKeyPersistedSupport)
        {
            return "";
        }

        // Only a raw type named exactly "List" is handled. Other collection types get no marker.
        if (!"List".equals(type.getType()))
        {
            return "";
        }
        if (type.getGenericType() == null || type.getGenericType().getTypeArguments() == null
                || type.getGenericType().getTypeArguments().size() == 0)
        {
            return "";
        }

        // The element type is taken from the first generic argument. Without a resolvable element
        // type no loop is generated, so raw or unresolved lists are left as they are.
        IDeclarationType wildcardType = type.getGenericType().getTypeArguments().get(0).getWildcardType();
        if (wildcardType == null)
        {
            return "";
        }
        // The loop variable is named "o". The generated methods only use this after parameter
        // checks inside the try block, where no other local "o" is declared.
        return "        \n" + "        // set is primary key persisted\n" + "        for (" + wildcardType.getType() + " o: "
                + variableName + ")\n" + METHOD_INDENT + "{\n" + METHOD_INDENT + "    o." + SET_IS_PRIMARY_KEY_PERSISTED_METHOD_NAME
                + "(true);\n" + METHOD_INDENT + "}\n";
    }

    /**
     * This method creates the code to check if an primary key is persisted.
     * 
     * @param t the variable name
     * @param dataType the variable data type
     * @param isPrimaryKeyPersistedSupport defines if the code should be created
     * @return the created code snippet
     */
    public String createIsPrimaryKeyPersisted(String t, String dataType, boolean isPrimaryKeyPersistedSupport)
    {
        if (!isPrimaryKeyPersistedSupport)
        {
            return "";
        }

        // Returns true from the generated exists method as soon as the object reports a persisted
        // key. The text ends with the method indent, so the following try/catch continues at body
        // indentation.
        return "// check if primary key is persisted\n" + "        if (" + t + ".isPrimaryKeyPersisted())\n" + METHOD_INDENT + "{\n"
                + METHOD_INDENT + "    log.debug(\"Primary key already exists in " + dataType + ".\" );\n" + METHOD_INDENT
                + "    return true;\n" + METHOD_INDENT + "}\n" + METHOD_INDENT + "\n" + METHOD_INDENT;
    }
}
