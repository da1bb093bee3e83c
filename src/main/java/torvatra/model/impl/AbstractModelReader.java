package torvatra.model.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelReader;
import torvatra.model.IModelRepository;
import torvatra.model.IModelVersion;
import torvatra.parser.ParseException;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.version.Version;

/**
 * This abstract implementation of a model reader is used for concret model readers.
 */
public abstract class AbstractModelReader<T extends IModelRepository> implements IModelReader, Cloneable {

  private static final String MODEL_LABEL = "MODEL_LABEL";
  private static final String MODEL_VERSION = "MODEL_VERSION";

  private IModelConfiguration modelConfig;
  private LogInformation logInfo = null;
  private boolean verbose = false;
  private String basePath = "";
  private Configuration config;

  private List<T> repositories; // model repositories

  /**
   * Default constructor.
   */
  protected AbstractModelReader() {
    repositories = new ArrayList<T>();
    config = new Configuration();
  }

  @Override
  public void initialize(IModelConfiguration m, Configuration c) {
    this.modelConfig = m;
    Logger log = getLogger();
    if (log.isDebugEnabled()) {
      log.debug(getLogInformation(), "Reader configuration: " + c);
    }
    // The configuration is logged before it is assigned, so the log shows the incoming value.
    this.config = c;
  }

  /**
   * @return returns the model configuration.
   */
  protected IModelConfiguration getModelConfiguration() {
    return modelConfig;
  }

  /**
   * @return return the configuration.
   */
  protected Configuration getConfig() {
    return config;
  }

  /**
   * Gets the configuration object of the sub configuration
   * 
   * @param name The name of the sub configuration.
   * @return The sub configuration object.
   */
  protected Configuration getSubConfiguration(String name) {
    return new Configuration(Configurator.getSubConfig(config.getProperties(), name, true));
  }

  @Override
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  /**
   * @return true if the verbose mode is enabled.
   */
  public boolean isVerbose() {
    return verbose;
  }

  @Override
  public String getBaseInputModelPath() {
    return basePath;
  }

  @Override
  public void setBaseInputModelPath(String basePath) {
    this.basePath = basePath;
  }

  @Override
  public LogInformation getLogInformation() {
    return logInfo;
  }

  @Override
  public void setLogInformation(LogInformation logInfo) {
    this.logInfo = logInfo;
  }

  @Override
  public AbstractModelReader clone() {
    AbstractModelReader<T> obj = null;
    try {
      obj = (AbstractModelReader<T>)super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Reaching this would mean Cloneable is no longer implemented, so it is raised as an
      // InternalError that keeps the original stack trace.
      InternalError ex = new InternalError("Could not clone object " + getClass().getName() + ": " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      throw ex;
    }
    obj.logInfo = logInfo;
    obj.verbose = verbose;
    obj.basePath = basePath;
    obj.modelConfig = modelConfig;
    obj.config = config;
    // The clone shares configuration and logging with the original but starts with no
    // repositories.
    obj.repositories = new ArrayList<T>();
    return obj;
  }

  /**
   * @return returns the logger.
   */
  protected abstract Logger getLogger();

  /**
   * Resets the model repositories. With this the next access for the model repositories
   * could recreate the model repositories.
   * 
   */
  protected void resetModelRepositories() {
    getLogger().debug(getLogInformation(), "Reset model repositories.");
    repositories = new ArrayList<T>();
  }

  /**
   * Adds the model repository to the internal list.
   * 
   * @param repository The used model repository.
   */
  protected void addModelRepository(T repository) {
    getLogger().debug(getLogInformation(), "Add OO model repository " + repository.getName() + ".");
    repositories.add(repository);
  }

  /**
   * Gets the used model repositories.
   * 
   * @return the used model repositories.
   */
  protected List<T> getModelRepositories() {
    return repositories;
  }

  /**
   * Gets the last repository entry,
   * 
   * @return The current and last used repository entry.
   */
  protected T getCurrentModelRepository() {
    int size = repositories.size();
    if (size == 0) {
      // Throws if no repository has been added, so callers should check isEmpty first.
      throw new IllegalStateException("No valid repository found!");
    }

    // The most recently added repository counts as the current one.
    return repositories.get(size - 1);
  }

  /**
   * Checks if no model repository has been added.
   * 
   * @return true if there is no model repository.
   */
  protected boolean isEmpty() {
    return repositories.isEmpty();
  }

  /**
   * Returns the user name of the system.
   * 
   * @return the user name of the system.
   */
  protected String getAuthor() {
    // get user.name property
    Properties prop = System.getProperties();
    // Concatenating with "" turns a missing property into the string "null" rather than a null
    // value.
    return "" + prop.getProperty("user.name");
  }

  /**
   * Returns the IModelVersion object.
   * 
   * @param fileName The file name which may contain a version number.
   * @param version The version information.
   * @param versionLabel The label of the current version.
   * @param versionDate The date information of the version.
   * @param versionComment The version comment.
   * @param versionDescription The version description.
   * @return the IModelVersion information object.
   */
  protected IModelVersion getModelVersion(String fileName, Version version, String versionLabel, Date versionDate, String versionComment, String versionDescription) {
    String versionFromFile = "";
    if (fileName != null && fileName.length() > 0) {
      // Matches a '-' or '_' followed by a digit-led, dot-separated number anywhere in the name,
      // for example "model-1.2.3.xml".
      RegularExpressionHolder h = new RegularExpressionHolder("^.*([\\-_]{1}[0-9]{1}([\\.0-9]*[0-9]{1})*).*$");
      if (h.match(fileName)) {
        // The last '-' takes precedence, and '_' is used only when the name contains no '-'.
        int beginIndex = fileName.lastIndexOf('-');
        if (beginIndex < 0) {
          beginIndex = fileName.lastIndexOf('_');
        }
        if (beginIndex >= 0 && h.match(fileName)) {
          h = new RegularExpressionHolder("^([0-9]{1}([\\.0-9]*[0-9]{1})*)$");
          versionFromFile = fileName.substring(beginIndex + 1);
          // The candidate is cut down from its right end until it is a pure version, for example
          // "1.2.3.xml" is cut to "1.2.3".
          for (int i = versionFromFile.length(); i > 0; i--) {
            if (h.match(versionFromFile.substring(0, i))) {
              versionFromFile = versionFromFile.substring(0, i);
              break;
            }
          }
          // If nothing matched, for example "model-1.2-final-x", the version from the file name is
          // discarded.
          if (!h.match(versionFromFile)) {
            versionFromFile = "";
          }
        }
      }
    }
    // Label precedence is the system property first, then the environment variable, then the given
    // argument. Blank values are skipped.
    String label = System.getProperty(MODEL_LABEL);
    if (label == null || label.trim().length() == 0) {
      label = System.getenv(MODEL_LABEL);
    }
    if (label == null || label.trim().length() == 0) {
      label = versionLabel;
    }
    Version v = version;
    String modelVersion = versionFromFile;
    // Version precedence is the file name first, then the system property, then the environment
    // variable, and finally the version argument.
    if (modelVersion == null || modelVersion.trim().length() == 0) {
      modelVersion = System.getProperty(MODEL_VERSION);
    }
    if (modelVersion == null || modelVersion.trim().length() == 0) {
      modelVersion = System.getenv(MODEL_VERSION);
    }
    if (modelVersion != null && modelVersion.trim().length() > 0) {
      // An unparsable string yields null, which replaces even a non-null version argument.
      v = parseVersionNumber(modelVersion);
    }
    getLogger().debug(getLogInformation(), "Model version (" + fileName + "): " + v);
    return new ModelVersionImpl(v, label, versionDate, versionComment, versionDescription);
  }

  /**
   * Parses the version number.
   * 
   * @param versionNumber The version number.
   * @return The parsed version information object.
   */
  protected Version parseVersionNumber(String versionNumber) {
    Version version = null;
    try {
      // Parse failures are swallowed, so the method returns null instead of throwing.
      version = new Version(versionNumber);
    }
    catch (ParseException e) {
      // do nothing
    }

    return version;
  }
}
