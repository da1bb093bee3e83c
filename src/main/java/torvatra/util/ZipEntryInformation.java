package torvatra.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;

import torvatra.pattern.vo.AbstractValueObject;
import torvatra.util.formatter.ByteDifferenceFormatter;

/**
 * Creates a String containing some informations about a {@link java.util.zip.ZipEntry}.
 */
public class ZipEntryInformation extends AbstractValueObject
{
  // serialVersionUID
  private static final long serialVersionUID = -1696229392004490968L;

  /** The dynamic formatter for the bytes. */
  private static ByteDifferenceFormatter byteFormatter = new ByteDifferenceFormatter();

  /** The dynamic formatter for the date. */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /** The filename. */
  private String fileName;

  /** The comment. */
  private String comment;

  /** The size. */
  private long size;

  /** The compressed size. */
  private long compressedSize;

  /** The CRC. */
  private long crc;

  /** The method. */
  private int method;

  /** The date. */
  private Date date;

  /** Flag that indicates, that this entry is a directory. */
  private boolean isDirectory;

  /**
   * Constructor.
   * 
   * @param zipEntry The zip entry.
   */
  public ZipEntryInformation(ZipEntry zipEntry)
  {
    fileName = zipEntry.getName();
    comment = zipEntry.getComment();
    // ZipEntry reports -1 for a size, compressed size, CRC, method or time that is not known, and
    // these values are copied as is.
    size = zipEntry.getSize();
    compressedSize = zipEntry.getCompressedSize();
    crc = zipEntry.getCrc();
    method = zipEntry.getMethod();
    // An unknown time of -1 becomes one millisecond before the epoch.
    date = new Date(zipEntry.getTime());
    isDirectory = zipEntry.isDirectory();
  }

  /**
   * Constructor.
   * 
   * @param fileName The filename.
   * @param comment The comment.
   * @param size The size.
   * @param compressedSize The compressed size.
   * @param crc The CRC.
   * @param method The method.
   * @param date The date.
   * @param isDirectory If set to true, than this zip entry is a directory, false otherwise.
   */
  public ZipEntryInformation(
    String fileName,
    String comment,
    long size,
    long compressedSize,
    long crc,
    int method,
    Date date,
    boolean isDirectory
  )
  {
    this.fileName = fileName;
    this.comment = comment;
    this.size = size;
    this.compressedSize = compressedSize;
    this.crc = crc;
    this.method = method;
    // The date reference is kept as passed and returned by getDate, so later changes to it show up
    // here.
    this.date = date;
    this.isDirectory = isDirectory;
  }

  /**
   * The filename.
   * 
   * @return Returns the filename.
   */
  public String getFilename()
  {
    return fileName;
  }

  /**
   * The comment.
   * 
   * @return Returns the comment.
   */
  public String getComment()
  {
    return comment;
  }

  /**
   * The size.
   * 
   * @return Returns the size.
   */
  public long getSize()
  {
    return size;
  }

  /**
   * The compressed size.
   * 
   * @return Returns the compressed size.
   */
  public long getCompressedSize()
  {
    return compressedSize;
  }

  /**
   * The CRC.
   * 
   * @return Returns the crc.
   */
  public long getCRC()
  {
    return crc;
  }

  /**
   * The method.
   * 
   * @return Returns the method.
   */
  public int getMethod()
  {
    return method;
  }

  /**
   * The date.
   * 
   * @return Returns the date.
   */
  public Date getDate()
  {
    return date;
  }

  /**
   * Check if the current entry is a directory.
   * 
   * @return Returns true if the current entry is a directory, false otherwise.
   */
  public boolean isDirectory()
  {
    return isDirectory;
  }

  /**
   * Returns a full string containing the information.
   * 
   * @return Returns the full descriptive string.
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // A null comment prints as empty quotes. Any method other than DEFLATED, including STORED and
    // an unknown -1, is labelled Extracting. The CRC prints as upper-case hex, e.g. 255 as FF.
    return " " + fileName + ", " + dateFormat.format(date) + ", " + byteFormatter.formatAsString(size) + " / " +
      byteFormatter.formatAsString(compressedSize) + ", crc:" + Long.toHexString(crc).toUpperCase() + ", " +
      ((method == ZipEntry.DEFLATED) ? "Inflating" : "Extracting") + ", '" + ((comment == null) ? "" : comment) +
      "'";
  }

  /**
   * Returns the hashcode (based on the filename).
   * 
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    final int PRIME = 31;
    int result = super.hashCode();
    // Without a filename the hash is just the super hash.
    if (fileName != null)
    {
      result = PRIME * result + fileName.hashCode();
    }
    return result;
  }

  /**
   * Checks for equals (based on the filename).
   * 
   * @see java.lang.Object#equals(Object)
   */
  public boolean equals(Object oth)
  {
    // standard equals test (optimization)
    if (this == oth)
    {
      return true;
    }

    if (oth == null)
    {
      return false;
    }

    // the classes must be the same
    if (oth.getClass() != this.getClass())
    {
      // Subclasses never equal this class or each other, since the exact class must match.
      return false;
    }

    // check the super equals
    if (!(super.equals(oth)))
    {
      return false;
    }

    ZipEntryInformation other = (ZipEntryInformation) oth;
    // Beyond the super check only the filename is compared; size, CRC and date take no part.
    if (!equalsObjectHelper(fileName, other.fileName))
    {
      return false;
    }
    return true;
  }

}
