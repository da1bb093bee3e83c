/*
 * Turns model types that carry the configured stereotypes into DTO compilation units and adds them
 * to a writable OO model repository. initialize reads the plugin parameters, compiles the
 * constraint-to-annotation mapping and sets up an optional JavaScript engine with a
 * compiled-script cache; both are handed to every meta data reference evaluation. transform may
 * create a reference file list, lets the superclass traverse the input, and then writes a schema
 * file and the serialized list into a config repository. During traversal, createStereotypeContent
 * builds one unit per type. Enumerations and classes without extends are post-processed at once;
 * classes with extends are buffered and post-processed in endTraverseModel, after the
 * interface/implementation mapping has been resolved against the output model.
 */
package torvatra.model.oo.impl.transformation.plugin.dto;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.logger.writer.StreamLogWriter;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IStereotype;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.StereotypeImpl;
import torvatra.model.impl.StringFileModelRepository;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IDependency;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.ClassImpl;
import torvatra.model.oo.impl.CompilationUnitImpl;
import torvatra.model.oo.impl.base.ConstraintImpl;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin;
import torvatra.model.oo.impl.transformation.plugin.DTOTransformer;
import torvatra.model.oo.impl.transformation.plugin.InterfaceImplementationMapping;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.oo.impl.xmi.XMIModifier;
import torvatra.model.oo.util.ModelRefactoring;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ModelInformationHelper;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * Simple class which transforms data types into DTOs. <br>
 *
 *
 * The plugin have to be configured like this:
 *
 * <pre>
 * &lt;plugin class=&quot;torvatra.model.oo.impl.transformation.plugin.dto.DTOTransformationPlugin&quot;
 *      traverseType=&quot;depthFirstPreOrder&quot;&gt;
 *      &lt;parameter name=&quot;debug&quot; value=&quot;false&quot; /&gt;
 *      &lt;parameter name=&quot;enabled&quot; value=&quot;true&quot; /&gt;
 *      &lt;parameter name=&quot;force&quot; value=&quot;false&quot; /&gt;
 *
 *      &lt;parameter name=&quot;enumTypeAnnotations&quot; value=&quot;@EnumJpa&quot;/&gt;
 *      &lt;parameter name=&quot;enumTypeAnnotations&quot; value=&quot;@Produces(@Nobel)&quot;/&gt;
 *      &lt;parameter name=&quot;checkEnumTypeIsUppercase&quot; value=&quot;true&quot; /&gt;
 *      &lt;parameter name=&quot;checkEnumTypeComment&quot; value=&quot;false&quot; /&gt;
 *
 *      &lt;parameter name=&quot;annotations&quot; value=&quot;@PersistenceCapable(table=app1.table1)&quot;/&gt;
 *      &lt;parameter name=&quot;annotations&quot; value=&quot;@Produces(@Nobel, #attributeName#)&quot;/&gt;
 *
 *      &lt;parameter name=&quot;constraintAnnotationMapping&quot; value=&quot;javax.validation.constraints.NotNull => @NotNull&quot; /&gt;
 *      &lt;parameter name=&quot;constraintAnnotationMapping&quot; value=&quot;javax.validation.constraints.Size:min=null, max=null => @Size(min={min},max={max})&quot; /&gt;
 *      &lt;parameter name=&quot;constraintAnnotationMapping&quot; value=&quot;javax.validation.constraints.Range:min=&quot;0&quot;,max=&quot;#lengthProperty#&quot;,vcheck=&quot;@Size(propertyName=Hallo, arg={min},arg2={max})&quot;, import=&quot;javax.validation.constraints.Size&quot; => @Range(min={min},max={max})&quot; /&gt;
 *
 *      &lt;parameter name=&quot;mappings&quot; value=&quot;data,dto,dto.stereotype;torvatra/model/data=>torvatra/model/dto&quot; /&gt;
 *      &lt;parameter name=&quot;stereotypes&quot; value=&quot;torvatra.stereotype.Data&quot; /&gt;
 *      &lt;parameter name=&quot;inputFilePaths&quot; value=&quot;torvatra/model&quot; /&gt;
 *      &lt;parameter name=&quot;triggerAsOneFile&quot; value=&quot;false&quot; /&gt;
 *      &lt;parameter name=&quot;triggerPackageFilter&quot; value=&quot;torvatra/model/data&quot; /&gt;
 *      &lt;parameter name=&quot;referenceFileType&quot; value=&quot;&quot; /&gt;
 *
 * &lt;/plugin&gt;
 * </pre>
 *
 *
 * <br>
 * <br>
 * The variables inside the annotations could contain placeholder as well (#attributeName#). <br>
 * <br>
 * <br>
 * <br>
 * Dependency analyzing: <br>
 * If there are dependencies defined on a type (e.g. @Produces(type=Nobel)) and a reference file type is configured, they are
 * collected in a reference file list which is written at the end of the transformation. With this way SDOs could easily depend
 * on other SDOs.
 */
@SuppressWarnings("unchecked")
public class DTOTransformationPlugin extends AbstractOOTransformationModelPlugin<IWritableOOModelRepository> implements DTOConstants
{
  /** The model type for dependency files. */
  private static final ModelType DTO_CONFIG_MODEL = new ModelType(ModelType.CONF_MODEL, "dto", ".xml");

  /** Stereotype torvatra.stereotype.DTO. */
  private static IStereotype DTO_STEREOTYPE = new StereotypeImpl("torvatra.stereotype.DTO", null);

  /** Default constraint mapping NotNull. */
  private static IConstraint NOT_NULL_CONSTRAINT = new ConstraintImpl("torvatra.constraint.NotNull");

  /** The logger. */
  private static final Logger log = Logger.getLogger(DTOTransformationPlugin.class);

  /** The stereotypes to transform. */
  private List<IStereotype> stereotypes = null;

  /** Contains the mapping between interfaces and implementations. */
  private InterfaceImplementationMapping mapping = null;

  /** Internal buffer of model elements. */
  private List<ICompilationUnit> dtoCompilationUnits = null;

  /** Transform the compilationUnits. */
  private DTOTransformer dtoTransformer = null;

  /**
   * Contains the mapping between the defined constraint and the meta data references to resolve.<br>
   * Key = constraint (torvatra.constraint.NotNull), Value = meta data references (@NotNull).
   */
  private Map<IConstraint, IMetaDataReferences> constraintAnnotationMapping;

  /**
   * Contains the mapping between the defined constraint and the meta data references import.<br>
   * Key = constraint (torvatra.constraint.NotNull), Value = Import.
   */
  private Map<IConstraint, List<String>> constraintMappingImportList;

  /** The import names of the annotations. */
  private List<String> importAnnotationNames;

  /**
   * Contains the annotations to add to enumerations.
   */
  private IMetaDataReferences annotations = null;

  /** Javascript call support. */
  private ScriptEngine scriptEngine = null;

  /** Javascript cache... */
  private Map<String, CompiledScript> scriptMapCache = null;

  /** The file type used to generate the reference file. */
  private String referenceFileType;

  /**
   * The list of the dependencies of the current SDO package (written at the end of the transformation to the reference
   * file).
   */
  private DTOReferenceFileList referenceFileList;

  /**
   * Contains the annotations which have to be added to enumeration types.
   */
  private IMetaDataReferences enumTypeAnnotations;

  /** The annotation name of the enumTypeAnnotations. */
  private List<String> enumTypeAnnotationNames;

  /** Warn if an enumeration type is not in upper case. */
  private boolean checkEnumTypeIsUppercase = true;

  /** Warn if an enumeration type has no comment. */
  private boolean checkEnumTypeComment = false;

  /**
   * Default constructor.
   */
  public DTOTransformationPlugin()
  {
    // A null referenceFileList means no reference file is produced. It is only created in
    // transform, and only when referenceFileType is non-blank.
    this.referenceFileType = null;
    this.referenceFileList = null;
  }

  /**
   * @see torvatra.model.transformation.plugin.AbstractTransformationModelPlugin#initialize(torvatra.model.IModelConfiguration,
   *      torvatra.model.transformation.plugin.PluginConfiguration, boolean, torvatra.logger.LogInformation)
   */
  @Override
  public boolean initialize(IModelConfiguration m, PluginConfiguration p, boolean verbose, LogInformation l)
  {
    // When the parameter is absent, both the DTO and SDO stereotypes are used.
    // getTriggeredStereotype later hands this list to the superclass, so it must be filled before
    // traversal starts.
    stereotypes = OOPluginHelper.getInstance().getStereotypes(getLogInformation(), p.getProperty("stereotypes", "torvatra.stereotype.DTO, torvatra.stereotype.SDO"));

    // These lists are created before the getAnnotations calls and passed into them. postProcessDTO
    // later adds every name they hold as an import to each DTO unit it handles.
    this.importAnnotationNames = new ArrayList<>();
    this.enumTypeAnnotationNames = new ArrayList<>();
    // Both parameters default to an empty string. The "annotations" references are evaluated per
    // type in createStereotypeContent, and enumTypeAnnotations are attached to every enumeration
    // constant.
    this.annotations = OOPluginHelper.getInstance().getAnnotations(l, p.getProperty("annotations", ""), importAnnotationNames);
    enumTypeAnnotations = OOPluginHelper.getInstance().getAnnotations(l, p.getProperty("enumTypeAnnotations", ""), enumTypeAnnotationNames);
    // The boolean defaults are given as strings. Upper-case checking is on unless configured off;
    // the missing-comment check on enum constants is off unless configured on.
    checkEnumTypeIsUppercase = p.getPropertyAsBoolean("checkEnumTypeIsUppercase", "true");
    checkEnumTypeComment = p.getPropertyAsBoolean("checkEnumTypeComment", "false");

    // Create dependency file - In case dependencies exists
    this.referenceFileType = p.getProperty("referenceFileType", "");

    // Initialize Javascript.
    ScriptEngineManager manager = new ScriptEngineManager(getClass().getClassLoader());
    // ScriptEngineManager returns null when no engine is registered under "js". In that case no
    // writers are set and the null engine is still passed to every updateMetaDataReferences call.
    this.scriptEngine = manager.getEngineByName("js");
    if (this.scriptEngine != null)
    {
      // Script standard output and error output both go to the debug log, under a logger name made
      // of this class name plus "#javascript".
      this.scriptEngine.getContext().setWriter(new PrintWriter(new StreamLogWriter(Level.DEBUG, DTOTransformationPlugin.class.getName() + "#javascript", null)));
      this.scriptEngine.getContext().setErrorWriter(
          new PrintWriter(new StreamLogWriter(Level.DEBUG, DTOTransformationPlugin.class.getName() + "#javascript", null)));
    }

    // This one cache is shared by all updateMetaDataReferences calls during the plugin's lifetime.
    // It is created here rather than per transform.
    this.scriptMapCache = new NaturalOrderMap<String, CompiledScript>();

    // Create the annotation mapping.
    this.constraintMappingImportList = new NaturalOrderMap<IConstraint, List<String>>();
    // The import map is created first and passed in, so that imports are recorded per constraint
    // alongside the annotation mapping. addAnnotation reads both maps with NOT_NULL_CONSTRAINT as
    // the key.
    this.constraintAnnotationMapping = DTOGeneratorUtil.getInstance().getConstraintAnnotationMapping(l, p, constraintMappingImportList);

    // One transformer instance, bound to the initialization log information, serves every
    // postProcessDTO call.
    this.dtoTransformer = new DTOTransformer(l);

    // Init completed.
    return super.initialize(m, p, verbose, l);
  }

  /**
   * Runs the whole transformation in three steps. It prepares the DTO config repository and, when
   * configured, the reference list. It then delegates the traversal to the superclass. Finally it
   * writes the collected references. The returned result also carries any error raised while
   * writing the reference files.
   */
  @Override
  public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels)
  {
    // Create a dependency repository for the output
    StringFileModelRepository configRep = (StringFileModelRepository) outputModels.getModelRepository(null, DTO_CONFIG_MODEL, null);
    // The config repository is looked up by DTO_CONFIG_MODEL. It is created and registered only
    // when missing, so repeated runs on the same outputModels reuse one repository.
    if (configRep == null)
    {
      configRep = new StringFileModelRepository(new ModelInformationImpl("DTO-Config", DTO_CONFIG_MODEL));
      outputModels.addModelRepository(configRep);
    }

    // A referenceFileType that is null, empty or only whitespace skips the list. In that case
    // addDependency and the reference registration in createStereotypeContent do nothing.
    if ((this.referenceFileType != null) && (!this.referenceFileType.trim().isEmpty()))
    {
      // The header text and version are left empty, and the timestamp is the time this transform
      // call starts.
      String modelTextHeader = "";
      String version = "";
      Date timestamp = new Date();
      log.debug("Initialize reference file list " + this.referenceFileType + ".");
      this.referenceFileList = new DTOReferenceFileList(this.referenceFileType, modelTextHeader, version, timestamp);
    }

    // The list must exist before this call, because references and dependencies are added to it
    // while the superclass traverses the input models.
    ModelTransformationResult modelTransformationResult = super.transform(logInfo, inputFilter, outputFilter, inputModels, outputModels);

    // After traversal, the schema and the list are serialized only when the list was created
    // above.
    if (this.referenceFileList != null)
    {
      try
      {
        DTOSchemaReferenceListConverter converter = new DTOSchemaReferenceListConverter();
        // The content is an XML declaration followed by an XML comment. That comment frames the
        // list's model header text between two header lines made by prepareString, and the block
        // is formatted with the same width value.
        String headerLine = StringHelper.prepareString(69, '=').toString();
        ByteArray content = new ByteArray("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n"//
            + "<!-- " + StringHelper.getFormatedBlockString("<!-- ", headerLine + "\n" + this.referenceFileList.getModelHeaderText() + "\n" + headerLine,
                " -->\n", 69, false, false, true, ' ') + " -->\n");

        // The schema is stored first, under "/" plus the converter's schema file name. If the
        // later list conversion fails, the schema entry may already be present in configRep.
        content.append(converter.createSchema(converter.getSchemaFileName()));
        configRep.add("/" + converter.getSchemaFileName(), content.toString());

        // The list file name comes from the converter's file id for this list, so the converter
        // decides where the reference file lands.
        String fileName = converter.createFileId(this.referenceFileList).getFullFilename();
        configRep.add(fileName, converter.convert(this.referenceFileList).toString());
      }
      catch (Exception e)
      {
        // Any exception while building either file is recorded as an error on the result instead
        // of being thrown, and the result is still returned.
        modelTransformationResult.addError("(OO-MODEL) Could not create spring configuration file!", e);
      }
    }
    return modelTransformationResult;
  }

  /**
   * @see torvatra.model.transformation.plugin.AbstractTransformationModelPlugin#startTraverseModel(torvatra.model.IModelFilter,
   *      torvatra.model.IModelFilter, torvatra.model.IModelRepositories, torvatra.model.IModelRepositories, torvatra.model.IModel,
   *      torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public void startTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
      IOOModelRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    // The superclass runs first. Then the buffer and the mapping are replaced for each input
    // model, so units deferred from an earlier model are never post-processed a second time.
    super.startTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, modelTransformationResult);
    this.dtoCompilationUnits = new ArrayList<ICompilationUnit>();
    this.mapping = new InterfaceImplementationMapping();
  }

  /**
   * @see torvatra.model.transformation.plugin.AbstractTransformationModelPlugin#endTraverseModel(torvatra.model.IModelFilter,
   *      torvatra.model.IModelFilter, torvatra.model.IModelRepositories, torvatra.model.IModelRepositories, torvatra.model.IModel,
   *      torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public void endTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
      IOOModelRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    // The output model is fetched with the same arguments as createOutputModel. The mapping is
    // resolved against it before any buffered unit is post-processed.
    super.endTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, modelTransformationResult);
    // Create model.
    IWritableOOModelRepository model = ModelRepositoryFactory.getInstance().getWritableOOModelRepository(getLogInformation(), outputModels,
        "OO-Model", null, getModelType(), null);

    this.mapping.resolve(getLogInformation(), model);

    // Handling input models of DTO's
    if ((this.dtoCompilationUnits != null) && (this.dtoCompilationUnits.size() > 0))
    {
      for (ICompilationUnit dtoCompilationUnit : this.dtoCompilationUnits)
      {
        postProcessDTO(model, dtoCompilationUnit, modelTransformationResult);
      }
    }
  }

  /**
   * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#createOutputModel(torvatra.model.IModelRepositories)
   */
  @Override
  protected IWritableOOModelRepository createOutputModel(IModelRepositories outputModels)
  {
    // Uses the same factory call and arguments as endTraverseModel, so both refer to the
    // repository named "OO-Model" for this model type.
    return ModelRepositoryFactory.getInstance().getWritableOOModelRepository(getLogInformation(), outputModels, "OO-Model", null, getModelType(), null);
  }

  /**
   * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#createStereotypeContent(torvatra.model.oo.IWritableOOModelRepository,
   *      torvatra.model.oo.IOOModelRepository, torvatra.model.oo.base.IPackage, torvatra.model.oo.ICompilationUnit, torvatra.model.oo.base.IType,
   *      torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  protected void createStereotypeContent(IWritableOOModelRepository model, IOOModelRepository currentInputModel, IPackage pkg,
      ICompilationUnit compilationUnit, IType inputType, ModelTransformationResult modelTransformationResult)
  {
    // Builds one DTO compilation unit for a triggered input type. Enumerations take an early
    // branch that finishes and returns. Classes get public modifiers, meta data references,
    // implements, extends and attributes, and are then post-processed or buffered depending on
    // whether they extend another type.
    if (log.isDebugEnabled())
    {
      log.debug(modelTransformationResult, "Create data object content...");
    }

    // Methods only cause an error on the result; processing goes on. The DTO is built only from
    // attributes and declarations, so the methods are not carried over.
    if (inputType.hasMethods())
    {
      modelTransformationResult.addError("(OO-MODEL) Method declaration found " + inputType.getFullqualifiedName()
          + ", on data objects is this not supported.");
    }

    // The target package comes from prepareBasePackage for the input type. The new unit takes the
    // input's simple name and the output model's file extension.
    IPackage currentPkg = model.addPackage(prepareBasePackage(inputType), null);

    // Create data type.
    String typeName = inputType.getName();
    ICompilationUnit dtoCompilationUnit = new CompilationUnitImpl(typeName, model.getFileExtension(), currentPkg, getLogInformation());

    // The DTO works on a clone of the input comment instead of the input's own object. A missing
    // comment becomes an empty CommentImpl plus a warning, so comment is non-null from here on.
    IComment comment = null;
    if (inputType.getComment() != null)
    {
      comment = inputType.getComment().clone();
    }
    else
    {
      comment = new CommentImpl();
      modelTransformationResult.addWarn("(OO-MODEL) Empty comment of type " + inputType.getFullqualifiedName() + "!");
    }

    // Update model information.
    IModelInformation inputModelInfo = currentInputModel.getModelInformation();
    // The version information from the input model and the plugin configuration is written into
    // the DTO comment, not into the input type's comment.
    ModelInformationHelper.getInstance().updateJavadocModelVersion(inputModelInfo, comment, getPluginConfiguration());

    // Any non-null inner class or inner interface list only produces a warning, even when it is
    // empty. Their contents are not copied into the DTO.
    if (inputType.getInnerClasses() != null)
    {
      modelTransformationResult
          .addWarn("(OO-MODEL) There are ignored inner classes in type " + inputType.getFullqualifiedName());
    }

    if (inputType.getInnerInterfaces() != null)
    {
      modelTransformationResult.addWarn("(OO-MODEL) There are ignored inner interfaces in type "
          + inputType.getFullqualifiedName());
    }

    if (inputType.getInnerEnumerations() != null)
    {
      // Each inner enumeration goes through this method again as a type of its own. Because it is
      // an IEnum, it takes the enumeration branch and ends up as its own unit in the package
      // computed for it.
      for (IEnum e : inputType.getInnerEnumerations())
      {
        modelTransformationResult.addWarn("(OO-MODEL) Add inner enumeration as non inner enumeration to package: "
            + inputType.getFullqualifiedName() + "." + e.getName());
        createStereotypeContent(model, currentInputModel, currentPkg, compilationUnit, e, modelTransformationResult);
      }
    }

    if (this.referenceFileList != null)
    {
      // Every processed type is registered with its comment text, including enumerations and inner
      // enumerations reached by the recursion.
      this.referenceFileList.addReference(inputType.getFullqualifiedName(), comment.getComment());
    }

    if (inputType instanceof IEnum)
    {
      // Handle enumeration type...
      if (inputType.getMetaDataReferences() != null)
      {
        // addDependency reads getMetaDataReferences without a null check, so it is called only
        // when the input has meta data references.
        addDependency(inputType);
      }
      // The remaining steps change this clone; the input enumeration object is not passed on.
      IEnum e = (IEnum) inputType.clone();

      if (this.annotations != null)
      {
        // The configured "annotations" references are evaluated with the enumeration's name and
        // comment and no member name. The resulting references are merged into the clone, and the
        // returned imports go into the unit.
        KeyValueHolder<IMetaDataReferences, IImportList> k = OOPluginHelper.getInstance().updateMetaDataReferences(scriptEngine, scriptMapCache,
            this.annotations, inputType.getFullqualifiedName(), null, inputType.getComment(), getDependencyResolver(), modelTransformationResult);

        IMetaDataReferences localEnumTypeAnnotations = k.getKey();
        if (k.getValue() != null)
        {
          dtoCompilationUnit.addImports(k.getValue());
        }

        // A fresh reference set is used as-is, while existing references on the clone receive the
        // evaluated ones as an addition.
        if (e.getMetaDataReferences() == null)
        {
          e.setMetaDataReferences(localEnumTypeAnnotations);
        }
        else
        {
          e.getMetaDataReferences().addMetaDataReferences(localEnumTypeAnnotations);
        }
      }
      if (comment != null)
      {
        e.setComment(comment);
      }
      if (e.getEnumTypes() != null)
      {
        for (IEnumType enumType : e.getEnumTypes())
        {
          // The name is compared with its upper-case form. For example, "RED" passes, while "Red"
          // becomes "RED" after toUpperCase, does not match, and raises a warning.
          if (this.checkEnumTypeIsUppercase)
          {
            if (!enumType.getName().toUpperCase().equals(enumType.getName()))
            {
              modelTransformationResult.addWarn("Enumeration type " + enumType.getName() + " of " + inputType.getFullqualifiedName()
                  + " have to be in upper case.");
            }
          }

          // The configured enum-type annotations are attached first. Then the constant's full
          // reference set is evaluated with the enumeration name and the constant name. A non-null
          // evaluated set replaces the constant's references, and its imports go into the unit.
          if (this.enumTypeAnnotations != null)
          {
            if (enumType.getMetaDataReferences() == null)
            {
              enumType.setMetaDataReferences(this.enumTypeAnnotations);
            }
            else
            {
              enumType.getMetaDataReferences().addMetaDataReferences(this.enumTypeAnnotations);
            }
            KeyValueHolder<IMetaDataReferences, IImportList> k = OOPluginHelper.getInstance().updateMetaDataReferences(scriptEngine, scriptMapCache,
                enumType.getMetaDataReferences(), inputType.getFullqualifiedName(), enumType.getName(), enumType.getComment(), getDependencyResolver(),
                modelTransformationResult);
            if (k.getKey() != null)
            {
              enumType.setMetaDataReferences(k.getKey());
            }
            if (k.getValue() != null)
            {
              dtoCompilationUnit.addImports(k.getValue());
            }
          }

          IComment enumComment = enumType.getComment();
          if (this.checkEnumTypeComment)
          {
            // A null comment, null comment text, or text that is empty after trimming counts as
            // missing.
            if ((enumComment == null) || (enumComment.getComment() == null) || (enumComment.getComment().trim().isEmpty()))
            {
              modelTransformationResult.addWarn("Enumeration type " + enumType.getName() + " of " + inputType.getFullqualifiedName()
                  + " has no comment.");
            }
          }

          // Only a null comment is replaced, not a blank one. A constant named RED, for example,
          // gets the single-line comment "RED".
          if (enumComment == null)
          {
            enumComment = new CommentImpl("" + enumType.getName() + "");
            enumComment.setSingleLineComment(true);
            enumType.setComment(enumComment);
          }
        }
      }

      // Attributes on an enumeration are reported only when the supportWarnEnumAttributes
      // parameter is true; its default is false.
      List<IAttribute> attributes = e.getAttributes();
      if ((attributes != null) && (attributes.size() > 0)
          && (getPluginConfiguration().getPropertyAsBoolean("supportWarnEnumAttributes", "false")))
      {
        modelTransformationResult.addWarn("(OO-MODEL) Enum " + e.getFullqualifiedName() + " contains attributes!");
      }
      // The enumeration unit is added to the model and post-processed at once, never buffered. The
      // return skips the class path below.
      dtoCompilationUnit.addEnumeration(e);
      model.addCompilationUnit(dtoCompilationUnit);
      postProcessDTO(model, dtoCompilationUnit, modelTransformationResult);
      return;
    }

    // Set modifiers.
    IModifiers dtoModifiers = JavaModifier.resolveModifiers("public");
    // Every DTO class is public. Besides that, only FINAL is copied from the input, and an XMI
    // ABSTRACT modifier becomes the Java ABSTRACT modifier. All other input modifiers are dropped.
    IModifiers modifiers = inputType.getModifiers();
    if (modifiers != null)
    {
      if (modifiers.contains(JavaModifier.FINAL))
      {
        dtoModifiers.add(JavaModifier.FINAL);
      }
      if (modifiers.contains(XMIModifier.ABSTRACT))
      {
        dtoModifiers.add(JavaModifier.ABSTRACT);
      }
    }

    // With input references, dependencies are recorded and the references are evaluated, and the
    // evaluated set becomes the class's references. Without them, the class gets a new set holding
    // only the DTO stereotype, and readOnly is applied to that set.
    IMetaDataReferences refs = null;
    if (inputType.getMetaDataReferences() != null)
    {
      addDependency(inputType);
      KeyValueHolder<IMetaDataReferences, IImportList> k = OOPluginHelper.getInstance().updateMetaDataReferences(scriptEngine, scriptMapCache,
          inputType.getMetaDataReferences(), inputType.getFullqualifiedName(), null, inputType.getComment(), getDependencyResolver(),
          modelTransformationResult);
      refs = k.getKey();
      if (k.getValue() != null)
      {
        dtoCompilationUnit.addImports(k.getValue());
      }
    }
    else
    {
      refs = new MetaDataReferencesImpl();
      refs.addStereotype(DTO_STEREOTYPE);
      refs.readOnly();
    }

    // Create value object type and set modifiers.
    IClass dtoClass = new ClassImpl(typeName, null, dtoModifiers, refs, dtoCompilationUnit);

    // comment is never null at this point, so the class always receives the prepared comment.
    if (comment != null)
    {
      dtoClass.setComment(comment);
    }

    // Implements are copied only when the input is an IClass. Each clone is refactored in the
    // context of the DTO unit before the list is set on the class.
    if (inputType instanceof IClass)
    {
      IClass inputClassType = (IClass) inputType;
      if (inputClassType.hasImplements())
      {
        if (log.isDebugEnabled())
        {
          log.debug(getLogInformation(), "Adding implements:" + inputClassType.getImplements());
        }
        List<IImplement> typeImplements = new ArrayList<IImplement>();
        for (IImplement typeImplement : inputClassType.getImplements())
        {
          IImplement newImplement = typeImplement.clone();
          typeImplements.add(newImplement);
          ModelRefactoring.getInstance().refactoringImplement(getLogInformation(), dtoCompilationUnit, newImplement);
        }
        dtoClass.setImplements(typeImplements);
      }
    }

    dtoCompilationUnit.addClass(dtoClass);
    // Extends are cloned and refactored the same way. Whether the class ends up with extends
    // decides, at the end of this method, whether post-processing is deferred.
    if (inputType.hasExtends())
    {
      if (log.isDebugEnabled())
      {
        log.debug(getLogInformation(), "Adding extends:" + inputType.getExtends());
      }
      // Clone inherits.

      List<IExtends> typeExtends = new ArrayList<IExtends>();
      for (IExtends typeExtend : inputType.getExtends())
      {
        IExtends newExtend = typeExtend.clone();
        typeExtends.add(newExtend);
        ModelRefactoring.getInstance().refactoringExtend(getLogInformation(), dtoCompilationUnit, newExtend);
      }
      dtoClass.setExtends(typeExtends);
    }

    if (inputType.hasAttributes())
    {
      List<IAttribute> attributes = inputType.getAttributes();
      // Each attribute goes through preapreAttribute before it is added. Its checks, type mapping,
      // annotation and refactoring all then act on the returned DTO attribute.
      for (IAttribute attr : attributes)
      {
        if (log.isDebugEnabled())
        {
          log.debug(modelTransformationResult, "Add attribute " + attr.getName());
        }

        IAttribute dtoAttr = dtoClass.addAttribute(OOPluginHelper.getInstance().preapreAttribute(attr));

        // Check comment.
        if ((dtoAttr.getComment() == null) || (dtoAttr.getComment().getComment() == null)
            || (dtoAttr.getComment().getComment().trim().length() == 0))
        {
          modelTransformationResult.addWarn("(OO-MODEL) Attribute " + dtoClass.getFullqualifiedName() + ", attribute " + dtoAttr.getName()
              + " has no comment.");
        }

        if (dtoAttr.getType() == null)
        {
          modelTransformationResult.addError("(OO-MODEL) Attribute " + dtoClass.getFullqualifiedName() + ", attribute " + dtoAttr.getName()
              + " has no data type.");
        }
        else
        {
          // The type is replaced by its mapped type only when it exists, so addAnnotation reads
          // the multiplicity from this mapped type.
          dtoAttr.setType(resolveMappedType(dtoAttr.getType()));
        }

        addAnnotation(dtoAttr, dtoCompilationUnit);

        ModelRefactoring.getInstance().refactoringAttribute(getLogInformation(), dtoCompilationUnit, dtoAttr);

        // Primitive types are only reported as info.
        if ((dtoAttr.getType() != null) && dtoAttr.getType().isPrimitiveType())
        {
          modelTransformationResult.addInfo("(OO-MODEL) Attribute " + dtoClass.getFullqualifiedName() + "@" + dtoAttr.getName()
              + " is primitive type.");
        }
      }
    }

    // Classes that extend another type are buffered for endTraverseModel. All other classes are
    // post-processed and added to the model right away.
    if (dtoClass.hasExtends())
    {
      this.dtoCompilationUnits.add(dtoCompilationUnit);
    }
    else
    {
      // Handling model elements without extensions are done directly.
      postProcessDTO(model, dtoCompilationUnit, modelTransformationResult);
    }
  }

  /**
   * In case of dependencies (e.g. @Produces(pojo=NoblePrize; developer=Duke)), this adds the dependencies to the
   * reference file list.
   *
   * @param inputType The model input type.
   */
  protected void addDependency(IType inputType)
  {
    // Nothing is recorded unless a reference list exists and the input's references declare
    // dependencies. The caller guarantees that getMetaDataReferences is non-null.
    if ((this.referenceFileList != null) && (inputType.getMetaDataReferences().getDependencies() != null))
    {
      for (IDependency dependency : inputType.getMetaDataReferences().getDependencies())
      {
        IModelElement modelElement = dependency.getSupplier();
        // Only suppliers that are model element references with a parent IType count. For example,
        // a dependency from type a.B whose supplier x has parent type c.D is recorded as
        // (dependency type, "a.B", "c.D", "x").
        if ((modelElement != null) && (modelElement instanceof IModelElementReference) && (modelElement.getParent() != null)
            && (modelElement.getParent() instanceof IType))
        {
          String parenName = ((IType) modelElement.getParent()).getFullqualifiedName();
          this.referenceFileList.addDependency(dependency.getDependencyType(), inputType.getFullqualifiedName(), parenName, modelElement.getName());
        }
      }
    }
  }

  /**
   * Add additional annotation to the attribute based on the min/max multiplicity.
   *
   * @param dtoAttr The DTO attribute.
   * @param dtoCompilationUnit The DTO compilation unit.
   */
  protected void addAnnotation(IAttribute dtoAttr, ICompilationUnit dtoCompilationUnit)
  {
    // -1 marks a bound that the attribute's type does not define.
    int from = -1;
    int to = -1;

    // The references are created and set before any early return, so every attribute leaves this
    // method with a non-null reference set.
    IMetaDataReferences refs = dtoAttr.getMetaDataReferences();
    if (refs == null)
    {
      refs = new MetaDataReferencesImpl();
      dtoAttr.setMetaDataReferences(refs);
    }

    if (dtoAttr.getType() != null)
    {
      if (dtoAttr.getType().getLowerMultiplicity() != null)
      {
        from = dtoAttr.getType().getLowerMultiplicity();
      }

      if (dtoAttr.getType().getUpperMultiplicity() != null)
      {
        to = dtoAttr.getType().getUpperMultiplicity();
      }
    }

    // With neither bound present there is nothing to derive.
    if (from < 0 && to < 0)
    {
      return;
    }

    // Only the lower bound decides the constraint; the upper bound only affects the early return
    // above. For example, a lower bound of 1 makes the attribute required, while 0 or a missing
    // lower bound adds nothing.
    if (from > 0)
    {
      // Attribute is required.
      IMetaDataReferences notNullConstraintAnnotation = this.constraintAnnotationMapping.get(NOT_NULL_CONSTRAINT);
      // When no mapping is configured for NOT_NULL_CONSTRAINT, the attribute gets neither the
      // constraint nor an annotation, and no import is added.
      if (notNullConstraintAnnotation != null)
      {
        // The imports recorded for this constraint when the mapping was parsed are added to the
        // DTO unit, so the mapped annotation can be resolved.
        List<String> importList = this.constraintMappingImportList.get(NOT_NULL_CONSTRAINT);
        if (importList != null)
        {
          for (String importText : importList)
          {
            dtoCompilationUnit.addImport(importText);
          }
        }
        refs.addConstraint(NOT_NULL_CONSTRAINT);
        refs.addMetaDataReferences(notNullConstraintAnnotation);
      }
    }

    // An attribute without a parent is logged with an empty parent name. The message is written
    // whether or not a constraint was added.
    String parent = "";
    if (dtoAttr.getParent() != null)
    {
      parent = dtoAttr.getParent().getName();
    }
    log.debug("Added annotation constraints to " + dtoAttr.getName() + "(" + parent + ")");
  }

  /**
   * Adds the annotation imports, transforms the compilation unit and adds it to the model.
   *
   * @param model The model.
   * @param dtoCompilationUnit The compilation unit.
   * @param modelTransformationResult The transformation result.
   */
  protected void postProcessDTO(IWritableOOModelRepository model, ICompilationUnit dtoCompilationUnit,
      ModelTransformationResult modelTransformationResult)
  {
    // Every import name collected from the "annotations" and enumTypeAnnotations parameters is
    // added to each unit passed here, whether or not that unit uses it.
    if (this.importAnnotationNames != null)
    {
      // Add not resolved custom annotation import.
      for (String importName : this.importAnnotationNames)
        dtoCompilationUnit.addImport(importName);
    }
    if (this.enumTypeAnnotationNames != null)
    {
      // Add not resolved custom enumeration annotation import.
      for (String importName : this.enumTypeAnnotationNames)
        dtoCompilationUnit.addImport(importName);
    }

    // The transformer gets the plugin configuration and the dependency resolver and records its
    // findings on the same transformation result.
    this.dtoTransformer.transform(dtoCompilationUnit, getPluginConfiguration(), getDependencyResolver(), null, false, modelTransformationResult);
    List<ICompilationUnit> compilationUnits = null;

    if (compilationUnits == null)
    {
      // The transformed unit is added to the output model.
      model.addCompilationUnit(dtoCompilationUnit);
    }
  }

  /**
   * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#getTriggeredStereotype()
   */
  @Override
  protected List<IStereotype> getTriggeredStereotype()
  {
    // This is the list parsed in initialize; it is null until initialize has run.
    return stereotypes;
  }

}
