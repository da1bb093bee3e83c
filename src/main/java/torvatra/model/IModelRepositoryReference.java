package torvatra.model;

/**
 * A reference to a model together with the information needed to use it in an
 * {@link IModelRepositories}.
 */
public interface IModelRepositoryReference
{
  /**
   * Returns the model information.
   * 
   * @return the model information
   */
  IModelInformation getModelInformation();

  /**
   * Sets the model information.
   * 
   * @param info the model information
   */
  void setModelInformation(IModelInformation info);

  /**
   * Returns the mount point id.
   * 
   * @return the mount point id
   */
  String getMountPointId();

  /**
   * Sets the mount point id.
   * 
   * @param mountPointId the mount point id
   */
  void setMountPointId(String mountPointId);

  /**
   * Returns the file name.
   * 
   * @return the file name
   */
  String getFileName();

  /**
   * Sets the file name.
   * 
   * @param fileName the file name
   */
  void setFileName(String fileName);

  /**
   * Returns the root path prefix.
   * 
   * @return the root path prefix
   */
  String getRootPathPrefix();

  /**
   * Sets the root path prefix.
   * 
   * @param rootPathPrefix the root path prefix
   */
  void setRootPathPrefix(String rootPathPrefix);
}
