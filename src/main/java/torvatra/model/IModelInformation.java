package torvatra.model;

import java.util.Date;

/**
 * The describing information of a model: name, file, type, author, dates and version.
 */
public interface IModelInformation
{
  /**
   * Returns the model type.
   * 
   * @return the model type
   */
  ModelType getModelType();

  /**
   * Returns the author.
   * 
   * @return the author
   */
  String getAuthor();

  /**
   * Returns the model name.
   * 
   * @return the model name
   */
  String getModelName();

  /**
   * Returns the file name of the model.
   * 
   * @return the file name
   */
  String getFileName();

  /**
   * Returns the product name.
   * 
   * @return the product name
   */
  String getProductName();

  /**
   * Returns the copyright.
   * 
   * @return the copyright
   */
  String getCopyright();

  /**
   * Returns the creation date.
   * 
   * @return the creation date
   */
  Date getCreateDate();

  /**
   * Returns the date of the last modification.
   * 
   * @return the modification date
   */
  Date getModifiedDate();

  /**
   * Returns the model version.
   * 
   * @return the model version
   */
  IModelVersion getVersion();

  /**
   * Prepares the model information as a formatted text block.
   * 
   * @param lineIndent the indent of each line
   * @param lineLen the line length
   * @param isComment true if the text is used as a comment
   * @return the formatted text
   */
  String prepareFormatedString(String lineIndent, int lineLen, boolean isComment);

  /**
   * Returns the meta data of the model.
   * 
   * @return the meta data or null
   */
  IMetaDataReferences getMetaDataReferences();

  /**
   * Sets the meta data of the model.
   * 
   * @param metaData the meta data
   */
  void setMetaDataReferences(IMetaDataReferences metaData);
}
