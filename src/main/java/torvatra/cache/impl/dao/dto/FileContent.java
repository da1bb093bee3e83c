package torvatra.cache.impl.dao.dto;

import java.io.Serializable;
import java.util.Date;

import torvatra.util.ByteArray;

/**
 * One cache entry as stored by the file persistence.
 */
public class FileContent implements Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = 2384611457460372315L;

  /** The identifier. */
  private final long identifier;

  /** The serialised key. */
  private final ByteArray key;

  /** The serialised value. */
  private final ByteArray value;

  /** The creation date. */
  private final Date creationDate;

  /** The start of the validity. */
  private final Date validFrom;

  /** The end of the validity. */
  private final Date validTill;

  /**
   * Constructor.
   * 
   * @param identifier the identifier
   * @param key the serialised key
   * @param value the serialised value
   * @param creationDate the creation date
   * @param validFrom the start of the validity
   * @param validTill the end of the validity
   */
  public FileContent(long identifier, ByteArray key, ByteArray value, Date creationDate, Date validFrom, Date validTill)
  {
    // The Dates are stored as given, not copied, so a caller that changes one afterwards changes
    // this entry too.
    this.identifier = identifier;
    this.key = key;
    this.value = value;
    this.creationDate = creationDate;
    this.validFrom = validFrom;
    this.validTill = validTill;
  }

  /**
   * @return the identifier
   */
  public long getIdentifier()
  {
    return identifier;
  }

  /**
   * @return the serialised key
   */
  public ByteArray getKey()
  {
    return key;
  }

  /**
   * @return the serialised value
   */
  public ByteArray getValue()
  {
    return value;
  }

  /**
   * @return the creation date
   */
  public Date getCreationDate()
  {
    // This returns the stored Date itself, so changing it changes this entry.
    return creationDate;
  }

  /**
   * @return the start of the validity
   */
  public Date getValidFrom()
  {
    return validFrom;
  }

  /**
   * @return the end of the validity
   */
  public Date getValidTill()
  {
    return validTill;
  }
}
