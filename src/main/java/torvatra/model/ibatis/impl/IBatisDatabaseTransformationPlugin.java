package torvatra.model.ibatis.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.ibatis.ISQLQueryConditionCodeGenerator;
import torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator;
import torvatra.model.impl.StringFileModelRepository;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.oo.dao.impl.AbstractDAOTransformationPlugin;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.util.KeyValueHolder;

/**
 * This plugin can be used to create ibatis xml statements.<p>
 * 
 */
public class IBatisDatabaseTransformationPlugin extends AbstractDAOTransformationPlugin
{
    /** The logger */
    private static final Logger log = Logger.getLogger(IBatisDatabaseTransformationPlugin.class);

    /** The select created key after insert code generator */
    private ISelectCreatedKeyAfterInsertCodeGenerator selectCreatedKeyAfterInsertCodeGenerator;
    
    /** The SQL query condition code generator */
    private ISQLQueryConditionCodeGenerator temporalitySQLQueryCodeGenerator;
    
    /** All iBatis config files */
    private IBatisConfigFiles iBatisConfigFiles;
    
    
    /**
     * Initialize the transformation
     * 
     * @param modelConfiguration the model configuration
     * @param pluginConfiguration the plugin configuration
     * @param verbose the verbose modus
     * @param logInfo the log information
     * @return true if init was successful
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose,
        LogInformation logInfo)
    {
        // Only properties with the "xml." prefix go into this configuration, so a key "xml.indent"
        // is seen here as "indent"; the result is only logged, not kept.
        Configuration config = new Configuration(Configurator.getSubConfig(pluginConfiguration.getProperties(), "xml.", true));
        if (log.isDebugEnabled()) {
            log.debug(logInfo, "Create xml config: " + config);
        }
        
        // Both generators are set before the superclass is initialized, so they already exist if
        // anything triggered by super.initialize creates DAO methods.
        selectCreatedKeyAfterInsertCodeGenerator = IBatisConfigHelper.getInstance().getSelectCreatedKeyAfterInsertCodeGenerator(logInfo, pluginConfiguration);
        temporalitySQLQueryCodeGenerator = IBatisConfigHelper.getInstance().getSQLQueryConditionCodeGenerator(logInfo, pluginConfiguration);
        return super.initialize(modelConfiguration, pluginConfiguration, verbose, logInfo);
    }
    
    /* (non-Javadoc)
     * @see torvatra.model.transformation.ITransformationPlugin#transform(torvatra.logger.LogInformation, torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories, torvatra.model.IModelRepositories)
     */
    @Override
    public ModelTransformationResult transform(final LogInformation logInfo, final IModelFilter inputFilter, final IModelFilter outputFilter,
        final IModelRepositories inputModels, final IModelRepositories outputModels)
    {
        // A fresh collector on each run, so config files from an earlier transform are never
        // listed in the base configuration of this one.
        iBatisConfigFiles = new IBatisConfigFiles();
       
        // The superclass runs the DAO creation, which fills iBatisConfigFiles through createDAO;
        // the base file below can only list those files once this call has returned.
        ModelTransformationResult result = super.transform(logInfo, inputFilter, outputFilter, inputModels, outputModels);
        try {
            // The output repository is cast to StringFileModelRepository; any other repository
            // type makes this throw, and the catch turns that into an error in the result.
            IBatisConfigHelper.getInstance().createIBatisBaseConfigurationFile((StringFileModelRepository)outputModels.getModelRepository(null, DAO_CONFIG_MODEL, null), getPluginConfiguration(), xmlConfig, iBatisConfigFiles);
        }
        catch (Throwable e) {
            result.addError("(DB-MODEL) Could not create iBatis map config file!", e);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see torvatra.model.oo.dao.impl.AbstractDAOTransformationPlugin#createDAO(torvatra.model.IModelRepositories, torvatra.model.oo.IWritableOOModelRepository, torvatra.model.dependency.IDependencyResolver, torvatra.model.transformation.ModelTransformationResult, torvatra.model.oo.dao.DAOArtefactHolder)
     */
    @Override
    protected void createDAO(IModelRepositories outputModels, IWritableOOModelRepository rep, IDependencyResolver<ICompilationUnit> dependencyResolver,
        ModelTransformationResult modelTransformationResult, DAOArtefactHolder artefacts)
    {
        // The superclass builds the DAO artefacts first; the iBatis DAO configuration file is
        // written from those artefacts afterwards.
        super.createDAO(outputModels, rep, dependencyResolver, modelTransformationResult, artefacts);
        // Same DAO config repository and cast as in transform; each DAO config file is recorded in
        // iBatisConfigFiles for the later base file.
        StringFileModelRepository configRep = (StringFileModelRepository)outputModels.getModelRepository(null, DAO_CONFIG_MODEL, null);
        IBatisConfigHelper.getInstance().createIBatisDAOConfigurationFile(configRep, getPluginConfiguration(), iBatisConfigFiles,
            modelTransformationResult, artefacts);
    }
    
    /**
     * Create the dao methods
     * 
     * @param artefacts the temporary artefacts
     * @param config the configuration
     * @param instanceName the instance name
     * @param modelTransformationResult the model transformation result
     * @param implClass true if this will be an implementation class
     * @param readOnly true if only read only methods should be created
     * @param isPrimaryKeyPersistedSupport true if primary key updates are allowed
     * @return the list of dao methods and their imports
     */
    @Override
    protected List<KeyValueHolder<IMethod, IImportList>> createDAOMethods(DAOArtefactHolder artefacts, Configuration config, String instanceName,
        ModelTransformationResult modelTransformationResult, boolean implClass, boolean readOnly, boolean isPrimaryKeyPersistedSupport)
    {
        // Creation is handed to the helper together with the two generators from initialize, so
        // initialize must run before any DAO methods are built.
        return IBatisDAOMethodHelper.getInstance().createDAOMethods(artefacts, getPluginConfiguration().getCodeFormatting(),
            selectCreatedKeyAfterInsertCodeGenerator, temporalitySQLQueryCodeGenerator, config, instanceName, modelTransformationResult,
            implClass, readOnly, isPrimaryKeyPersistedSupport);
    }

    /* (non-Javadoc)
     * @see torvatra.model.oo.dao.impl.AbstractDAOTransformationPlugin#createDAORawMethods(torvatra.model.oo.dao.DAOArtefactHolder, torvatra.resource.Configuration, torvatra.model.transformation.ModelTransformationResult, boolean, boolean)
     */
    @Override
    protected List<KeyValueHolder<IMethod, IImportList>> createDAORawMethods(DAOArtefactHolder artefacts, Configuration config, ModelTransformationResult modelTransformationResult, boolean implClass, boolean readOnly)
    {
        // The result map config is created before the raw methods, which are generated from the
        // same artefacts right after it.
        IBatisConfigHelper.getInstance().createIBatisResultMapConfig(getLogInformation(), artefacts, config, modelTransformationResult);
        return IBatisDAORawMethodHelper.getInstance().createDAOMethods(artefacts, getPluginConfiguration().getCodeFormatting(),
            selectCreatedKeyAfterInsertCodeGenerator, temporalitySQLQueryCodeGenerator, config, modelTransformationResult,
            implClass, readOnly);
    }

    /* (non-Javadoc)
     * @see torvatra.model.oo.dao.impl.AbstractDAOTransformationPlugin#createSQLCondition(java.lang.String, java.lang.String, java.lang.Integer, java.lang.String, java.lang.String)
     */
    @Override
    protected String createSQLCondition(String dbAttrName, String objectName, Integer counter, String startOperation, String endOperation)
    {
        PluginConfiguration.CodeFormatting codeFormatting = getPluginConfiguration().getCodeFormatting();
        // The property name is objectName with counter appended; a null counter adds nothing to
        // the name, e.g. "obj" and 2 give "obj2".
        String result = "  <isNotNull property=\"" + objectName + (counter != null ? counter.toString() : "") + "\">" + codeFormatting.getNewline();
        result += "  AND " + dbAttrName + " " + startOperation;
        // The "&n" placeholder is only written when there is a counter, e.g. "NAME =" with counter
        // 3 becomes "AND NAME = &3" inside the isNotNull block.
        if (counter != null) {
            result += " &" + counter;    
        }
        result += endOperation + codeFormatting.getNewline(); 
        result += "  </isNotNull>" + codeFormatting.getNewline();
        return result;
    }

    /**
     * This contains all iBatis base/dao config files.<p>
     * 
     */
    class IBatisConfigFiles {
        
        /** The list of all files */
        private List<String> files = new ArrayList<String>();
        
        /** The model information */
        private IModelInformation modelInformation = null;
        
        /**
         * Set the model information
         * 
         * @param modelInformation the model information to set
         */
        public void setModelInformation(IModelInformation modelInformation)
        {
            this.modelInformation = modelInformation;
        }
        
        /**
         * Get the model information
         * 
         * @return the model information
         */
        public IModelInformation getModelInformation()
        {
            return modelInformation;
        }
        
        /**
         * Get the number of elements
         * 
         * @return the number of elements
         */
        public int size() {
            return files.size();
        }
        
        /**
         * Get all config files
         * 
         * @return all config files
         */
        public List<String> getFiles() {
            // The live list is returned, so callers can change the collected files directly.
            return files;
        }
        
        /**
         * Add a new config file
         * 
         * @param configFile the file to add
         */
        public void add(String configFile) {
            files.add(configFile);
        }
    }

}
