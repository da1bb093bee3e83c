package torvatra.model.impl;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.ModelType;

/**
 * Finds the model type of a model resource from its name: the file extension names the type (for
 * example <code>.dez</code> a DeZign database model), and a directory named <code>sql</code> holds
 * SQL files.
 */
public final class ModelTypeHelper
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(ModelTypeHelper.class);

  /** The known model types, looked up by file extension. */
  private static final ModelType[] KNOWN_TYPES = { ModelType.JAVA, ModelType.XMI, ModelType.MAGICDRAW, ModelType.TEXT_MODEL, ModelType.TS, ModelType.WSDL, ModelType.DB, ModelType.DBZIP, ModelType.PLSQL, ModelType.CONF_MODEL };

  /** The name of a directory of SQL files. */
  private static final String SQL_DIRECTORY = "sql";

  /** The instance. */
  private static final ModelTypeHelper INSTANCE = new ModelTypeHelper();

  /**
   * Creates the helper.
   */
  private ModelTypeHelper()
  {
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static ModelTypeHelper getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the model type of the resource.
   * 
   * @param logInfo the log information
   * @param resourceName the name of the resource (file or directory)
   * @return the model type, or null if the name has neither a file extension nor a known directory
   *         name
   */
  public ModelType parseModelType(LogInformation logInfo, String resourceName)
  {
    if (resourceName == null || resourceName.trim().length() == 0)
    {
      return null;
    }
    // Backslashes become slashes and trailing slashes are dropped, so "C:\models\sql\" ends in the
    // segment "sql".
    String name = resourceName.trim().replace('\\', '/');
    while (name.endsWith("/"))
    {
      name = name.substring(0, name.length() - 1);
    }
    name = name.substring(name.lastIndexOf('/') + 1);

    int idx = name.lastIndexOf('.');
    // A name with no dot or a trailing dot has no extension. Only a directory named "sql", in any
    // case, then has a type.
    if (idx < 0 || idx == name.length() - 1)
    {
      if (SQL_DIRECTORY.equalsIgnoreCase(name))
      {
        return ModelType.PLSQL;
      }
      LOG.debug(logInfo, "No model type found for " + resourceName + ".");
      return null;
    }

    // The extension keeps its dot, so "model.dez" gives ".dez". A known type equal to it replaces
    // the new one; otherwise a new FileType type is returned.
    ModelType type = new ModelType(null, "FileType", name.substring(idx));
    for (ModelType t : KNOWN_TYPES)
    {
      if (t.equals(type))
      {
        type = t;
        break;
      }
    }
    LOG.debug(logInfo, "Model type of " + resourceName + ": " + type);
    return type;
  }
}
