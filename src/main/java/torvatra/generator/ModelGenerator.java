package torvatra.generator;

import java.io.IOException;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.logger.SimpleLogInformation;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelReader;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.IModelWriter;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelConfigurationImpl;
import torvatra.model.impl.ModelRepositoriesImpl;
import torvatra.model.transformation.IModelTransformator;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.impl.ModelTransformatorImpl;
import torvatra.model.util.ModelGeneratorResultUtil;
import torvatra.util.ProgressMonitor;
import torvatra.util.StringHelper;
import torvatra.util.formatter.ByteDifferenceFormatter;
import torvatra.util.formatter.TimeDifferenceFormatter;
import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.ProfileMarkerFactory;
import torvatra.util.profile.ProfileStack;

/**
 * Model generator, it reads, transforms and writes the model.
 * To use it, please create an object of this:
 * <ul>
 * <li>First set the configuration (see {@link #readModelConfiguration(String)}</li>
 * <li>Then call the method processModeling.</li>
 * </ul>
 * 
 */
public class ModelGenerator
{
    /** Logging. */
    private final static LogInformation LOGINFO = new SimpleLogInformation("TORVATRA-GEN");

    /** Logging. */
    private final static Logger log = Logger.getLogger(ModelGenerator.class);

    /** Show a verbose mode. */
    private boolean verbose;

    /** The log information. */
    private LogInformation logInfo;
    
    /**
     * The model configuration to use.
     */
    private IModelConfiguration modelConfig;
    
    /** The model transformator. */
    private IModelTransformator modelTransformator;  

    /**
     * Default constructor, this uses {@link #LOGINFO} as log information.
     */
    public ModelGenerator()
    {
        // Delegates so the default configuration and transformator are built with the same LOGINFO
        // that becomes this generator's log information.
        this(LOGINFO);
    }

    /**
     * Constructor with a special log information object.
     * @param logInfo the log information object.
     */
    public ModelGenerator(LogInformation logInfo)
    {
        // The configuration and transformator get this log information at construction, before
        // this.logInfo is assigned below.
        this(new ModelConfigurationImpl(logInfo), new ModelTransformatorImpl(logInfo));
        // Must be set here because the two-argument constructor never assigns logInfo, and later
        // logging passes it unchanged.
        this.logInfo = logInfo;
        this.verbose = false;
    }
    
    /**
     * Constructor with a special model configuration object to use.
     * 
     * @param modelConfiguration the model configuration.
     * @param modelTransformator the model transforation.
     */
    public ModelGenerator(IModelConfiguration modelConfiguration, IModelTransformator modelTransformator)
    {
        // This constructor leaves logInfo null until setLogInformation is called, so
        // processModeling logs with null log information until then.
        this.modelConfig = modelConfiguration;
        this.modelTransformator = modelTransformator;
    }

    /**
     * Set the log information.
     * 
     * @param logInfo the log info to set.
     */
    public void setLogInformation(LogInformation logInfo)
    {
        this.logInfo = logInfo;
        // Forwards to the configuration unconditionally, so modelConfig must not be null here,
        // unlike in setVerbose.
        modelConfig.setLogInformation(logInfo);
        // Only the built-in transformator type exposes a log information setter; other
        // implementations keep whatever they were built with.
        if (modelTransformator instanceof ModelTransformatorImpl)
        {
            ((ModelTransformatorImpl) modelTransformator).setLogInformation(logInfo);
        }
    }

    /**
     * Set the verbose.
     * 
     * @param verbose the verbose to set.
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
        // Guarded because the two-argument constructor accepts a null configuration.
        if (modelConfig != null)
        {
            modelConfig.setVerbose(verbose);
        }
    }
    
    /**
     * Set the base input model path, which prefixes all models.
     * 
     * @param baseInputModelPath the base input model path to set.
     */
    public void setBaseInputModelPath(String baseInputModelPath)
    {
        String p = baseInputModelPath;
        // Null becomes an empty prefix so the configuration never receives null.
        if (p == null)
        {
            p = "";
        }
        // Backslashes become forward slashes, so "C:\models\in" is stored as "C:/models/in".
        p = StringHelper.replace(p, "\\", "/");
        modelConfig.setBaseInputModelPath(p);
    }
    
    /**
     * Set the output model path, which prefixes all models.
     * 
     * @param outputModelPath the output model path to set.
     */
    public void setOutputModelPath(String outputModelPath)
    {
        modelConfig.setOutputModelPath(outputModelPath);
    }
    
    /**
     * Process the translation.
     * 
     * @param inputList the input list to read.
     * @param inputFilter the input filter.
     * @param inputTransformFilter the transform input filter.
     * @param outputTransformFilter the transform output filter.
     * @param outputFilter the output filter.
     * @param progressMonitor the progress monitor.
     * @return true if the processing was not successful.
     * @throws ModelGeneratorException on any errors.
     */
    public boolean processModeling(List<String> inputList, 
                IModelFilter inputFilter, IModelFilter inputTransformFilter, IModelFilter outputTransformFilter, IModelFilter outputFilter,
                ProgressMonitor progressMonitor) throws ModelGeneratorException
    {
        // Taken before initialization so the reported duration includes it, and even failed runs
        // log a time.
        long startTime = System.currentTimeMillis();
        
        boolean successful = false;
        StringBuilder resultBuffer = new StringBuilder();
        
        log.info(logInfo, "Process modeling...");
        log.increaseHierarchyLevel(logInfo);
        logConfiguration();
        ModelGeneratorResult result = new ModelGeneratorResult(logInfo);
        
        // Runs outside the try block, so this exception reaches the caller directly without the
        // closing duration log; the level opened above is closed by hand first.
        if (modelTransformator.initialize(modelConfig.getTransformationPlugins()) == false)
        {
            log.decreaseHierarchyLevel(logInfo);
            throw new ModelGeneratorException("Could not initialize the transformation models!");
        }
        
        // Any exception from reading, transforming or writing is only logged as fatal and not
        // rethrown, so the caller sees just the returned flag.
        try
        {
            IModelRepositories inputModelReps = new ModelRepositoriesImpl();
            log.info(logInfo, "Read input models...");
            log.increaseHierarchyLevel(logInfo);
            readModels(inputList, inputFilter, inputModelReps, result, progressMonitor);
            log.decreaseHierarchyLevel(logInfo);
            
            IModelRepositories outputModelReps = new ModelRepositoriesImpl();
            log.info(logInfo, "Transform models...");
            log.increaseHierarchyLevel(logInfo);
            ModelTransformationResult transResult = transformModels(inputTransformFilter, inputModelReps, outputTransformFilter, outputModelReps, progressMonitor);
            result.addResult(transResult);
            log.decreaseHierarchyLevel(logInfo);
            
            // Any ERROR-type entry from reading or transformation skips writing entirely, leaving
            // successful false.
            if (result == null || result.hasErrors(ModelGeneratorResult.ErrorType.ERROR))
            {
                log.debug(logInfo, result);
                log.error(logInfo, "Give up, too many errors!");
            }
            else
            {   
                log.info(logInfo, "Write output models...");
                log.increaseHierarchyLevel(logInfo);
                writeModels(modelConfig.getOutputModelPath(), outputFilter, outputModelReps, result, progressMonitor);
                log.decreaseHierarchyLevel(logInfo);
    
                successful = true;
            }
            
            // Collects messages even after a successful write, since hasErrors() without a type
            // may also count lesser entries.
            if (result.hasErrors())
            {
                resultBuffer.append("Modeling messages:\n");
                // Formats the messages with a parameter of 50 for the summary block logged below.
                resultBuffer.append(ModelGeneratorResultUtil.getInstance().prepare(result, 50));
            }
        }
        catch (Exception e)
        {
            log.fatal(logInfo, "Error occured while calling ModelGenerator: " + e.getMessage(), e);
        }
        finally
        {
            // Closes the level opened after "Process modeling..." on every path that reaches the
            // try.
            log.decreaseHierarchyLevel(logInfo);
            
            if (resultBuffer.length() > 0)
            {
                // A separator of 63 dashes frames the collected messages.
                String line = StringHelper.prepareString(63, '-').toString();
                log.info(logInfo, "");
                log.info(logInfo, line);
                log.info(logInfo, resultBuffer.toString());
                log.info(logInfo, line);
            }
            
            long totalTime = System.currentTimeMillis() - startTime;
            TimeDifferenceFormatter f = new TimeDifferenceFormatter();
            String time = f.formatAsString(totalTime);
            if (successful)
            {
                log.info(logInfo, "End successful - duration: " + time);   
            }
            else
            {
                log.warn(logInfo, "End with error(s) - duration: " + time);     
            }
        }
        
        // Inverted: true means the processing failed, matching the documented return value.
        return (successful == false);
    }
    
    /**
     * Read the model configuration.
     * @param configName the model configuration name.
     */
    public void readModelConfiguration(String configName)
    {
        modelConfig.readConfig(configName);
    }
    
    /**
     * Read the additional model configuration.
     * @param configName the model configuration name.
     */
    public void readAdditionalConfig(String configName)
    {
        modelConfig.readAdditionalConfig(configName);
    }
    
    /**
     * Read the list of models and add the models to the model repository.
     *  
     * @param inputList the input list.
     * @param filter the filter.
     * @param modelRepositories the model repositories to add.
     * @param result the model generator result.
     * @param progressMonitor the progress monitor.
     * @throws ModelGeneratorException on any errors.
     */
    @SuppressWarnings("resource")
    protected void readModels(List<String> inputList, IModelFilter filter, 
            IModelRepositories modelRepositories,
            ModelGeneratorResult result,
            ProgressMonitor progressMonitor) throws ModelGeneratorException
    {
        // A null or empty list is treated as nothing to read, not as an error.
        if (inputList == null)
        {
            return;
        }
        
        // The count is logged before the empty check, so an empty list still logs "Found 0".
        log.info(logInfo, "Found " + inputList.size() + " input model(s)...");
        if (inputList.size() <= 0)
        {
            return;
        }
        
        // Opened only after both early returns, so the finally block's decrease always matches.
        log.increaseHierarchyLevel(logInfo);
        
        int counter = 0;
        IProfileMarker profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker(this.getClass().getName() + "#readModels");
        ProfileStack.getInstance().start(profileMarker);
        try
        {          
            for (String modelName : inputList)
            {
                // Inputs without a matching reader are reported as errors, so the run ends with
                // errors and nothing is written.
                IModelReader modelReader = modelConfig.getReader(modelName);
                if (modelReader != null)
                {
                    String msg = "Read the model " + modelName + ".";
                    // The progress monitor is used without a null check, so callers must pass one
                    // whenever there is input.
                    progressMonitor.setText("    " + msg);
                    progressMonitor.resetSpinCount();
                    log.debug(logInfo, "Read the model " + modelName + " with reader " + modelReader.getClass().getName()
                    		+ " (supported types:" + prepareModelTypes(modelReader.getSupportedModelTypes()) + ")");
                    log.increaseHierarchyLevel(logInfo);
                    // The base path is pushed into each reader before reading so model names
                    // resolve against it.
                    modelReader.setBaseInputModelPath(modelConfig.getBaseInputModelPath());
                    try
                    {
                        List<? extends IModelRepository> reps = modelReader.read(modelName, result, progressMonitor);
                        for (IModelRepository inputModelRep : reps)
                        {
                            // Input repositories are marked read-only before registration, so
                            // later stages cannot modify input models.
                            inputModelRep.readOnly();
                            modelRepositories.addModelRepository(inputModelRep);
                            // Counts repositories, not input names; one input can yield several or
                            // none.
                            counter++;
                        }
                    }
                    catch (IOException e)
                    {
                        log.warn(logInfo, "Could not read model " + modelName + ", give up: " + e.getMessage(), e);
                        // The first unreadable model aborts the whole read; repositories already
                        // added stay in modelRepositories.
                        throw new ModelGeneratorException("Could not read model " + modelName, e);
                    }
                    finally
                    {
                        log.decreaseHierarchyLevel(logInfo);
                    }
                }
                else
                {
                    log.warn(logInfo, "No valid reader found for " + modelName + "!");
                    result.addError("No valid reader found for " + modelName + "!");
                }
            }
        }
        finally
        {
            // Ends the profile marker and closes the hierarchy level even when a read aborts,
            // though the "successful" count is then logged too.
            ProfileStack.getInstance().end(profileMarker);
            
            log.decreaseHierarchyLevel(logInfo);
            log.info(logInfo, "Read successful " + counter + " model element(s).");
        } 
    }
    
    /**
     * Transform the given models.
     * 
     * @param inputFilter the input filter.
     * @param inputModelReps the input model repository.
     * @param outputFilter the output filter.
     * @param outputModelReps the output model repository.
     * @param progressMonitor the progress monitor.
     * @return the transformation result.
     * @throws ModelGeneratorException on any errors.
     */
    protected ModelTransformationResult transformModels(IModelFilter inputFilter, IModelRepositories inputModelReps, 
            IModelFilter outputFilter, IModelRepositories outputModelReps,
            ProgressMonitor progressMonitor) throws ModelGeneratorException
    {
        // Without a transformator, null is returned; processModeling calls initialize on it
        // beforehand, so this path is not reached from there.
        if (modelTransformator == null)
        {
            return null;
        }
        
        String msg = "Transform the modell";
        progressMonitor.setText("    " + msg);
        progressMonitor.resetSpinCount();
        log.debug(logInfo, msg + "...");
        log.increaseHierarchyLevel(logInfo);
        
        ModelTransformationResult result = new ModelTransformationResult(logInfo);
        IProfileMarker profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker(this.getClass().getName() + "#transformModels");
        ProfileStack.getInstance().start(profileMarker);
        try
        {
            // The transformator fills outputModelReps; input repositories are only read here.
            result.addResult(modelTransformator.transform(inputFilter, outputFilter, inputModelReps, outputModelReps, progressMonitor));
        }
        catch (Exception e)
        {
            msg = "Could not transform the model, give up: " + e.getMessage();
            // The warning is recorded in a result that is then discarded, because the exception
            // below replaces the return value.
            result.addWarn(msg);
            log.warn(logInfo, msg, e);
            throw new ModelGeneratorException("Could not transform the modek!", e);
        }
        finally
        {
            ProfileStack.getInstance().end(profileMarker);
            log.decreaseHierarchyLevel(logInfo);
        }
        
        return result;
    }
    
    /**
     * Write the models.
     * 
     * @param outputPath the output path.
     * @param filter the write filter.
     * @param modelRepositories the model repositories.
     * @param result the model result.
     * @param progressMonitor the progress monitor.
     * @throws ModelGeneratorException on any errors.
     */
    protected void writeModels(String outputPath, 
            IModelFilter filter, IModelRepositories modelRepositories,
            ModelGeneratorResult result,
            ProgressMonitor progressMonitor) throws ModelGeneratorException
    {
        // A null output path silently skips writing, and processModeling still reports success.
        if (outputPath == null)
        {
            return;
        }
        
        // Logs the count before the empty check, so zero output repositories still log "Found 0".
        log.info(logInfo, "Found " + modelRepositories.size() + " output model(s)...");
        if (modelRepositories.size() <= 0)
        {
            return;
        }
        
        // Opened only after both early returns so the finally block's decrease stays balanced.
        log.increaseHierarchyLevel(logInfo);
        
        int numberOfFiles = 0;
        long numberOfBytes = 0;
        IProfileMarker profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker(this.getClass().getName() + "#writeModels");
        ProfileStack.getInstance().start(profileMarker);
        try
        {          
            for (IModelRepository rep : modelRepositories.getRepositories())
            {
                // Dereferences rep and its model information before the null check further down,
                // so that check cannot catch either value being null.
                IModelInformation modelInformation = rep.getModelInformation();
                
                ModelType modelType = modelInformation.getModelType();
                String modelName = modelInformation.getModelName();
                String fileName = modelInformation.getFileName();
                // An empty file name falls back to the model name for messages and profile marker
                // names.
                if (fileName == null || fileName.length() == 0)
                {
                    fileName = modelName;
                }
                
                if ((rep == null) || (rep.getModelInformation() == null))
                {
                    log.error(logInfo, "Could not find writer of invalid model!");    
                }
                else
                {
                    IModelWriter modelWriter = modelConfig.getWriter(rep.getModelInformation(), outputPath);
                    if (modelWriter == null)
                    {
                        log.error(logInfo, "No valid writer found: " + rep.getModelInformation());
                        // A missing writer aborts the run; repositories not yet written are never
                        // output.
                        throw new ModelGeneratorException("No valid writer found: " + rep.getModelInformation().getFileName() + "!");
                    }
    
                    String msg = "Write the model " + fileName + " (" + modelType + ").";
                    progressMonitor.setText("    " + msg);
                    progressMonitor.resetSpinCount();
                    log.debug(logInfo, "Write the model " + fileName + " (" + modelType + ") with writer "  + modelWriter.getClass().getName()
        					+ " (supported types:" + prepareModelTypes(modelWriter.getSupportedModelTypes()) + ")");
                    log.increaseHierarchyLevel(logInfo);  
                    // A separate profile marker per file name gives timing for each written model.
                    IProfileMarker profileMarkerFile = ProfileMarkerFactory.getInstance().createProfileMarker(this.getClass().getName() + "#" + fileName);
                    ProfileStack.getInstance().start(profileMarkerFile);
                    try
                    {
                        IModelWriter.IModelWriterResult writerResult = modelWriter.write(
                                                            outputPath,
                                                            rep, filter,
                                                            result,
                                                            progressMonitor);
                        // Zero written files is only informational and does not count as failure.
                        int modelCounter = writerResult.getNumberOfWrittenFiles();
                        if (modelCounter == 0)
                        {
                            log.info(logInfo, "The output model contains no files to write!");    
                        }
                        
                        numberOfFiles += modelCounter;
                        // Bytes are accumulated as long so large outputs do not overflow an int
                        // total.
                        numberOfBytes += writerResult.getNumberOfWrittenBytes();
                    }
                    catch (IOException e)
                    {
                        log.warn(logInfo, "Could not write the model " + fileName + ", give up: " + e.getMessage(), e);
                        // Marks the spinner as failed before aborting so the monitor shows the
                        // write failure.
                        progressMonitor.doSpinFail();
                        throw new ModelGeneratorException("Could not write model " + fileName, e);
                    }
                    finally
                    {   
                        ProfileStack.getInstance().end(profileMarkerFile);
                        log.decreaseHierarchyLevel(logInfo);
                    }
                }
            }
        }
        finally
        {
            // Logs totals even after an aborted write, so the counts then cover only models
            // finished before the failure.
            ProfileStack.getInstance().end(profileMarker);
            
            log.decreaseHierarchyLevel(logInfo);
            ByteDifferenceFormatter f = new ByteDifferenceFormatter();
            String resultString = f.formatAsString(numberOfBytes);
            // Picks the plural wording only for more than one file; zero and one use the singular.
            if (numberOfFiles > 1)
            {
                log.info(logInfo, "Wrote successful " + numberOfFiles + " model elements (" + resultString + ").");
            }
            else
            {
                log.info(logInfo, "Wrote successful " + numberOfFiles + " model element (" + resultString + ").");
                
            }
        } 
    }

    /**
     * Log the configuration.
     */
    private void logConfiguration()
    {
        // The configuration dump is logged at debug level and only in verbose mode.
        if (verbose)
        {
            // Add the current modul configuration.
            log.debug(logInfo, "Current model configuration: " + modelConfig);   
        }
    }
    
    /**
     * Prepare the supported model types as information string.
     * @param types the supported model types.
     * @return the string information.
     */
    private String prepareModelTypes(ModelType[] types)
    {
    	// Null and empty arrays both produce an empty string.
    	if (types == null || types.length == 0)
    	{
    		return "";
    	}
    	else
    	{
    		StringBuilder buffer = new StringBuilder();
    		for (int i=0; i<types.length; i++)
    		{
    			// Types are appended with no separator, so two types run together in the output.
    			buffer.append(types[i]);
    		}
    		return buffer.toString();
    	}
    }
}
