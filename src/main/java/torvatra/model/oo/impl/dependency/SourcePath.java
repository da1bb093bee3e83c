package torvatra.model.oo.impl.dependency;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.FileVisitorListener;
import torvatra.resource.ResourceManager;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.StringHelper;

/**
 * This class helps to search for source references.<br>
 * <br>
 * It also use a cache in order to speed up the search process.
 * 
 */
public class SourcePath implements Serializable
{
  /** the serial version id */
  private static final long serialVersionUID = -4543051509005300982L;

  /** The log object */
  private static Logger log = Logger.getLogger(SourcePath.class);

  /** The log information */
  private LogInformation logInfo;

  /** The base path where to start the search */
  private String basePath;

  /** The file extension where to search */
  private String fileExtension;

  /** The path cache for reference search */
  private Map<String, List<String>> dependencyCache;

  /**
   * The constructor for a path
   * 
   * @param basePath the base path to search
   * @param fileExtension file type to search
   */
  public SourcePath(String basePath, String fileExtension)
  {
    // Passes no log information, so every log call of this instance gets null as its
    // LogInformation.
    this(null, basePath, fileExtension);
  }

  /**
   * The constructor for a path
   * 
   * @param logInformation information used within logging
   * @param basePath the base path to search
   * @param fileExtension file type to search
   */
  public SourcePath(LogInformation logInformation, String basePath, String fileExtension)
  {
    this.logInfo = logInformation;
    this.basePath = basePath;
    this.fileExtension = fileExtension;
    // The cache is built here and seeded with the primitive type names, so those names resolve
    // without a file search.
    initCache();
  }


  /**
   * @return the base path
   */
  public String getBasePath()
  {
    return basePath;
  }

  /**
   * This check if there exist a class declaration where the complete class name looks like the reference passed from
   * one of the declaration imports.<br>
   * <br>
   * Remember: Because interfaces are classes, too, they follow the same approach.<br>
   * Example:<br>
   * 1.) REFERENCE : MyClass --> Import: company.package1.MyClass<br>
   * <br>
   * 
   * @param reference the reference to search for
   * @return true if found
   */
  public boolean checkClassByName(String reference)
  {
    if (reference == null || reference.length() == 0)
    {
      // nothing to search
      return false;
    }

    // A null result and an empty list both count as not found.
    List<String> list = searchClassByName(reference);
    if (list == null || list.size() == 0)
    {
      // not found!
      return false;
    }

    // found!
    return true;
  }

  /**
   * This check if there exist a class declaration to the path where the reference looks like ref.<br>
   * <br>
   * Example:<br>
   * 1.) REFERENCE : company.package1.MyClass<br>
   * Structure : +--company\package1\Myclass<br>
   * | Myclass The method return then is: company.package1.MyClass<br>
   * <br>
   * 2.) REFERENCE : company.package1.MyClass<br>
   * Structure : +--components\<br>
   * | DeploymentInfo.java<br>
   * | Id.java<br>
   * | Name.java<br>
   * | Tree.java<br>
   * | TreeChild.java<br>
   * | TreeParent.java<br>
   * The method return then is an empty list, because there exist not an additional class file (that is that classes
   * are compiled in the same package!)<br>
   * <br>
   * 
   * @param ref the reference to search for
   * @return the found class names, or null if the reference is empty.
   */
  public List<String> searchClassByName(String ref)
  {
    // Returns null rather than an empty list; this early exit comes before the log level is
    // raised, so it must not lower it.
    if (ref == null || ref.length() == 0)
    {
      // nothing to search
      return null;
    }

    if (log.isDebugEnabled())
    {
      log.debug(logInfo, "Search source reference: [" + ref + "]");
    }

    // Every return after this point has to lower the hierarchy level again, or later log output
    // stays indented one level too deep.
    log.increaseHierarchyLevel(logInfo);

    String reference = ref;

    // remove file extension:
    if (fileExtension != null && reference.endsWith(fileExtension))
    {
      // The extension is cut before dots become slashes, because afterwards its dot would be a
      // separator. Example with ".java": "\a\b.C.java" becomes "\a\b.C", then "/a/b/C", and the
      // cache key is "a/b/C".
      reference = reference.substring(0, reference.length() - (fileExtension.length()));
    }
    // ".class" is also cut, but only when some extension is configured, and only after the
    // configured one was tried.
    if (fileExtension != null && reference.endsWith(".class"))
    {
      reference = reference.substring(0, reference.length() - ".class".length());
    }

    // First, transform to package schema
    // 1.) windows schema
    reference = reference.replace('\\', '/');
    // 2.) POINT schema
    reference = reference.replace('.', '/');

    // Remove leading '/' if exist
    reference = StringHelper.trimLeft(reference, '/');

    // Search the reference within the cache
    if (dependencyCache.containsKey(reference))
    {
      // Callers get the cached list itself, so changes they make to it show up in later lookups of
      // the same key.
      List<String> result = dependencyCache.get(reference);
      if (log.isDebugEnabled())
      {
        log.debug(logInfo, "Reference [" + reference + "] exist in cache: " + result);
      }
      log.decreaseHierarchyLevel(logInfo);
      return result;
    }

    // Search the file path in the base path...
    List<String> result = searchFileReference(reference);
    if (result != null && result.size() > 0)
    {
      if (log.isDebugEnabled())
      {
        log.debug(logInfo, "Store  [" + reference + "] in cache: " + result);
      }
    }
    else
    {
      if (log.isDebugEnabled())
      {
        log.debug(logInfo, "Could not found reference " + reference + ", it does not exist!");
      }
    }
    if (log.isDebugEnabled())
    {
      log.debug(logInfo, "Search result: " + result);
    }
    // ConcurrentHashMap rejects null values, hence the check. Empty results are stored too, so a
    // reference that was not found is not searched on disk again by this instance.
    if (result != null)
    {
      dependencyCache.put(reference, result);
    }
    log.decreaseHierarchyLevel(logInfo);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return basePath;
  }

  /**
   * This initialize the cache with some primitive data types.
   */
  private void initCache()
  {
    // A ConcurrentHashMap lets several threads share one instance's cache.
    dependencyCache = new ConcurrentHashMap<String, List<String>>();

    // Each primitive maps to a one element list holding its own name; these keys match the
    // normalized form, since "int" stays "int".
    List<String> DT_SHORT = new ArrayList<String>();
    DT_SHORT.add("short");
    List<String> DT_INT = new ArrayList<String>();
    DT_INT.add("int");
    List<String> DT_LONG = new ArrayList<String>();
    DT_LONG.add("long");
    List<String> DT_DOUBLE = new ArrayList<String>();
    DT_DOUBLE.add("double");
    List<String> DT_FLOAT = new ArrayList<String>();
    DT_FLOAT.add("float");
    List<String> DT_BOOLEAN = new ArrayList<String>();
    DT_BOOLEAN.add("boolean");
    List<String> DT_CHAR = new ArrayList<String>();
    DT_CHAR.add("char");
    List<String> DT_BYTE = new ArrayList<String>();
    DT_BYTE.add("byte");

    dependencyCache.put("short", DT_SHORT);
    dependencyCache.put("int", DT_INT);
    dependencyCache.put("long", DT_LONG);
    dependencyCache.put("double", DT_DOUBLE);
    dependencyCache.put("float", DT_FLOAT);
    dependencyCache.put("boolean", DT_BOOLEAN);
    dependencyCache.put("char", DT_CHAR);
    dependencyCache.put("byte", DT_BYTE);
  }

  /**
   * This search for file references.
   * 
   * @param file the relative file path
   * @return the found reference
   */
  private List<String> searchFileReference(String file)
  {
    // With no extension, the pattern ends in an escaped dot followed by nothing, so only paths
    // that end in a dot right after the reference match.
    String ext = "";
    if (fileExtension != null && fileExtension.length() > 0)
    {
      ext = fileExtension;
    }
    // The mapped path is both the root of the file walk and the prefix the visitor strips from
    // every found path.
    String p = ResourceManager.getInstance().getMappedResourceName(basePath);

    String pattern = createRegExp(file, ext);
    if (log.isDebugEnabled())
    {
      log.debug(logInfo, "Search path: " + p + ", pattern: " + pattern);
    }
    SourceFileVisiter visiter = new SourceFileVisiter(p, pattern);
    FileAccess.getInstance().visitAllFiles(visiter, new File(p));
    return visiter.getSearchResult();
  }

  /**
   * Create a regular expression to search.
   */
  private String createRegExp(String reference, String ext)
  {
    // A leading dot is dropped because the pattern adds its own escaped dot; ".java" and "java"
    // give the same pattern.
    String extension = ext;
    if (extension.startsWith("."))
    {
      extension = extension.substring(1);
    }
    // Example: reference "a/b/C" and extension "java" give ^([a-zA-Z0-9_\.]*\/)*a/b/C\.java$. The
    // prefix group takes any directories before the reference, so "MyClass" matches MyClass.java
    // in any package. It is matched against the path below the base path, whose leading directories
    // may hold only ASCII letters, digits, underscores and dots, so any other character in them means no match.
    return "^([a-zA-Z0-9_\\.]*\\/)*" + reference + "\\." + extension + "$";
  }

  /**
   * This is a visiter to search files within dependency sources.
   * 
   */
  class SourceFileVisiter implements FileVisitorListener
  {
    /** The current base path */
    private String currentBasePath;

    /** The found result */
    private List<String> result;

    /** An optional regular expression */
    private RegularExpressionHolder re;

    /**
     * The constructor.
     * 
     * @param currentBasePath the current base path as start search point
     */
    private SourceFileVisiter(String currentBasePath)
    {
      this.currentBasePath = currentBasePath.replace('\\', '/');
      // The list starts empty and is never replaced, so getSearchResult never returns null.
      this.result = new ArrayList<String>();
    }

    /**
     * The constructor.
     * 
     * @param basePath the current base path as start search point
     * @param pattern the pattern to search
     */
    public SourceFileVisiter(String basePath, String pattern)
    {
      this(basePath);
      // With a null or empty pattern no expression is made, and every file is accepted.
      if (pattern != null && pattern.length() > 0)
      {
        this.re = new RegularExpressionHolder(pattern);
      }
    }

    /**
     * {@inheritDoc}
     */
    public boolean process(File file)
    {
      if (file.isFile())
      {
        // Separators are normalized first, because the pattern uses '/'.
        String path = file.getPath().replace('\\', '/');

        // if the regular expression matches the path below the base path...
        if (re == null || re.match(path.startsWith(currentBasePath) ? path.substring(currentBasePath.length() + 1) : path))
        {
          // The base path is compared against the '/' form; it was normalized to '/' as well.
          // Example: base "/src" and file "/src/a/b/C.java" give "a/b/C.java",
          // then "a.b.C".
          String fileName = file.getPath();

          // 1.)Convert...
          fileName = fileName.replace('\\', '/');

          // 2.)Get the relative path of the file
          if (fileName.startsWith(currentBasePath))
          {
            // +1 because we want to found also the file seperator here.
            fileName = fileName.substring(currentBasePath.length() + 1);
          }

          // 3.)Remove the extension
          int idx = fileName.lastIndexOf('.');
          // A name with no dot, or with its only dot first, keeps its slashes and is added without
          // the extension being cut.
          if (idx > 0)
          {
            fileName = fileName.substring(0, idx);
            // 4.)And now, we can add it to the list as class name.
            fileName = fileName.replace('/', '.');
          }

          result.add(fileName);
        }
      }
      return true;
    }

    /**
     * @return the searchResult
     */
    public List<String> getSearchResult()
    {
      return result;
    }
  }

}
