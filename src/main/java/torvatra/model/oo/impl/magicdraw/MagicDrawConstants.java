package torvatra.model.oo.impl.magicdraw;

/**
 * Property keys whose configured values are filename suffixes used to classify files inside a
 * model archive.
 */
public interface MagicDrawConstants
{

  /**
   * If the filename of a model archive ends with the dependency file suffix the contents of the file will be used to
   * read project dependencies.
   */
  public static final String PROJECT_DEPENDENCY_FILE = "projectDependencyFile";

  /**
   * If the filename of a model archive ends with the persitency proxy file suffix the contents of the file will be used.
   * But contents will not be used to read model data. This files will be simply skipped.
   */
  public static final String PRIVATE_PERSISTENCE_PROXY_FILE = "privatePersistenceProxyFile";

}
