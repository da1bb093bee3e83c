package torvatra.model.impl;

import torvatra.model.IModelInformation;

/**
 * A file model repository of text files.
 */
public class StringFileModelRepository
  extends FileModelRepository<String>
{
  /**
   * Creates a repository.
   * 
   * @param modelInfo the model information of the repository
   */
  public StringFileModelRepository(IModelInformation modelInfo)
  {
    // The content of each file is its whole text as one String.
    super(modelInfo);
  }
}
