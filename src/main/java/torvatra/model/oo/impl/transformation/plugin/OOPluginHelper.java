package torvatra.model.oo.impl.transformation.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.IStereotype;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.StereotypeImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ImportListImpl;
import torvatra.model.oo.impl.dependency.ObjectModelDependencyResolverImpl;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.ParseException;
import torvatra.parser.language.CommentParser;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.parser.language.oo.java.JavaAnnotationParser;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.KeyValueHolder;

/**
 * Helpers of the object oriented transformation plug-ins: parsing of configured stereotypes,
 * annotations, types and comments, preparing of copied attributes and packages, the dependency
 * resolver of the models, and the resolving of placeholders in annotations.
 */
public final class OOPluginHelper
{
  /** The plug-in parameter mapping packages: entries <code>from=&gt;to</code> separated by <code>;</code>. */
  public static final String MAPPINGS = "mappings";

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(OOPluginHelper.class);

  /** A fully qualified annotation name. */
  private static final Pattern QUALIFIED_ANNOTATION = Pattern.compile("@((?:[A-Za-z_$][\\w$]*\\.)+)([A-Za-z_$][\\w$]*)");

  /** A placeholder (<code>#name#</code>). */
  private static final Pattern PLACEHOLDER = Pattern.compile("#(\\w+)#");

  /** The prefix of an annotation value which is evaluated as script. */
  private static final String SCRIPT_PREFIX = "script:";

  /** The instance. */
  private static final OOPluginHelper INSTANCE = new OOPluginHelper();

  /**
   * Hidden constructor.
   */
  private OOPluginHelper()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static OOPluginHelper getInstance()
  {
    return INSTANCE;
  }

  /**
   * Parses stereotype names separated by commas.
   *
   * @param logInfo the log information
   * @param stereotypeNames the names, may be null
   * @return the stereotypes, never null
   */
  public List<IStereotype> getStereotypes(LogInformation logInfo, String stereotypeNames)
  {
    List<IStereotype> result = new ArrayList<IStereotype>();
    if (stereotypeNames != null)
    {
      // Names are trimmed and blank entries skipped. For example, "a, ,b" gives [a, b]. Duplicates
      // are kept.
      for (String name : stereotypeNames.split(","))
      {
        if (!name.trim().isEmpty())
        {
          result.add(new StereotypeImpl(name.trim(), null));
        }
      }
    }
    LOG.debug(logInfo, "Stereotypes: " + result);
    return result;
  }

  /**
   * Parses annotations (e.g. <code>@javax.persistence.Entity @Table(name="X")</code>); fully
   * qualified annotation names are shortened to their simple names and added to the import names.
   *
   * @param logInfo the log information
   * @param annotations the annotations, may be null
   * @param importNames the list which receives the import names
   * @return the annotations, or null if there are none
   */
  public IMetaDataReferences getAnnotations(LogInformation logInfo, String annotations, List<String> importNames)
  {
    // Blank input gives null, not an empty set of annotations.
    if (annotations == null || annotations.trim().isEmpty())
    {
      return null;
    }
    // For example, "@javax.persistence.Entity @Table(name="X")" becomes "@Entity @Table(name="X")"
    // and adds the import "javax.persistence.Entity". Group 1 ends with the dot, so group 1 plus
    // group 2 is the full name.
    Matcher m = QUALIFIED_ANNOTATION.matcher(annotations);
    // StringBuffer is used because appendReplacement and appendTail take it.
    StringBuffer text = new StringBuffer();
    while (m.find())
    {
      String importName = m.group(1) + m.group(2);
      // A null list only shortens the names. Import names already present are not added again.
      if (importNames != null && !importNames.contains(importName))
      {
        importNames.add(importName);
      }
      // quoteReplacement is needed because identifiers may contain '$', which appendReplacement
      // would read as a group reference.
      m.appendReplacement(text, Matcher.quoteReplacement("@" + m.group(2)));
    }
    m.appendTail(text);
    IMetaDataReferences result = JavaAnnotationParser.parse(text.toString());
    LOG.debug(logInfo, "Annotations: " + result + ", imports: " + importNames);
    return result;
  }

  /**
   * Parses a declaration type (e.g. <code>List&lt;String&gt;</code>).
   *
   * @param modelTransformationResult the result which receives a parse error, may be null
   * @param type the type
   * @return the type; if it could not be parsed, a type of the given text
   */
  public IDeclarationType parseType(ModelTransformationResult modelTransformationResult, String type)
  {
    try
    {
      return new DeclarationTypeParser(modelTransformationResult).parseType(type);
    }
    catch (ParseException e)
    {
      if (modelTransformationResult != null)
      {
        modelTransformationResult.addError("Could not parse the type " + type + ": " + e.getMessage(), e);
      }
      // On a parse error the raw text becomes the type, so callers always get a type. The error is
      // recorded only when a result is given.
      return new DeclarationTypeImpl(type);
    }
  }

  /**
   * Parses a comment text (javadoc lines and tags).
   *
   * @param comment the comment text
   * @return the comment
   */
  public IComment parseComment(String comment)
  {
    return new CommentImpl(new CommentParser().parse(comment));
  }

  /**
   * Prepares an attribute to be added to a generated type: a private copy of it.
   *
   * @param attr the attribute
   * @return the copy
   */
  public IAttribute preapreAttribute(IAttribute attr)
  {
    // The copy is detached from its parent and made private whatever the source's modifiers were.
    IAttribute result = attr.clone();
    result.setParent(null);
    result.setModifiers(JavaModifier.resolveModifiers("private"));
    if (attr.getType() != null)
    {
      // The type is replaced by a clone of the source's type.
      result.setType(attr.getType().clone());
    }
    return result;
  }

  /**
   * Maps a package through the plug-in parameter <code>mappings</code>: the first entry
   * <code>from=&gt;to</code> (packages written with <code>.</code> or <code>/</code>) whose
   * package starts the given one replaces it; entries without <code>=&gt;</code> are ignored.
   *
   * @param packageName the package
   * @param config the plug-in configuration
   * @return the mapped package
   */
  public String prepareBasePackage(String packageName, PluginConfiguration config)
  {
    // Without the parameter nothing is mapped, and a null package is returned as it is.
    String mappings = (config == null) ? null : config.getProperty(MAPPINGS, "");
    if (packageName == null || mappings == null)
    {
      return packageName;
    }
    for (String entry : mappings.split(";"))
    {
      int idx = entry.indexOf("=>");
      if (idx < 0)
      {
        continue;
      }
      // Slashes are turned into dots, so "com/a=>org/b" means the same as "com.a=>org.b".
      String from = entry.substring(0, idx).trim().replace('/', '.');
      String to = entry.substring(idx + 2).trim().replace('/', '.');
      // Matching is by whole segments. With "com.a=>org.b", "com.a.x" becomes "org.b.x", but
      // "com.ab" is left alone. The first matching entry wins, so more specific entries must come
      // first.
      if (packageName.equals(from) || packageName.startsWith(from + "."))
      {
        return to + packageName.substring(from.length());
      }
    }
    return packageName;
  }

  /**
   * Creates the dependency resolver of the object oriented input and output models.
   *
   * @param logInfo the log information
   * @param inputModels the input models
   * @param outputModels the output models
   * @param config the plug-in configuration
   * @return the dependency resolver
   */
  public IDependencyResolver<ICompilationUnit> initDependencyResolver(LogInformation logInfo, IModelRepositories inputModels,
    IModelRepositories outputModels, PluginConfiguration config)
  {
    ObjectModelDependencyResolverImpl resolver = new ObjectModelDependencyResolverImpl();
    resolver.setLogInformation(logInfo);
    // Input repositories are registered before output ones. Null collections and non-OO
    // repositories are skipped.
    for (IModelRepositories models : new IModelRepositories[] { inputModels, outputModels })
    {
      if (models != null && models.getRepositories() != null)
      {
        for (IModelRepository rep : models.getRepositories())
        {
          if (rep instanceof IOOModelRepository)
          {
            resolver.addModelRepository((IOOModelRepository)rep);
          }
        }
      }
    }
    return resolver;
  }

  /**
   * Resolves the annotations of a type or attribute: the placeholders <code>#attributeName#</code>,
   * <code>#typeName#</code>, <code>#fullqualifiedName#</code> and <code>#comment#</code> in the
   * annotation values are replaced, and a value starting with <code>script:</code> is evaluated as
   * script (with these names bound); fully qualified annotations of the resolved types become
   * imports.
   *
   * @param scriptEngine the script engine, may be null
   * @param scriptMapCache the cache of the compiled scripts
   * @param metaDataReferences the annotations, may be null
   * @param fullqualifiedName the full qualified name of the type
   * @param attributeName the attribute name or null
   * @param comment the comment or null
   * @param dependencyResolver the dependency resolver, may be null
   * @param modelTransformationResult the result which receives script errors
   * @return the resolved copy of the annotations (key, null if there are none) and the imports (value, null if none)
   */
  public KeyValueHolder<IMetaDataReferences, IImportList> updateMetaDataReferences(ScriptEngine scriptEngine, Map<String, CompiledScript> scriptMapCache,
    IMetaDataReferences metaDataReferences, String fullqualifiedName, String attributeName, IComment comment,
    IDependencyResolver<ICompilationUnit> dependencyResolver, ModelTransformationResult modelTransformationResult)
  {
    if (metaDataReferences == null)
    {
      return new KeyValueHolder<IMetaDataReferences, IImportList>(null, null);
    }
    // The values are resolved on this clone, not on metaDataReferences.
    IMetaDataReferences result = metaDataReferences.clone();
    // For example, "a.b.Order" gives "Order". A name without a dot is used whole, and null gives
    // "".
    String typeName = (fullqualifiedName == null) ? "" : fullqualifiedName.substring(fullqualifiedName.lastIndexOf('.') + 1);
    // Missing values become "", so their placeholders disappear. The comment is trimmed.
    String[][] values = { { "attributeName", (attributeName == null) ? "" : attributeName }, { "typeName", typeName },
      { "fullqualifiedName", (fullqualifiedName == null) ? "" : fullqualifiedName },
      { "comment", (comment == null || comment.getComment() == null) ? "" : comment.getComment().trim() } };
    IImportList imports = null;
    if (result.getMetaDataReferences() != null)
    {
      for (IMetaDataReference ref : result.getMetaDataReferences())
      {
        resolve(ref, values, scriptEngine, scriptMapCache, modelTransformationResult);
        // Only simple annotation names are looked up, and an import is added only when exactly one
        // name is found. Unknown or ambiguous names get none, and imports stays null if none is
        // added.
        if (dependencyResolver != null && ref.getName() != null && ref.getName().indexOf('.') < 0)
        {
          List<String> names = dependencyResolver.resolveName(ref.getName());
          if (names != null && names.size() == 1)
          {
            if (imports == null)
            {
              imports = new ImportListImpl(modelTransformationResult, null);
            }
            imports.addImport(names.get(0));
          }
        }
      }
    }
    return new KeyValueHolder<IMetaDataReferences, IImportList>(result, imports);
  }

  /**
   * Resolves the parameter values of an annotation and its children.
   *
   * @param ref the annotation
   * @param values the placeholder names and values
   * @param scriptEngine the script engine, may be null
   * @param scriptMapCache the cache of the compiled scripts
   * @param modelTransformationResult the result which receives script errors
   */
  private void resolve(IMetaDataReference ref, String[][] values, ScriptEngine scriptEngine, Map<String, CompiledScript> scriptMapCache,
    ModelTransformationResult modelTransformationResult)
  {
    if (ref.getParameters() != null)
    {
      for (Map.Entry<String, List<String>> e : ref.getParameters().entrySet())
      {
        List<String> list = e.getValue();
        if (list == null)
        {
          continue;
        }
        for (int i = 0; i < list.size(); i++)
        {
          list.set(i, resolveValue(list.get(i), values, scriptEngine, scriptMapCache, modelTransformationResult));
        }
      }
    }
    if (ref.getChildMetaDataReferences() != null)
    {
      for (IMetaDataReference child : ref.getChildMetaDataReferences())
      {
        resolve(child, values, scriptEngine, scriptMapCache, modelTransformationResult);
      }
    }
  }

  /**
   * Resolves one annotation value.
   *
   * @param value the value
   * @param values the placeholder names and values
   * @param scriptEngine the script engine, may be null
   * @param scriptMapCache the cache of the compiled scripts
   * @param modelTransformationResult the result which receives script errors
   * @return the resolved value
   */
  private String resolveValue(String value, String[][] values, ScriptEngine scriptEngine, Map<String, CompiledScript> scriptMapCache,
    ModelTransformationResult modelTransformationResult)
  {
    if (value == null)
    {
      return null;
    }
    String v = value;
    // One surrounding pair of quotes is stripped and restored afterwards. A lone '"' counts as
    // unquoted. For example, "\"script:x\"" runs the script x and the result is quoted again.
    boolean quoted = v.length() > 1 && v.startsWith("\"") && v.endsWith("\"");
    String inner = quoted ? v.substring(1, v.length() - 1) : v;
    // Without an engine, the "script:" text stays as it is, though its placeholders are still
    // replaced.
    if (inner.startsWith(SCRIPT_PREFIX) && scriptEngine != null)
    {
      String script = inner.substring(SCRIPT_PREFIX.length());
      try
      {
        // Each script text is compiled once and cached by its text, so scriptMapCache must be
        // writable. The engine must implement Compilable; otherwise this cast throws, and that is
        // not caught.
        CompiledScript compiled = scriptMapCache.get(script);
        if (compiled == null)
        {
          compiled = ((Compilable)scriptEngine).compile(script);
          scriptMapCache.put(script, compiled);
        }
        // Fresh bindings for every evaluation keep one annotation's values out of the next.
        Bindings bindings = scriptEngine.createBindings();
        for (String[] nv : values)
        {
          bindings.put(nv[0], nv[1]);
        }
        Object r = compiled.eval(bindings);
        // A null result becomes the text "null". The script result is then also searched for
        // placeholders.
        inner = String.valueOf(r);
      }
      catch (ScriptException e)
      {
        if (modelTransformationResult != null)
        {
          modelTransformationResult.addError("Could not evaluate the script " + script + ": " + e.getMessage(), e);
        }
        // On a script error the original value is kept, quotes included.
        return value;
      }
    }
    Matcher m = PLACEHOLDER.matcher(inner);
    StringBuffer b = new StringBuffer();
    while (m.find())
    {
      // Unknown placeholders stay as they are; for example, "#foo#" is left unchanged.
      String replacement = m.group(0);
      for (String[] nv : values)
      {
        if (nv[0].equals(m.group(1)))
        {
          replacement = nv[1];
        }
      }
      // Quoting keeps '$' and '\' in the values literal.
      m.appendReplacement(b, Matcher.quoteReplacement(replacement));
    }
    m.appendTail(b);
    return quoted ? "\"" + b + "\"" : b.toString();
  }
}
