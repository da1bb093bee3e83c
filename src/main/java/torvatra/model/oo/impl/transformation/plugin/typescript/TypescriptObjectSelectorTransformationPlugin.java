package torvatra.model.oo.impl.transformation.plugin.typescript;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IStereotype;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.StereotypeImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.ClassImpl;
import torvatra.model.oo.impl.CompilationUnitImpl;
import torvatra.model.oo.impl.base.ImportListImpl;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.oo.impl.xmi.XMIModifier;
import torvatra.model.oo.util.ModelRefactoring;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ModelInformationHelper;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * A plugin to generate a typescript model based on a java class model.
 * <p>
 * The plugin supports the following properties.
 * <ul>
 * <li><b>stereotypes</b>:
 * <ul>
 * <li>This is a list of stereotypes used to select the classes which have to be transformed.</li>
 * <li>Default: <i>torvatra.stereotype.TS</i></li>
 * </ul>
 * </li>
 * <li><b>annotations</b>:
 * <ul>
 * <li>This is a list of annotations which are added to the transformed enumerations.</li>
 * <li>Example: <code>torvatra.annotation.DataContainer</code></li>
 * </ul>
 * </li>
 * <li><b>enumTypeAnnotations</b>:
 * <ul>
 * <li>This is a list of annotations which are added to the enum literals.</li>
 * <li>Example: <code>XmlParameter(name)</code></li>
 * </ul>
 * </li>
 * <li><b>checkEnumTypeIsUppercase</b>:
 * <ul>
 * <li>Checks if the enumerations have to be in UPPER cases</li>
 * <li>Default: <i>true</i></li>
 * <li>Example: <code>B</code></li>
 * </ul>
 * </li>
 * <li><b>checkEnumTypeComment</b>:
 * <ul>
 * <li>Checks if the enumerations have to have a comment.</li>
 * <li>Default: <i>false</i></li>
 * <li>Example: <code>A(testA) // my comment</code></li>
 * </ul>
 * </li>
 * </ul>
 * <p>
 * <b>The model transformation generates the following information:</b>
 * <p>
 * <ul>
 * <li>A comment</li>
 * <li>Attributes: the attributes are prepared as <i>Typescript attributes</i>.</li>
 * <li>Extends and implements of the input type.</li>
 * <li>Enumerations, inner enumerations are added as non inner enumerations to the package.</li>
 * </ul>
 * 
 * <p>
 * <b>This model transformation will NOT generate:</b>
 * <p>
 * <ul>
 * <li>Methods: an error is generated. This is just a data transfer object.</li>
 * <li>Inner classes and interfaces: will be ignored and a warning generated.</li>
 * </ul>
 */
public class TypescriptObjectSelectorTransformationPlugin
	extends AbstractOOTransformationModelPlugin<IWritableOOModelRepository>
{
	/** The stereotype of the data container */
	public static IStereotype TS_STEREOTYPE = new StereotypeImpl("torvatra.stereotype.TS", null);

	/** The logger */
	private static final Logger log = Logger.getLogger(TypescriptObjectSelectorTransformationPlugin.class);

	/** The stereotypes to select the java objects to transform. */
	private List<IStereotype> stereotypes = null;

	/** A temporary list for the extend helper */
	private List<ICompilationUnit> compilationUnits = null;

	/** The transformer to convert to Typescript code */
	private TypescriptTransformer tsTransformer = null;

	/** A list of annotations to generate */
	private List<String> importAnnotationNames;

	/** An annotation to add to the typescript model */
	private IMetaDataReferences annotations = null;

	/** An annotation to add to the enum type */
	private IMetaDataReferences enumTypeAnnotations;

	/** A list of annotations to generate for enum types */
	private List<String> enumTypeAnnotationNames;

	/** Checks if the enum types are all in upper case */
	private boolean checkEnumTypeIsUppercase = true;

	/** Checks if the enum types have comments */
	private boolean checkEnumTypeComment = false;


	/** 
	 * {@inheritDoc}
	 * <p>
	 * The properties can be:
	 * <ul>
	 * <li><code>stereotypes</code>: The stereotype used to create the transformation object.</li>
	 * <li><code>annotations</code>: The annotations used to transform the class object.</li>
	 * <li><code>enumTypeAnnotations</code>: The annotations for enum types.</li>
	 * <li><code>checkEnumTypeIsUppercase</code>: Checks if the enum types have to be upper case.</li>
	 * <li><code>checkEnumTypeComment</code>: Checks if the enum types have comments.</li>
	 * </ul>
	 */
	@Override
	public boolean initialize(IModelConfiguration configuration, PluginConfiguration pluginConfiguration
		, boolean verbose, LogInformation logInformation)
	{
		// When the property is missing, units are selected by the TS stereotype.
		stereotypes = OOPluginHelper.getInstance().getStereotypes(getLogInformation()
			, pluginConfiguration.getProperty("stereotypes", "torvatra.stereotype.TS"));
		importAnnotationNames = new ArrayList<String>();
		enumTypeAnnotationNames = new ArrayList<String>();
		annotations = OOPluginHelper.getInstance().getAnnotations(logInformation
			, pluginConfiguration.getProperty("annotations", ""), importAnnotationNames);
		enumTypeAnnotations = OOPluginHelper.getInstance().getAnnotations(logInformation
			, pluginConfiguration.getProperty("enumTypeAnnotations", ""), enumTypeAnnotationNames);
		checkEnumTypeIsUppercase = pluginConfiguration.getPropertyAsBoolean("checkEnumTypeIsUppercase", "true");
		checkEnumTypeComment = pluginConfiguration.getPropertyAsBoolean("checkEnumTypeComment", "false");

		tsTransformer = new TypescriptTransformer(logInformation);

		// The fields above are set before the superclass initializes, so they are ready when it
		// calls back into this plugin.
		return super.initialize(configuration, pluginConfiguration, verbose, logInformation);
	}

	@Override
	public void startTraverseModel(IModelFilter inputModelFilter, IModelFilter outputModelFilter
		, IModelRepositories inputModels, IModelRepositories outputModels, IOOModelRepository currentInputModel
		, ModelTransformationResult modelTransformationResult)
	{
		super.startTraverseModel(inputModelFilter, outputModelFilter, inputModels, outputModels, currentInputModel
			, modelTransformationResult);
		// A new list per traversal, so deferred units of an earlier input model are not
		// post-processed a second time.
		compilationUnits = new ArrayList<ICompilationUnit>();
	}

	@Override
	public void endTraverseModel(IModelFilter inputModelFilter, IModelFilter outputModelFilter
		, IModelRepositories inputModels, IModelRepositories outputModels, IOOModelRepository currentInputModel
		, ModelTransformationResult modelTransformationResult)
	{
		super.endTraverseModel(inputModelFilter, outputModelFilter, inputModels, outputModels, currentInputModel
			, modelTransformationResult);
		// The output repository is looked up again by the same name and model type as in
		// createOutputModel, so deferred units go into the same "TS-Model" repository.
		IWritableOOModelRepository model = ModelRepositoryFactory.getInstance()
			.getWritableOOModelRepository(getLogInformation(), outputModels, "TS-Model", null, getModelType(), null);
		// Units deferred because their class has extends are post-processed here, after the whole
		// input model was traversed. The list is created fresh in startTraverseModel, so it only
		// holds units from the current traversal.
		if (compilationUnits != null && compilationUnits.size() > 0)
		{
			for (ICompilationUnit compilationUnit : compilationUnits)
			{
				postProcess(model, compilationUnit, modelTransformationResult);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	protected IWritableOOModelRepository createOutputModel(IModelRepositories outputModels)
	{
		return ModelRepositoryFactory.getInstance()
			.getWritableOOModelRepository(getLogInformation(), outputModels, "TS-Model", null, getModelType(), null);
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	protected ModelType getModelType()
	{
		return ModelType.TS;
	}

	@Override
	protected void createStereotypeContent(IWritableOOModelRepository model, IOOModelRepository currentInputModel
		, IPackage pkg, ICompilationUnit compilationUnit, IType inputType
		, ModelTransformationResult modelTransformationResult)
	{
		if (log.isDebugEnabled())
		{
			log.debug(modelTransformationResult, "Create typescript object content...");
		}
		// Methods make this an error, since the output is meant as a data object, but the type is
		// still transformed without them.
		if (inputType.hasMethods())
		{
			modelTransformationResult.addError("(TS-MODEL) Method declaration found "
				+ inputType.getFullqualifiedName() + ", on data objects is this not supported.");
		}

		IPackage currentPkg = model.addPackage(prepareBasePackage(inputType), null);
		String typeName = inputType.getName();
		ICompilationUnit tsCompilationUnit = new CompilationUnitImpl(typeName
			, model.getFileExtension(), currentPkg, getLogInformation());

		IComment comment = null;
		if (inputType.getComment() != null)
		{
			comment = inputType.getComment().clone();
		}
		else
		{
			comment = new CommentImpl();
			modelTransformationResult.addWarn("(TS-MODEL) Empty comment of type "
				+ inputType.getFullqualifiedName() + "!");
		}
		IModelInformation inputModelInfo = currentInputModel.getModelInformation();
		ModelInformationHelper.getInstance().updateJavadocModelVersion(inputModelInfo, comment
			, getPluginConfiguration());

		// A non-null list, even an empty one, triggers this warning.
		if (inputType.getInnerClasses() != null)
		{
			modelTransformationResult.addWarn("(TS-MODEL) There are ignored inner classes in type "
				+ inputType.getFullqualifiedName());
		}

		if (inputType.getInnerInterfaces() != null)
		{
			modelTransformationResult.addWarn("(TS-MODEL) There are ignored inner interfaces in type "
				+ inputType.getFullqualifiedName());
		}

		if (inputType.getInnerEnumerations() != null)
		{
			for (IEnum e : inputType.getInnerEnumerations())
			{
				modelTransformationResult.addWarn(
					"(TS-MODEL) Add inner enumeration as non inner enumeration to package: "
						+ inputType.getFullqualifiedName() + "." + e.getName());
				// Each inner enumeration is handled by a recursive call and becomes its own
				// top-level compilation unit in the current package. The enum branch returns
				// early, so the recursion never goes deeper than one level.
				createStereotypeContent(model, currentInputModel, currentPkg, compilationUnit, e
					, modelTransformationResult);
			}
		}

		// import list based on the package of the original type
		String packageName = FileGeneratorUtil.cutClassNameFromPackage(inputType.getFullqualifiedName());
		IImportList importList = new ImportListImpl(modelTransformationResult, packageName);

		// Enumerations are cloned and emitted as their own compilation unit. The early return
		// skips the class handling below and any deferral for extends.
		if (inputType instanceof IEnum)
		{
			IEnum e = (IEnum)inputType.clone();
			if (annotations != null)
			{
				// The configured annotations are cloned per enumeration, so adding them to one
				// enum's references cannot change the shared configuration object.
				IMetaDataReferences localEnumTypeAnnotations = annotations.clone();
				tsCompilationUnit.addImports(importList);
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
					// A name counts as upper case when toUpperCase leaves it unchanged, so digits
					// and underscores pass; for example "A_1" passes and "Ab" warns. This only
					// warns and never stops the transformation.
					if (checkEnumTypeIsUppercase && !enumType.getName().toUpperCase().equals(enumType.getName()))
					{
						modelTransformationResult.addWarn("Enumeration type " + enumType.getName() + " of "+inputType.getFullqualifiedName()+" have to be in upper case.");
					}
					if (enumTypeAnnotations != null)
					{
						if (enumType.getMetaDataReferences() == null)
						{
							// The shared enumTypeAnnotations instance may be set directly here;
							// the clone right after gives each literal its own copy, so later
							// changes to one literal do not reach the others or the configuration.
							enumType.setMetaDataReferences(enumTypeAnnotations);
						}
						else
						{
							enumType.getMetaDataReferences().addMetaDataReferences(enumTypeAnnotations);
						}
						// each enum type gets its own copy of the references
						if (enumType.getMetaDataReferences() != null)
						{
							enumType.setMetaDataReferences(enumType.getMetaDataReferences().clone());
						}
						tsCompilationUnit.addImports(importList);
					}

					IComment enumComment = enumType.getComment();
					// A comment that is missing, null or only whitespace counts as absent. The
					// check only runs when checkEnumTypeComment is enabled.
					if (checkEnumTypeComment && (enumComment == null || enumComment.getComment() == null || enumComment.getComment().trim().isEmpty()))
					{
						modelTransformationResult.addWarn("Enumeration type " + enumType.getName() + " of "+inputType.getFullqualifiedName()+" has no comment.");
					}
					
					// Literals without a comment get a single-line comment holding the literal
					// name, so every literal ends up with some comment. This happens even when
					// checkEnumTypeComment is off.
					if (enumComment == null)
					{
						enumComment = new CommentImpl(""+enumType.getName()+"");
						enumComment.setSingleLineComment(true);
						enumType.setComment(enumComment);
					}
				}
			}
			tsCompilationUnit.addEnumeration(e);
			// The unit is added here and again inside postProcess, so the repository receives it
			// twice.
			model.addCompilationUnit(tsCompilationUnit);
			// Enumerations have no extends, so they are post-processed at once and never deferred.
			postProcess(model, tsCompilationUnit, modelTransformationResult);
			return;
		}

		// Every generated class is public. Of the input modifiers only final and abstract are
		// carried over; abstract is read with the XMI modifier and written with the Java one.
		IModifiers tsModifiers = JavaModifier.resolveModifiers("public");
		IModifiers modifiers = inputType.getModifiers();
		if (modifiers != null)
		{
			if (modifiers.contains(JavaModifier.FINAL))
			{
				tsModifiers.add(JavaModifier.FINAL);
			}
			if (modifiers.contains(XMIModifier.ABSTRACT))
			{
				tsModifiers.add(JavaModifier.ABSTRACT);
			}
		}
		IMetaDataReferences refs = null;
		// Existing input metadata is reused as is. Only types without metadata get a fresh
		// read-only set that holds just the TS stereotype.
		if (inputType.getMetaDataReferences() != null)
		{
			refs = inputType.getMetaDataReferences();
			tsCompilationUnit.addImports(importList);
		}
		else
		{
			refs = new MetaDataReferencesImpl();
			refs.addStereotype(TS_STEREOTYPE);
			refs.readOnly();
		}
		IClass tsClass = new ClassImpl(typeName, null, tsModifiers, refs, tsCompilationUnit);
		if (comment != null)
		{
			tsClass.setComment(comment);
		}

		if (inputType instanceof IClass)
		{
			IClass inputClassType = (IClass)inputType;
			if (inputClassType.hasImplements())
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Adding implements:" + inputClassType.getImplements());
				}
				List<IImplement> typeImplements = new ArrayList<IImplement>();
				for (IImplement typeImplement : inputClassType.getImplements())
				{
					// Implements and extends are cloned before being refactored against the new
					// unit, so the input model's references stay unchanged.
					IImplement newImplement = typeImplement.clone();
					typeImplements.add(newImplement);
					ModelRefactoring.getInstance().refactoringImplement(getLogInformation(), tsCompilationUnit, newImplement);
				}
				tsClass.setImplements(typeImplements);
			}
		}
		tsCompilationUnit.addClass(tsClass);

		if (inputType.hasExtends())
		{
			if (log.isDebugEnabled())
			{
				log.debug(getLogInformation(), "Adding extends:" + inputType.getExtends());
			}
			List<IExtends> typeExtends = new ArrayList<IExtends>();
			for (IExtends typeExtend : inputType.getExtends())
			{
				IExtends newExtend = typeExtend.clone();
				typeExtends.add(newExtend);
				ModelRefactoring.getInstance().refactoringExtend(getLogInformation(), tsCompilationUnit, newExtend);
			}
			tsClass.setExtends(typeExtends);
		}

		if (inputType.hasAttributes())
		{
			List<IAttribute> attributes = inputType.getAttributes();
			for (IAttribute attr : attributes)
			{
				if (log.isDebugEnabled())
				{
					log.debug(modelTransformationResult, "Add attribute " + attr.getName());
				}
				// The attribute is prepared by the helper before it is added, and the attribute
				// the class returns is the one changed below.
				IAttribute tsAttr = tsClass.addAttribute(OOPluginHelper.getInstance().preapreAttribute(attr));

				if (tsAttr.getComment() == null || tsAttr.getComment().getComment() == null
					|| tsAttr.getComment().getComment().trim().length() == 0)
				{
					modelTransformationResult.addWarn("(TS-MODEL) Attribute " + tsClass.getFullqualifiedName()
						+ ", attribute " + tsAttr.getName() + " has no comment.");
				}
				// An attribute without a type is reported as an error but still added to the
				// class; type mapping is skipped for it.
				if (tsAttr.getType() == null)
				{
					modelTransformationResult.addError("(TS-MODEL) Attribute " + tsClass.getFullqualifiedName()
						+ ", attribute " + tsAttr.getName() + " has no data type.");
				}
				else
				{
					// The Java type is replaced by its mapped Typescript type before the
					// refactoring call below runs.
					tsAttr.setType(resolveMappedType(tsAttr.getType()));
				}

				addAnnotation(tsAttr, tsCompilationUnit);
				ModelRefactoring.getInstance().refactoringAttribute(getLogInformation(), tsCompilationUnit, tsAttr);
				if (tsAttr.getType() != null && tsAttr.getType().isPrimitiveType())
				{
					modelTransformationResult.addInfo("(TS-MODEL) Attribute " + tsClass.getFullqualifiedName()
						+ "@" + tsAttr.getName() + " is primitive type.");
				}
			}
		}

		if (tsClass.hasExtends())
		{
			// Classes with extends are held back until endTraverseModel so their supertypes are
			// post-processed first; units without extends are transformed and added right away.
			compilationUnits.add(tsCompilationUnit);
		}
		else
		{
			postProcess(model, tsCompilationUnit, modelTransformationResult);
		}
	}

	/**
	 * Adds an annotation for the given code depending the lower and upper multiplicity.
	 * 
	 * @param tsAttr the attribute
	 * @param compilationUnit the compilation unit
	 */
	protected void addAnnotation(IAttribute tsAttr, ICompilationUnit compilationUnit)
	{
		// -1 marks a multiplicity that is not set; when neither bound is set the method returns
		// early.
		int from = -1;
		int to = -1;
		IMetaDataReferences refs = tsAttr.getMetaDataReferences();
		// An attribute without references always gets an empty set here, even when the method
		// returns early afterwards.
		if (refs == null)
		{
			refs = new MetaDataReferencesImpl();
			tsAttr.setMetaDataReferences(refs);
		}
		if (tsAttr.getType() != null)
		{
			if (tsAttr.getType().getLowerMultiplicity() != null)
			{
				from = tsAttr.getType().getLowerMultiplicity();
			}
			if (tsAttr.getType().getUpperMultiplicity() != null)
			{
				to = tsAttr.getType().getUpperMultiplicity();
			}
		}
		// When neither bound is set, nothing is logged. Only the debug log line below depends on
		// the bounds.
		if (from < 0 && to < 0)
		{
			return;
		}
		String parent = "";
		if (tsAttr.getParent() != null)
		{
			parent = tsAttr.getParent().getName();
		}
		log.debug("Added annotation constraints to " + tsAttr.getName() + "(" + parent + ")");
	}

	/**
	 * Post process the compilation unit.
	 * 
	 * @param model the output model
	 * @param compilationUnit the compilation unit
	 * @param modelTransformationResult the result
	 */
	protected void postProcess(IWritableOOModelRepository model, ICompilationUnit compilationUnit
		, ModelTransformationResult modelTransformationResult)
	{
		// Configured annotation imports are added to every post-processed unit, whether it is a
		// class or an enumeration.
		if (importAnnotationNames != null)
		{
			for (String importName : importAnnotationNames)
			{
				compilationUnit.addImport(importName);
			}
		}
		if (enumTypeAnnotationNames != null)
		{
			for (String importName : enumTypeAnnotationNames)
			{
				compilationUnit.addImport(importName);
			}
		}

		// Imports must be complete before the transformer runs, which is why they are added first.
		tsTransformer.transform(compilationUnit, getPluginConfiguration(), getDependencyResolver(), null
			, modelTransformationResult);

		model.addCompilationUnit(compilationUnit);
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	protected List<IStereotype> getTriggeredStereotype()
	{
		return stereotypes;
	}
}
