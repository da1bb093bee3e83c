package torvatra.util.generator.util;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.AttributeImpl;
import torvatra.model.oo.impl.base.ConstructorImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ImplementationImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.parser.language.oo.java.JavaModifier;

/**
 * Helpers to add the usual parts of generated Java classes: the logger, the version and the serial version
 * attributes, default method implementations and the defaults of generated super classes.
 */
public final class JavaFileGeneratorUtil
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(JavaFileGeneratorUtil.class);

  /** The name of the logger attribute. */
  private static final String LOGGER_ATTRIBUTE = "log";

  /** The name of the version attribute. */
  private static final String VERSION_ATTRIBUTE = "VERSION";

  /** The name of the serial version attribute. */
  private static final String SERIAL_VERSION_ATTRIBUTE = "serialVersionUID";

  /** The logger class of the generated code. */
  private static final String LOGGER_CLASS = "torvatra.logger.Logger";

  /**
   * No instances.
   */
  private JavaFileGeneratorUtil()
  {
  }

  /**
   * Adds <code>private static final Logger LOG = Logger.getLogger(ClassName.class);</code> and the import of
   * the logger, unless the type already has such an attribute.
   *
   * @param logInfo the log information
   * @param type the type
   * @param className the name of the class passed to the logger
   * @return the attribute (the existing one if present), null without type
   */
  public static IAttribute addLoggerAttribute(LogInformation logInfo, IType type, String className)
  {
    // Every public helper here returns null without a type and adds nothing.
    if (type == null)
    {
      return null;
    }
    // An attribute named "log" is kept as it is, whatever its type or initializer, so repeated
    // calls add neither a second logger nor a second import.
    IAttribute attribute = type.getAttribute(LOGGER_ATTRIBUTE);
    if (attribute == null)
    {
      // The initializer names the class by what cutPackageName returns for className, not by the
      // name of the type it is added to.
      attribute = addConstant(type, LOGGER_ATTRIBUTE, "Logger", JavaModifier.PRIVATE,
          "Logger.getLogger(" + FileGeneratorUtil.cutPackageName(className) + ".class)", "The logger.");
      // The import is added only together with a new attribute.
      FileGeneratorUtil.addImport(logInfo, type, LOGGER_CLASS);
      LOG.debug(logInfo, "Added the logger to " + type.getName() + ".");
    }
    return attribute;
  }

  /**
   * Adds <code>public static final String VERSION = "version";</code> unless the type already has a version
   * attribute.
   *
   * @param logInfo the log information
   * @param type the type
   * @param version the version text
   * @return the attribute (the existing one if present), null without type
   */
  public static IAttribute addVersionAttribute(LogInformation logInfo, IType type, String version)
  {
    if (type == null)
    {
      return null;
    }
    IAttribute attribute = type.getAttribute(VERSION_ATTRIBUTE);
    if (attribute == null)
    {
      // Backslashes are escaped before quotes; in the other order the backslash put before each
      // quote would be doubled again. Example: a"b\c becomes a\"b\\c. A null version gives the
      // literal "".
      String text = (version == null) ? "" : version.replace("\\", "\\\\").replace("\"", "\\\"");
      attribute = addConstant(type, VERSION_ATTRIBUTE, "String", JavaModifier.PUBLIC, "\"" + text + "\"",
          "The version of the class.");
      LOG.debug(logInfo, "Added the version to " + type.getName() + ".");
    }
    return attribute;
  }

  /**
   * Adds <code>private static final long serialVersionUID</code> unless the type already has it. The value is
   * derived from the full qualified name of the type, so it stays the same between generations.
   *
   * @param logInfo the log information
   * @param type the type
   * @return the attribute (the existing one if present), null without type
   */
  public static IAttribute addSerialVersionAttribute(LogInformation logInfo, IType type)
  {
    if (type == null)
    {
      return null;
    }
    IAttribute attribute = type.getAttribute(SERIAL_VERSION_ATTRIBUTE);
    if (attribute == null)
    {
      // Without a full qualified name the simple name is used, so two such types with the same
      // simple name get the same value.
      String name = type.getFullqualifiedName() == null ? type.getName() : type.getFullqualifiedName();
      // The mask reads the int hash as unsigned (0 to 4294967295) and the 1 is added on top, so
      // the value is always from 1 to 4294967296, never 0 or negative. Example: a hash of -1 gives
      // 4294967295 + 1 = 4294967296. String.valueOf turns a null name into "null".
      long value = 1L + (((long) String.valueOf(name).hashCode()) & 0xffffffffL);
      attribute = addConstant(type, SERIAL_VERSION_ATTRIBUTE, "long", JavaModifier.PRIVATE, value + "L",
          "The serial version UID.");
      LOG.debug(logInfo, "Added the serial version UID to " + type.getName() + ".");
    }
    return attribute;
  }

  /**
   * Adds the default implementation to a method that has none: the given statement, otherwise a body that
   * throws an <code>UnsupportedOperationException</code> (if requested) or returns the default value of the
   * return type. With a logger, the body starts by logging the call (only if references to torvatra classes
   * are allowed).
   *
   * @param logInfo the log information
   * @param method the method
   * @param defaultImplementation the statement of the body or null
   * @param throwNotImplementedYetException true to throw an exception in the default body
   * @param torvatraReferenceAllowed true if the body may use torvatra classes
   * @param hasLogger true if the class has the logger attribute
   * @return true if the implementation was added
   */
  public static boolean addMethodImplementation(LogInformation logInfo, IMethod method, IStatement defaultImplementation,
                                                boolean throwNotImplementedYetException, boolean torvatraReferenceAllowed,
                                                boolean hasLogger)
  {
    // Only a body with at least one statement counts as implemented; a missing implementation, or
    // one with a null or empty statement list, is replaced.
    if (method == null || (method.getImplementation() != null && method.getImplementation().getStatements() != null
                           && !method.getImplementation().getStatements().isEmpty()))
    {
      return false;
    }
    StringBuilder code = new StringBuilder();
    // The generated call uses the attribute name "log", so hasLogger must mean that attribute
    // exists. The call passes null log information.
    if (hasLogger && torvatraReferenceAllowed)
    {
      code.append(LOGGER_ATTRIBUTE).append(".debug(null, \"Call ").append(method.getName()).append("\");\n");
    }
    // A given statement is used as it is, without an added throw or return.
    if (defaultImplementation != null && defaultImplementation.getStatement() != null)
    {
      code.append(defaultImplementation.getStatement());
    }
    else if (throwNotImplementedYetException)
    {
      code.append("throw new UnsupportedOperationException(\"").append(method.getName()).append(" is not implemented yet!\");");
    }
    else
    {
      IDeclarationType type = method.getReturnType();
      // For void methods and types without a default value, the body holds only the log call, or
      // nothing at all.
      if (type != null && !"void".equals(type.getType()) && type.getDefaultTypeValue() != null)
      {
        code.append("return ").append(type.getDefaultTypeValue()).append(';');
      }
    }
    // A new implementation replaces any empty one before the statement is added to it.
    method.setImplementation(new ImplementationImpl(method));
    method.addStatement(new StatementImpl(code.toString(), method));
    LOG.debug(logInfo, "Added the implementation of " + method.getName() + ".");
    return true;
  }

  /**
   * Gets the modifiers of generated super classes: <code>public abstract</code>.
   *
   * @return new modifiers
   */
  public static IModifiers getDefaultSuperClassModifiers()
  {
    return new ModifiersImpl(JavaModifier.PUBLIC, JavaModifier.ABSTRACT);
  }

  /**
   * Gets the constructors of generated super classes: one protected constructor without parameters.
   *
   * @return new constructors (without name; the class they are added to names them)
   */
  public static List<IConstructor> getDefaultConstrcutors()
  {
    // Name and parameters are left null; the constructor is protected.
    IConstructor constructor = new ConstructorImpl(null, null, new ModifiersImpl(JavaModifier.PROTECTED), null, null);
    CommentImpl comment = new CommentImpl();
    comment.addComment("Constructor.");
    constructor.setComment(comment);
    constructor.addStatement(new StatementImpl("super();", constructor));
    List<IConstructor> result = new ArrayList<IConstructor>();
    result.add(constructor);
    return result;
  }

  /**
   * Adds a static final attribute as first attribute of the type.
   *
   * @param type the type
   * @param name the name
   * @param typeName the type of the attribute
   * @param visibility the visibility modifier
   * @param value the initializer
   * @param description the comment
   * @return the attribute
   */
  private static IAttribute addConstant(IType type, String name, String typeName, JavaModifier visibility, String value,
                                        String description)
  {
    IAttribute attribute = new AttributeImpl(name, new DeclarationTypeImpl(typeName),
        new ModifiersImpl(visibility, JavaModifier.STATIC, JavaModifier.FINAL), new StatementImpl(value, null), type);
    CommentImpl comment = new CommentImpl();
    comment.addComment(description);
    attribute.setComment(comment);
    // Each constant is inserted at index 0, so the one added last comes first. Example: logger and
    // then version put VERSION above log.
    return type.addAttribute(0, attribute);
  }
}
