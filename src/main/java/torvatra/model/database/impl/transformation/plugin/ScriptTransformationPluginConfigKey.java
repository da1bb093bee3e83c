package torvatra.model.database.impl.transformation.plugin;

/**
 * The script generator configuration keys.<br/>
 * <br/>
 * Plugin configuration arguments:<br/>
 * outputPath: The output path where the scripts are written.<br/>
 * outputExtension: The extension of the output files.<br/>
 * templatePath: The path where the script templates are searched.<br/>
 * templateExtension: The extension of the templates.<br/>
 * <br/>
 * Used meta data tags:<br/>
 * @generator: -<br/>
 * @outputName: -<br/>
 * @templateName: -<br/>
 */
public interface ScriptTransformationPluginConfigKey
{
    /** Set the language name of the engine. */
    public final static String LANGUAGE = "language";

    /** The extension of the output files. */
    public final static String OUTPUT_EXTENSION = "outputExtension";

    /** Set the output path (where the output files are written). */
    public final static String OUTPUT_PATH = "outputPath";

    /** The extension of the templates. */
    public final static String TEMPLATE_EXTENSION = "templateExtension";

    /** Set the template base path. */
    public final static String TEMPLATE_PATH = "templatePath";

    /** The helper classes to be used. */
    public final static String HELPER_CLASSES = "helperClasses";

    /** The helper properties to be used. */
    public final static String PROPERIES = "helperProperties.";

    /** True if the schema should be processed. */
    public final static String PROCESS_SCHEMA = "processSchema";

    /** True if the table should be processed. */
    public final static String PROCESS_TABLE = "processTable";

    /** True if the view should be processed. */
    public final static String PROCESS_VIEW = "processView";

    /** True if the index should be processed. */
    public final static String PROCESS_INDEX = "processIndex";

    /** True if the domain should be processed. */
    public final static String PROCESS_DOMAIN = "processDomain";

    /** True if the sequence should be processed. */
    public final static String PROCESS_SEQUENCE = "processSequence";

    /** True if the trigger should be processed. */
    public final static String PROCESS_TRIGGER = "processTrigger";

    /** True if the constraint should be processed. */
    public final static String PROCESS_CONSTRAINT = "processConstraint";

    /** True if the relationship should be processed. */
    public final static String PROCESS_RELATIONSHIP = "processRelationship";
    
    /** True if read only entities should be processed. */
    public final static String PROCESS_READONLY_ENTITY = "processReadOnlyEntity";

    /** The temporality configuration. */
    public final static String TEMPORALITY_CONFIG = "temporalityConfig";

    /** The temporality configuration key for a valid entity. */
    public final static String TEMPORALITY_VALID_CONFIG = "valid";

    /** The complete plugin configuration. */
    public final static String PLUGIN_CONFIG = "pluginConfig";

    /** The current processed model table. */
    public final static String TABLE = "table";

    /** The current processed model view. */
    public final static String VIEW = "view";

    /** The current processed model index. */
    public final static String INDEX = "index";

    /** The meta data information IModelInformation instance. */
    public final static String MODEL_INFORMATION = "modelInformation";

    /** The meta data information IModelInformation instance as text. */
    public final static String MODEL_INFORMATION_TEXT = "modelInformationText";

    /** The meta data information IModelInformation instance as comment. */
    public final static String MODEL_INFORMATION_COMMENT = "modelInformationComment";

    /** The model as IDatabaseRepository. */
    public final static String MODEL = "model";

    /** The schema of the current entity. */
    public final static String SCHEMA = "schema";

    /** The prefix of the meta data references whose parameters are exported. */
    public final static String SCRIPT = "script.";

    /** The current model transformation result instance. */
    public final static String MODEL_TRANSFORMATION_RESULT = "modelTransformationResult";
}
