package torvatra.model.oo.impl.transformation.plugin.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.base.ConstraintImpl;
import torvatra.model.oo.impl.base.ConstructorImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ImplementImpl;
import torvatra.model.oo.impl.base.ImplementationImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.transformation.plugin.PluginConfiguration.CodeFormatting;
import torvatra.parser.language.oo.java.JavaAnnotations;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.resource.Configurator;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * Generates the members of data transfer objects: getters and setters, equals, clone, the
 * initializing constructor and the read only check; and reads the mapping of constraints to
 * annotations. The field of an attribute is its alias name if it has one (e.g. <code>_name</code>).
 */
public final class DTOGeneratorUtil
{
  /** The plug-in parameter prefix of the constraint mapping: <code>constraintAnnotationMapping.&lt;constraint&gt;=&lt;annotations&gt;</code>. */
  public static final String CONSTRAINT_ANNOTATION_MAPPING = "constraintAnnotationMapping";

  /** The name of the read only check method. */
  public static final String READ_ONLY_CHECK_METHOD = "checkReadOnlyMode";

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(DTOGeneratorUtil.class);

  /** The instance. */
  private static final DTOGeneratorUtil INSTANCE = new DTOGeneratorUtil();

  /**
   * Hidden constructor.
   */
  private DTOGeneratorUtil()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static DTOGeneratorUtil getInstance()
  {
    return INSTANCE;
  }

  /**
   * Reads the mapping of constraints to annotations from the plug-in parameters
   * <code>constraintAnnotationMapping.&lt;constraint&gt;</code> (e.g.
   * <code>constraintAnnotationMapping.torvatra.constraint.NotNull=@javax.validation.constraints.NotNull</code>).
   *
   * @param logInfo the log information
   * @param config the plug-in configuration
   * @param importMap receives the imports of the annotations of each constraint
   * @return the annotations by constraint
   */
  public Map<IConstraint, IMetaDataReferences> getConstraintAnnotationMapping(LogInformation logInfo, PluginConfiguration config,
    Map<IConstraint, List<String>> importMap)
  {
    Map<IConstraint, IMetaDataReferences> result = new NaturalOrderMap<IConstraint, IMetaDataReferences>();
    // Each key of the sub configuration is used as the constraint name.
    Properties p = Configurator.getSubConfig(config.getProperties(), CONSTRAINT_ANNOTATION_MAPPING + ".", true);
    for (String name : p.stringPropertyNames())
    {
      IConstraint constraint = new ConstraintImpl(name);
      List<String> imports = new ArrayList<String>();
      IMetaDataReferences refs = OOPluginHelper.getInstance().getAnnotations(logInfo, p.getProperty(name), imports);
      // A mapping whose annotations give no references is left out of both maps, so both maps keep
      // the same constraints.
      if (refs != null)
      {
        result.put(constraint, refs);
        // Any earlier entry for an equal constraint in the given map is replaced.
        importMap.put(constraint, imports);
      }
    }
    LOG.debug(logInfo, "Constraint annotation mapping: " + result);
    return result;
  }

  /**
   * Gives each attribute without comment a comment naming it.
   *
   * @param type the type
   */
  public void updateAttributeComments(IType type)
  {
    if (type.getAttributes() == null)
    {
      return;
    }
    for (IAttribute attr : type.getAttributes())
    {
      // A null comment, a null text and a text of only whitespace all count as missing.
      if (attr.getComment() == null || attr.getComment().getComment() == null || attr.getComment().getComment().trim().isEmpty())
      {
        IComment comment = new CommentImpl("The " + attr.getName() + ".");
        comment.setSingleLineComment(true);
        attr.setComment(comment);
      }
    }
  }

  /**
   * Adds the getter of an attribute (<code>get&lt;Name&gt;</code>, <code>is&lt;Name&gt;</code> for
   * <code>boolean</code>) returning its field.
   *
   * @param type the type
   * @param attributeName the attribute name
   * @param propertyName the property name the method is named after
   * @param attribute the attribute
   * @param comment the comment or null (a comment is created)
   * @param annotations the annotations of the method or null
   * @return the method
   */
  public IMethod addGetterMethod(IType type, String attributeName, String propertyName, IAttribute attribute, IComment comment,
    IMetaDataReferences annotations)
  {
    IDeclarationType attrType = (attribute.getType() == null) ? null : attribute.getType().clone();
    // The "is" prefix applies only to primitive boolean that is not an array. An attribute active
    // of type boolean gives isActive(), while Boolean or boolean[] gives get..., and so does an
    // attribute without a type.
    String prefix = (attrType != null && "boolean".equals(attrType.getType()) && !attrType.isArray()) ? "is" : "get";
    // The name comes from the property name, the body from the field. For example, property name
    // "name" with alias "_name" gives getName() returning this._name.
    IMethod method = new MethodImpl(prefix + StringHelper.changeFirstLetterToUpperCase(propertyName), null, attrType,
      JavaModifier.resolveModifiers("public"), (annotations == null) ? null : annotations.clone(), type);
    IComment c = comment;
    if (c == null)
    {
      c = new CommentImpl("Returns the " + attributeName + ".");
      c.addComment("@return", "the " + attributeName);
    }
    method.setComment(c);
    method.setImplementation(new ImplementationImpl(method));
    method.addStatement(new StatementImpl("return this." + getFieldName(attribute, attributeName) + ";", method));
    return type.addMethod(method);
  }

  /**
   * Adds the setter of an attribute (<code>set&lt;Name&gt;</code>) assigning its field.
   *
   * @param logInfo the log information
   * @param type the type
   * @param attributeName the attribute name (also the parameter name)
   * @param propertyName the property name the method is named after
   * @param attribute the attribute
   * @param comment the comment or null (a comment is created)
   * @param annotations the annotations of the method or null
   * @param codeFormatting the code formatting or null
   * @param supportReadOnlyMode true if the setter first calls the read only check
   * @param supportIsPrimaryKeyPersisted true if the setter records the changed attribute name
   * @param dependencyResolver the dependency resolver, may be null
   * @return the method
   */
  public IMethod addSetterMethod(LogInformation logInfo, IType type, String attributeName, String propertyName, IAttribute attribute,
    IComment comment, IMetaDataReferences annotations, CodeFormatting codeFormatting, boolean supportReadOnlyMode,
    boolean supportIsPrimaryKeyPersisted, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    IMethod method = new MethodImpl("set" + StringHelper.changeFirstLetterToUpperCase(propertyName), null, new DeclarationTypeImpl("void"),
      JavaModifier.resolveModifiers("public"), (annotations == null) ? null : annotations.clone(), type);
    method.addParameter(new ParameterImpl(attributeName, (attribute.getType() == null) ? null : attribute.getType().clone(), method));
    IComment c = comment;
    if (c == null)
    {
      c = new CommentImpl("Sets the " + attributeName + ".");
      c.addComment("@param", attributeName + " the " + attributeName);
    }
    method.setComment(c);
    // The setter body is one statement whose lines are joined by this newline.
    String nl = newline(codeFormatting);
    StringBuilder code = new StringBuilder();
    // The read only check comes first, so a read only object throws before the changed name is
    // recorded or the field assigned. checkReadOnlyMode() itself is added by
    // createReadOnlyCheckHelperMethod.
    if (supportReadOnlyMode)
    {
      code.append(READ_ONLY_CHECK_METHOD).append("();").append(nl);
    }
    if (supportIsPrimaryKeyPersisted)
    {
      // The attribute name is recorded, not the field (alias) name. The generated code calls
      // getChangedAttributeNameSet(), which this class does not add.
      code.append("getChangedAttributeNameSet().add(\"").append(attributeName).append("\");").append(nl);
    }
    code.append("this.").append(getFieldName(attribute, attributeName)).append(" = ").append(attributeName).append(";");
    method.setImplementation(new ImplementationImpl(method));
    method.addStatement(new StatementImpl(code.toString(), method));
    LOG.debug(logInfo, "Added setter " + method.getName() + " to " + type.getName());
    return type.addMethod(method);
  }

  /**
   * Adds the getters and setters of the attributes of a type (not of the static ones, the ignored
   * ones and those whose methods exist); the plug-in parameters <code>supportGetterMethod</code> and
   * <code>supportSetterMethod</code> (default true) switch them.
   *
   * @param logInfo the log information
   * @param type the type
   * @param config the plug-in configuration
   * @param dependencyResolver the dependency resolver, may be null
   * @param ignoreAttributeNames the names of the ignored attributes or null
   * @param supportReadOnlyMode true if the setters first call the read only check
   * @param overrideAnnotation true if the methods are annotated with <code>@Override</code>
   * @param supportIsPrimaryKeyPersisted true if the setters record the changed attribute names
   * @return the added methods
   */
  public List<IMethod> addGetterSetterMethods(LogInformation logInfo, IType type, PluginConfiguration config,
    IDependencyResolver<ICompilationUnit> dependencyResolver, Set<String> ignoreAttributeNames, boolean supportReadOnlyMode,
    boolean overrideAnnotation, boolean supportIsPrimaryKeyPersisted)
  {
    List<IMethod> result = new ArrayList<IMethod>();
    boolean getter = config.getPropertyAsBoolean("supportGetterMethod", "true");
    boolean setter = config.getPropertyAsBoolean("supportSetterMethod", "true");
    // The same annotations are passed to every method; the add methods clone them per method.
    IMetaDataReferences annotations = overrideAnnotation ? JavaAnnotations.OVERRIDE_ANNOATION : null;
    for (IAttribute attr : getAttributes(type, ignoreAttributeNames))
    {
      // The first letter is raised, e.g. attribute count gives getCount, isCount and setCount.
      String name = StringHelper.changeFirstLetterToUpperCase(attr.getName());
      // Either getter form blocks the getter, so an existing isCount also stops getCount for a
      // non-boolean attribute.
      if (getter && !type.containsMethod("get" + name) && !type.containsMethod("is" + name))
      {
        result.add(addGetterMethod(type, attr.getName(), attr.getName(), attr, null, annotations));
      }
      if (setter && !type.containsMethod("set" + name))
      {
        result.add(addSetterMethod(logInfo, type, attr.getName(), attr.getName(), attr, null, annotations, config.getCodeFormatting(),
          supportReadOnlyMode, supportIsPrimaryKeyPersisted, dependencyResolver));
      }
    }
    return result;
  }

  /**
   * Adds an equals method comparing the class and the attributes (not the static and the ignored
   * ones); a method named <code>equals</code> of a class with extends compares the super class too.
   *
   * @param logInfo the log information
   * @param methodName the method name
   * @param type the type
   * @param codeFormatting the code formatting or null
   * @param dependencyResolver the dependency resolver, may be null
   * @param ignoreAttributeNames the names of the ignored attributes or null
   * @return the method, or null if the type has it already
   */
  public IMethod addEqualsMethod(LogInformation logInfo, String methodName, IType type, CodeFormatting codeFormatting,
    IDependencyResolver<ICompilationUnit> dependencyResolver, Set<String> ignoreAttributeNames)
  {
    // An existing method of this name is left unchanged and nothing is added.
    if (type.containsMethod(methodName))
    {
      return null;
    }
    // Only the name "equals" gets @Override and the super class comparison. Any other name
    // compares just the attributes of this type.
    boolean isEquals = "equals".equals(methodName);
    IMethod method = new MethodImpl(methodName, null, new DeclarationTypeImpl("boolean"), JavaModifier.resolveModifiers("public"),
      isEquals ? JavaAnnotations.OVERRIDE_ANNOATION.clone() : null, type);
    method.addParameter(new ParameterImpl("obj", new DeclarationTypeImpl("Object"), method));
    IComment comment = new CommentImpl("Compares the attributes of this and another object.");
    comment.addComment("@param", "obj the other object");
    comment.addComment("@return", "true if they are equal");
    method.setComment(comment);
    String nl = newline(codeFormatting);
    StringBuilder code = new StringBuilder();
    code.append("if (this == obj)").append(nl).append("{").append(nl).append("return true;").append(nl).append("}").append(nl);
    // The getClass comparison, unlike instanceof, makes an object of a subclass never equal to one
    // of the base class.
    code.append("if (obj == null || getClass() != obj.getClass())").append(nl).append("{").append(nl).append("return false;").append(nl).append("}").append(nl);
    // Only with extends, because Object.equals would compare identity and make every other object
    // unequal.
    if (isEquals && type.hasExtends())
    {
      code.append("if (!super.equals(obj))").append(nl).append("{").append(nl).append("return false;").append(nl).append("}").append(nl);
    }
    List<IAttribute> attributes = getAttributes(type, ignoreAttributeNames);
    if (attributes.isEmpty())
    {
      // Without compared attributes, two objects of the same class are equal.
      code.append("return true;");
    }
    else
    {
      code.append(type.getName()).append(" other = (").append(type.getName()).append(")obj;").append(nl).append("return ");
      int i = 0;
      for (IAttribute attr : attributes)
      {
        String field = getFieldName(attr, attr.getName());
        // The terms are joined with "&&", each on a new line. For example, int a and String b
        // (alias _b) give "return (this.a == other.a)" then "&&
        // java.util.Objects.deepEquals(this._b, other._b);".
        code.append((i++ > 0) ? nl + "&& " : "");
        // Primitive non-array fields are compared with ==. All others, including arrays and
        // untyped attributes, use Objects.deepEquals, which compares arrays element by element and
        // accepts null.
        if (attr.getType() != null && attr.getType().isPrimitiveType() && !attr.getType().isArray())
        {
          code.append("(this.").append(field).append(" == other.").append(field).append(")");
        }
        else
        {
          code.append("java.util.Objects.deepEquals(this.").append(field).append(", other.").append(field).append(")");
        }
      }
      code.append(";");
    }
    method.setImplementation(new ImplementationImpl(method));
    method.addStatement(new StatementImpl(code.toString(), method));
    LOG.debug(logInfo, "Added " + methodName + " to " + type.getName());
    return type.addMethod(method);
  }

  /**
   * Adds a clone method returning a copy of the object (by <code>super.clone()</code>); a class
   * without extends is made to implement <code>Cloneable</code>.
   *
   * @param logInfo the log information
   * @param type the class
   * @param methodName the method name
   * @param codeFormatting the code formatting or null
   * @param supportReadOnlyMode true if the copy is not read only (<code>readOnly = false</code>)
   * @param supportIsPrimaryKeyPersisted true if the object records changed attributes (the copy keeps them)
   * @param dependencyResolver the dependency resolver, may be null
   * @return the method, or null if the class has it already
   */
  public IMethod addCloneMethod(LogInformation logInfo, IClass type, String methodName, CodeFormatting codeFormatting,
    boolean supportReadOnlyMode, boolean supportIsPrimaryKeyPersisted, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    if (type.containsMethod(methodName))
    {
      return null;
    }
    boolean isClone = "clone".equals(methodName);
    IMethod method = new MethodImpl(methodName, null, new DeclarationTypeImpl(type.getName()), JavaModifier.resolveModifiers("public"),
      isClone ? JavaAnnotations.OVERRIDE_ANNOATION.clone() : null, type);
    IComment comment = new CommentImpl("Returns a copy of this object.");
    comment.addComment("@return", "the copy");
    method.setComment(comment);
    String nl = newline(codeFormatting);
    // The copy is made writable again, so a clone of a read only object can be changed. The
    // generated code relies on a readOnly field that this method does not add.
    String copy = type.getName() + " obj = (" + type.getName() + ")super.clone();" + nl + (supportReadOnlyMode ? "obj.readOnly = false;" + nl : "")
      + "return obj;";
    String code = copy;
    if (!type.hasExtends())
    {
      // Object.clone() throws the checked CloneNotSupportedException, a generated super class clone does not
      code = "try" + nl + "{" + nl + copy + nl + "}" + nl + "catch (CloneNotSupportedException e)" + nl + "{" + nl
        + "throw new IllegalStateException(e);" + nl + "}";
      // Cloneable is added only to classes without extends, so Object.clone() does not throw
      // CloneNotSupportedException at run time. Subclasses inherit Cloneable.
      if (!type.containsImplement("Cloneable"))
      {
        type.addImplements(new ImplementImpl(new DeclarationTypeImpl("Cloneable"), type));
      }
    }
    method.setImplementation(new ImplementationImpl(method));
    method.addStatement(new StatementImpl(code, method));
    LOG.debug(logInfo, "Added " + methodName + " to " + type.getName() + (supportIsPrimaryKeyPersisted ? " (with changed attributes)" : ""));
    return type.addMethod(method);
  }

  /**
   * Adds the constructor initializing all attributes (not the static ones) of a class from its
   * parameters, and optionally the default constructor.
   *
   * @param logInfo the log information
   * @param type the class
   * @param importList the imports of the unit, may be null
   * @param config the plug-in configuration
   * @param addDefaultConstructor true to add the constructor without parameters too
   * @param dependencyResolver the dependency resolver, may be null
   * @return the added constructors
   */
  public List<IConstructor> addInitializeConstructor(LogInformation logInfo, IClass type, IImportList importList, PluginConfiguration config,
    boolean addDefaultConstructor, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    List<IConstructor> result = new ArrayList<IConstructor>();
    // No ignored names here: every non-static attribute becomes a parameter, in the order of the
    // attributes.
    List<IAttribute> attributes = getAttributes(type, null);
    if (addDefaultConstructor)
    {
      IConstructor c = new ConstructorImpl(type.getName(), JavaModifier.resolveModifiers("public"));
      c.setComment(new CommentImpl("Creates an empty object."));
      c.setImplementation(new ImplementationImpl(c));
      result.add(type.addConstructor(c));
    }
    // Without non-static attributes no initializing constructor is added, since it would duplicate
    // the default constructor.
    if (!attributes.isEmpty())
    {
      IConstructor c = new ConstructorImpl(type.getName(), JavaModifier.resolveModifiers("public"));
      IComment comment = new CommentImpl("Creates an object with all attributes.");
      StringBuilder code = new StringBuilder();
      for (IAttribute attr : attributes)
      {
        c.addParameter(new ParameterImpl(attr.getName(), (attr.getType() == null) ? null : attr.getType().clone(), c));
        comment.addComment("@param", attr.getName() + " the " + attr.getName());
        // Every assignment, including the last, ends with the newline of the code formatting.
        code.append("this.").append(getFieldName(attr, attr.getName())).append(" = ").append(attr.getName()).append(";").append(newline(config.getCodeFormatting()));
      }
      c.setComment(comment);
      c.setImplementation(new ImplementationImpl(c));
      c.addStatement(new StatementImpl(code.toString(), c));
      result.add(type.addConstructor(c));
    }
    LOG.debug(logInfo, "Added " + result.size() + " constructor(s) to " + type.getName());
    return result;
  }

  /**
   * Adds the read only check <code>checkReadOnlyMode()</code>, which throws an
   * <code>IllegalStateException</code> if the field <code>readOnly</code> is set.
   *
   * @param type the class
   * @param codeFormatting the code formatting or null
   * @param dependencyResolver the dependency resolver, may be null
   * @return the method, or null if the class has it already
   */
  public IMethod createReadOnlyCheckHelperMethod(IClass type, CodeFormatting codeFormatting, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    if (type.containsMethod(READ_ONLY_CHECK_METHOD))
    {
      return null;
    }
    // Protected, so that generated setters of subclasses can call it.
    IMethod method = new MethodImpl(READ_ONLY_CHECK_METHOD, null, new DeclarationTypeImpl("void"), JavaModifier.resolveModifiers("protected"), null, type);
    method.setComment(new CommentImpl("Checks that the object is not read only."));
    String nl = newline(codeFormatting);
    method.setImplementation(new ImplementationImpl(method));
    // The generated code reads a boolean field readOnly, which this method does not add.
    method.addStatement(new StatementImpl("if (readOnly)" + nl + "{" + nl + "throw new IllegalStateException(\"The object is read only!\");" + nl + "}", method));
    return type.addMethod(method);
  }

  /**
   * Returns the attributes of a type that are not static and not ignored.
   *
   * @param type the type
   * @param ignoreAttributeNames the names of the ignored attributes or null
   * @return the attributes
   */
  private List<IAttribute> getAttributes(IType type, Set<String> ignoreAttributeNames)
  {
    List<IAttribute> result = new ArrayList<IAttribute>();
    if (type.getAttributes() != null)
    {
      for (IAttribute attr : type.getAttributes())
      {
        // Null modifiers count as not static.
        boolean isStatic = attr.getModifiers() != null && attr.getModifiers().contains(JavaModifier.STATIC);
        if (!isStatic && (ignoreAttributeNames == null || !ignoreAttributeNames.contains(attr.getName())))
        {
          result.add(attr);
        }
      }
    }
    return result;
  }

  /**
   * Returns the field name of an attribute: its alias name, else its name.
   *
   * @param attribute the attribute
   * @param attributeName the attribute name
   * @return the field name
   */
  private String getFieldName(IAttribute attribute, String attributeName)
  {
    // An empty alias counts as no alias.
    return (attribute.getAliasName() != null && !attribute.getAliasName().isEmpty()) ? attribute.getAliasName() : attributeName;
  }

  /**
   * Returns the new line of the code formatting.
   *
   * @param codeFormatting the code formatting or null
   * @return the new line
   */
  private String newline(CodeFormatting codeFormatting)
  {
    // Falls back to "\n" when no formatting or no newline is configured.
    return (codeFormatting == null || codeFormatting.getNewline() == null) ? "\n" : codeFormatting.getNewline();
  }
}
