package torvatra.parser.language.oo.java;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.metadata.MetaDataDeclarationImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractParser;
import torvatra.parser.language.LanguageFileParser;
import torvatra.util.ProgressMonitor;
import torvatra.util.generator.SourceContentLocator;

/**
 * Builds the model of a class that can be loaded (from the classpath) by reflection: package, compilation
 * unit, the type with its modifiers and type parameters, attributes, constructors and methods with their
 * parameters and exceptions. The names of the parameters are the ones the class file keeps (often
 * <code>arg0</code>, ...); there are no comments and no bodies. A class already in the model is not read
 * again.
 */
public class RuntimeJavaParser extends AbstractParser implements LanguageFileParser<IWritableOOModelRepository>
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(RuntimeJavaParser.class);

  /** The model repository. */
  private final IWritableOOModelRepository modelRep;

  /** The parser of the type names. */
  private final DeclarationTypeParser typeParser;

  /** The class being read (as file name for the error messages). */
  private File currentFile;

  /**
   * Constructor.
   *
   * @param logInfo the log information
   * @param modelRep the model repository to fill; null creates a Java model repository
   */
  public RuntimeJavaParser(LogInformation logInfo, IWritableOOModelRepository modelRep)
  {
    // Let the base class keep the log information before the repository is created, since a new
    // repository is built with it.
    super(logInfo);
    if (modelRep == null)
    {
      // Without a given repository, a new one is created with the model name "Runtime model" and
      // the Java file suffix.
      this.modelRep = new WritableOOModelRepositoryImpl(logInfo, new ModelInformationImpl("Runtime model", ModelType.JAVA),
          JavaParser.JAVA_FILE_SUFFIX);
    }
    else
    {
      this.modelRep = modelRep;
    }
    typeParser = new DeclarationTypeParser(logInfo);
  }

  /**
   * Reads the public and protected members of the class with its super types.
   *
   * @param className the full qualified class name
   * @param encoding not used
   * @throws ParseException if the class cannot be loaded
   */
  @Override
  public void parse(String className, String encoding) throws ParseException
  {
    parse(className, false, true);
  }

  /**
   * Reads the public and protected members of the class with its super types.
   *
   * @param className the full qualified class name
   * @param encoding not used
   * @param progressMonitor not used
   * @throws ParseException if the class cannot be loaded
   */
  @Override
  public void parse(String className, String encoding, ProgressMonitor progressMonitor) throws ParseException
  {
    parse(className, false, true);
  }

  /**
   * Reads a loaded class into the model.
   *
   * @param className the full qualified class name (a file name ending with <code>.java</code> or
   *          <code>.class</code> is taken without it)
   * @param includeNonPublicMembers true to read also private and package private members
   * @param includeSuperTypes true to read the extended and implemented types
   * @throws ParseException if the class cannot be loaded
   */
  public void parse(String className, boolean includeNonPublicMembers, boolean includeSuperTypes) throws ParseException
  {
    // A null or blank name is rejected before any lookup.
    if (className == null || className.trim().length() == 0)
    {
      throw new ParseException("No class name given!");
    }
    String name = className.trim();
    if (name.endsWith(JavaParser.JAVA_FILE_SUFFIX) || name.endsWith(".class"))
    {
      // Only the last dot is cut, so "torvatra.Foo.java" becomes "torvatra.Foo" and "a.b.C.class"
      // becomes "a.b.C".
      name = name.substring(0, name.lastIndexOf('.'));
    }
    // Path separators become dots, so "java/util/List" becomes "java.util.List".
    name = name.replace('/', '.').replace('\\', '.');
    // The name is no real path; the file only carries the class name into the error messages.
    currentFile = new File(name);
    // A compilation unit with a package and the same full qualified name counts as already read,
    // so a second call adds no duplicate type.
    if (modelRep.getCompilationUnit(name) != null && modelRep.getCompilationUnit(name).getPackageName() != null
        && name.equals(modelRep.getCompilationUnit(name).getFullQualifiedName()))
    {
      return;
    }

    Class<?> c;
    try
    {
      // Passing false loads the class without running its static initializers.
      c = Class.forName(name, false, getClassLoader());
    }
    catch (ClassNotFoundException | LinkageError e)
    {
      // LinkageError covers a class that is found but whose dependencies cannot be linked.
      throw new ParseException("Could not load class " + name + ": " + e.getMessage());
    }
    if (isDebug())
    {
      LOG.debug(getLogInformation(), "Read class " + c.getName() + " by reflection.");
    }

    // A class without a package gets the empty package name.
    String packageName = (c.getPackage() == null) ? "" : c.getPackage().getName();
    // The package prefix and its dot are cut, so "java.util.Map$Entry" gives "Map$Entry"; without
    // a package the whole name is kept.
    String simpleName = c.getName().substring(packageName.length() == 0 ? 0 : packageName.length() + 1);
    // The package must exist before the compilation unit, and the unit before its type.
    modelRep.addPackage(packageName, null);
    modelRep.addCompilationUnit(simpleName, null, null);
    readType(c, simpleName, includeNonPublicMembers, includeSuperTypes);
  }

  /**
   * Reads the type and its members.
   *
   * @param c the class
   * @param name the name of the type
   * @param includeNonPublicMembers true to read also private and package private members
   * @param includeSuperTypes true to read the extended and implemented types
   */
  private void readType(Class<?> c, String name, boolean includeNonPublicMembers, boolean includeSuperTypes)
  {
    // The interface bit is dropped because the kind of the type is modelled by the add call. An
    // interface also has the abstract bit in its class file, which would otherwise show up as
    // "abstract interface".
    IModifiers modifiers = createModifiers(c.getModifiers() & ~Modifier.INTERFACE & (c.isInterface() ? ~Modifier.ABSTRACT : ~0));
    IGenericType generic = createTypeParameters(name, c.getTypeParameters());
    // This check must come before the interface check, since an annotation type also reports
    // isInterface.
    if (c.isAnnotation())
    {
      modelRep.getCurrentCompilationUnit().addMetaDataDeclaration(new MetaDataDeclarationImpl(name, modifiers, null,
          modelRep.getCurrentCompilationUnit()));
      // Annotation types get only a meta data declaration without members, and nothing is opened
      // that would need closing.
      return;
    }
    if (c.isInterface())
    {
      modelRep.addInterface(name, generic, null, modifiers, null, 0);
    }
    else if (c.isEnum())
    {
      modelRep.addEnum(name, generic, null, modifiers, null, 0);
      // isEnum guarantees that getEnumConstants is not null here.
      for (Object constant : c.getEnumConstants())
      {
        // name() gives the declared constant name even when toString is overridden. Each constant
        // is closed at once because it has no members.
        modelRep.addEnumType(((Enum<?>) constant).name(), null, null, null, null, 0);
        modelRep.closeEnumType();
      }
    }
    else
    {
      modelRep.addClass(name, generic, null, modifiers, null, 0);
    }

    if (includeSuperTypes)
    {
      Type superClass = c.getGenericSuperclass();
      // Enums leave out java.lang.Enum and classes leave out Object. Interfaces return null here.
      if (superClass != null && !c.isEnum() && !Object.class.equals(superClass))
      {
        modelRep.addExtends(createType(superClass), 0);
      }
      for (Type i : c.getGenericInterfaces())
      {
        // The super interfaces of an interface are extended, not implemented.
        if (c.isInterface())
        {
          modelRep.addExtends(createType(i), 0);
        }
        else
        {
          modelRep.addImplements(createType(i), 0);
        }
      }
    }

    for (Field f : c.getDeclaredFields())
    {
      // Enum constants are fields in the class file but are already added as enum types. Synthetic
      // fields, such as the reference to an enclosing instance, are skipped.
      if (!f.isSynthetic() && !f.isEnumConstant() && isSelected(f.getModifiers(), includeNonPublicMembers))
      {
        modelRep.addAttribute(f.getName(), null, createType(f.getGenericType()), createModifiers(f.getModifiers()), null, 0);
      }
    }
    // Interfaces have no constructors, and enum constructors are left out.
    if (!c.isInterface() && !c.isEnum())
    {
      for (Constructor<?> constructor : c.getDeclaredConstructors())
      {
        if (!constructor.isSynthetic() && isSelected(constructor.getModifiers(), includeNonPublicMembers))
        {
          // For constructors and methods the transient bit means varargs, and Modifier.toString
          // would print it as "transient".
          modelRep.addConstructor(name, createTypeParameters(name, constructor.getTypeParameters()), null,
              createModifiers(constructor.getModifiers() & ~Modifier.TRANSIENT), null, 0);
          readParametersAndExceptions(constructor);
        }
      }
    }
    for (Method m : c.getDeclaredMethods())
    {
      // Bridge methods repeat a generic method with erased types and would appear twice.
      if (!m.isSynthetic() && !m.isBridge() && isSelected(m.getModifiers(), includeNonPublicMembers))
      {
        int mod = m.getModifiers() & ~Modifier.TRANSIENT;
        if (c.isInterface())
        {
          // Interface methods are implicitly public and abstract, so these bits are not written.
          mod = mod & ~Modifier.ABSTRACT & ~Modifier.PUBLIC;
        }
        IModifiers methodModifiers = createModifiers(mod);
        // Default methods have no modifier bit, so the modifier is added separately.
        if (m.isDefault())
        {
          methodModifiers.add(JavaModifier.DEFAULT);
        }
        modelRep.addMethod(m.getName(), createTypeParameters(m.getName(), m.getTypeParameters()), null,
            createType(m.getGenericReturnType()), methodModifiers, null, 0);
        readParametersAndExceptions(m);
      }
    }

    // Annotation types returned earlier, so each close here matches the add above.
    if (c.isInterface())
    {
      modelRep.closeInterface();
    }
    else if (c.isEnum())
    {
      modelRep.closeEnum();
    }
    else
    {
      modelRep.closeClass();
    }
  }

  /**
   * Adds the parameters and the exceptions of a constructor or method to the current one of the model.
   *
   * @param executable the constructor or method
   */
  private void readParametersAndExceptions(Executable executable)
  {
    // The names are "arg0", "arg1" and so on unless the class was compiled with parameter names.
    Parameter[] parameters = executable.getParameters();
    for (int i = 0; i < parameters.length; i++)
    {
      IDeclarationType type = createType(parameters[i].getParameterizedType());
      // The last varargs parameter is reported as an array, e.g. "java.lang.String[]". The array
      // flags are replaced by the variable parameter list flag, so it is written as "String...".
      if (executable.isVarArgs() && i == parameters.length - 1)
      {
        type.setDoubleArray(false);
        type.setArray(false);
        type.setVariableParameterList(true);
      }
      modelRep.addParameter(parameters[i].getName(), createModifiers(parameters[i].getModifiers()), null, type, null, 0);
    }
    for (Type e : executable.getGenericExceptionTypes())
    {
      modelRep.addException(createType(e), 0);
    }
  }

  /**
   * Checks the visibility of a member.
   *
   * @param modifiers the modifiers of the member
   * @param includeNonPublicMembers true to accept every member
   * @return true if the member is read
   */
  private static boolean isSelected(int modifiers, boolean includeNonPublicMembers)
  {
    // Private and package private members are read only with the flag.
    return includeNonPublicMembers || Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers);
  }

  /**
   * Creates the modifiers of reflection modifiers.
   *
   * @param modifiers the reflection modifiers
   * @return the modifiers
   */
  private static IModifiers createModifiers(int modifiers)
  {
    IModifiers result = new ModifiersImpl();
    // This gives space separated keywords in a fixed order, e.g. "public static final", and the
    // empty string for 0.
    String text = Modifier.toString(modifiers);
    if (text.length() > 0)
    {
      for (String m : text.split(" "))
      {
        // Words without a matching Java modifier give null and are skipped.
        JavaModifier modifier = JavaModifier.resolve(m);
        if (modifier != null)
        {
          result.add(modifier);
        }
      }
    }
    return result;
  }

  /**
   * Creates the declaration type of a reflection type.
   *
   * @param type the reflection type
   * @return the declaration type
   */
  private IDeclarationType createType(Type type)
  {
    // Nested types use '$' in their type names, e.g. "java.util.Map$Entry<K, V>" becomes
    // "java.util.Map.Entry<K, V>".
    String name = type.getTypeName().replace('$', '.');
    try
    {
      return typeParser.parseType(name);
    }
    catch (ParseException e)
    {
      LOG.debug(getLogInformation(), "Could not parse type " + name + ": " + e.getMessage());
      // An unparsable type is kept with its raw name, so the member is still added.
      return new DeclarationTypeImpl(name, null, null);
    }
  }

  /**
   * Creates the generic declaration of type parameters, e.g. <code>&lt;T extends Comparable&lt;T&gt;&gt;</code>.
   *
   * @param name the name of the declaring element
   * @param parameters the type parameters
   * @return the generic declaration, null without type parameters
   */
  private IGenericType createTypeParameters(String name, TypeVariable<?>[] parameters)
  {
    if (parameters == null || parameters.length == 0)
    {
      return null;
    }
    // The parser reads only types, so the parameters are wrapped in the dummy type "X", and only
    // its generic part is used. For example, <T extends Comparable<T>> is parsed as "X<T extends
    // java.lang.Comparable<T>>".
    StringBuilder text = new StringBuilder("X<");
    for (int i = 0; i < parameters.length; i++)
    {
      if (i > 0)
      {
        text.append(", ");
      }
      text.append(parameters[i].getName());
      Type[] bounds = parameters[i].getBounds();
      String separator = " extends ";
      for (Type bound : bounds)
      {
        // An unbounded parameter reports Object as its bound; it is left out, so plain T stays
        // "T".
        if (!Object.class.equals(bound))
        {
          text.append(separator).append(bound.getTypeName().replace('$', '.'));
          // Only the first bound gets " extends "; every later bound is joined with " & ".
          separator = " & ";
        }
      }
    }
    text.append('>');
    try
    {
      return typeParser.parseType(text.toString()).getGenericType();
    }
    catch (ParseException e)
    {
      LOG.debug(getLogInformation(), "Could not parse the type parameters of " + name + ": " + e.getMessage());
      // Type parameters that cannot be parsed are left out of the model, as if there were none.
      return null;
    }
  }

  /**
   * Gets the class loader to load the classes with.
   *
   * @return the context class loader, or the loader of this class
   */
  private static ClassLoader getClassLoader()
  {
    // The context class loader is tried first because it can see application classes that the
    // loader of this class cannot.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return (loader != null) ? loader : RuntimeJavaParser.class.getClassLoader();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IWritableOOModelRepository getModelRepository()
  {
    return modelRep;
  }

  /**
   * The classes are loaded from the classpath, so the locator is not used.
   *
   * @param sourceContentLocator the locator
   */
  @Override
  public void setSourceContentLocator(SourceContentLocator sourceContentLocator)
  {
    // the classes are loaded from the classpath
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Logger getLogger()
  {
    return LOG;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected File getCurrentFile()
  {
    return currentFile;
  }
}
