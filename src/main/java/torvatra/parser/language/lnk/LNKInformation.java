package torvatra.parser.language.lnk;

import java.math.BigInteger;
import java.util.Date;

import torvatra.pattern.vo.AbstractValueObject;
import torvatra.util.BitOperations;
import torvatra.util.ByteArray;

/**
 * A LNKInformation contains the LNK file data.
 */
public class LNKInformation extends AbstractValueObject
{
  /** serialVersionUID */
  private static final long serialVersionUID = 3852681032212371826L;

  private String filename; // the real filename
  private BigInteger guid; // the LNK guid
  private BitOperations flags; // the LNK flags
  private BitOperations fileAttributes; // the file attributes
  private Date creationDate; // the file creation date
  private Date modificationDate; // the file modification date
  private Date lastAccessDate; // the file last access date
  private int fileLength; // the file size
  private int iconNumber; // the icon number out of the icon file
  private int windowValue; // determines how the window should be displayed
  private int hotKey; // hotkey which starts the LNK file
  private BitOperations volumeFlag; // volume flag information
  private ByteArray itemData; // the shell item id list data

  private BitOperations diskFlags; // disk flags
  private long serialNumber; // serial number
  private String volumeLabel; // volume label
  private String localPath; // local path information
  private BitOperations networkFlags; // network flags
  private BitOperations networkData1; // network data 1
  private BitOperations networkData2; // network data 2
  private String sharePath; // share information
  private String networkPath; // network information

  private String description; // description value
  private String relativePath; // relative path information
  private String workingPath; // the working path
  private String commandLineArguments; // command line arguments
  private String iconFile; // icon file

  /**
   * Constructor.
   * 
   * @param filename the real filename
   */
  public LNKInformation(String filename)
  {
    // filename may be null. hashCode, equals and toString all tolerate that.
    this.filename = filename;
    // The guid, the attribute, volume and disk flag sets, and the item data start as null. Callers
    // must check them before use.
    this.guid = null;
    // The flags start from the fixed value 1111L, not from zero. Since flags take part in equals
    // and hashCode, a fresh instance differs from one whose flags were cleared or parsed.
    this.flags = new BitOperations(1111L);
    this.fileAttributes = null;
    // Each date defaults to the time of construction. Two instances built from the same filename a
    // millisecond apart are therefore not equal and will usually hash differently until all three
    // dates are set.
    this.creationDate = new Date();
    this.modificationDate = new Date();
    this.lastAccessDate = new Date();
    this.fileLength = 0;
    this.iconNumber = 0;
    // The default window value 1 equals WINDOW_HIDE in LNKConstants.
    this.windowValue = 1;
    this.hotKey = 0;
    this.volumeFlag = null;
    this.itemData = null;

    // diskFlags stays null until set, unlike the network flag sets below, which start with fixed
    // bytes.
    this.diskFlags = null;
    this.serialNumber = 0;
    // String fields default to an empty string, not null, so they print as '' and always
    // contribute to the hash.
    this.volumeLabel = "";
    this.localPath = "";
    // 002 is an octal literal with value 2, so networkFlags starts as the bytes {2, 0, 0, 0}, and
    // networkData2 below as {0, 0, 2, 0}.
    this.networkFlags = new BitOperations(new byte[]{002, 0, 0, 0});
    this.networkData1 = new BitOperations(new byte[]{0, 0, 0, 0});
    this.networkData2 = new BitOperations(new byte[]{0, 0, 002, 0});
    this.sharePath = "";
    this.networkPath = "";

    this.description = "";
    this.relativePath = "";
    this.workingPath = "";
    this.commandLineArguments = "";
    this.iconFile = "";
  }

  /**
   * Returns the filename.
   * 
   * @return the filname
   */
  public String getFilename()
  {
    return filename;
  }

  /**
   * Sets the filename.
   * 
   * @param filename the filename
   */
  public void setFilename(String filename)
  {
    this.filename = filename;
  }

  /**
   * Returns the guid.
   * 
   * @return the guid
   */
  public BigInteger getGuid()
  {
    return guid;
  }

  /**
   * Sets the guid.
   * 
   * @param guid the guid
   */
  public void setGuid(BigInteger guid)
  {
    this.guid = guid;
  }

  /**
   * Returns the flags.
   * 
   * @return the flags
   */
  public BitOperations getFlags()
  {
    return flags;
  }

  /**
   * Sets the flags.
   * 
   * @param flags the flags
   */
  public void setFlags(BitOperations flags)
  {
    // Null is accepted here even though the constructor never leaves flags null. hashCode then
    // skips the field.
    this.flags = flags;
  }

  /**
   * Returns the file attributes.
   * 
   * @return the fileAttributes
   */
  public BitOperations getFileAttributes()
  {
    return fileAttributes;
  }

  /**
   * Sets the file attributes.
   * 
   * @param fileAttributes the fileAttributes
   */
  public void setFileAttributes(BitOperations fileAttributes)
  {
    this.fileAttributes = fileAttributes;
  }

  /**
   * Returns the creation date.
   * 
   * @return the creationDate
   */
  public Date getCreationDate()
  {
    // The stored Date instance is returned as is. Changing it changes equals and hashCode, so do
    // not modify it while this object is a key in a hash-based collection.
    return creationDate;
  }

  /**
   * Sets the creation date.
   * 
   * @param creationDate the creationDate
   */
  public void setCreationDate(Date creationDate)
  {
    // The given Date is stored as is, and null is accepted. Later changes to it by the caller show
    // up in this object.
    this.creationDate = creationDate;
  }

  /**
   * Returns the modification date.
   * 
   * @return the modificationDate
   */
  public Date getModificationDate()
  {
    return modificationDate;
  }

  /**
   * Sets the modification date.
   * 
   * @param modificationDate the modificationDate
   */
  public void setModificationDate(Date modificationDate)
  {
    this.modificationDate = modificationDate;
  }

  /**
   * Returns the last access date.
   * 
   * @return the lastAccessDate
   */
  public Date getLastAccessDate()
  {
    return lastAccessDate;
  }

  /**
   * Sets the last access date.
   * 
   * @param lastAccessDate the lastAccessDate
   */
  public void setLastAccessDate(Date lastAccessDate)
  {
    this.lastAccessDate = lastAccessDate;
  }

  /**
   * Returns the file length.
   * 
   * @return the fileLength
   */
  public int getFileLength()
  {
    return fileLength;
  }

  /**
   * Sets the file length.
   * 
   * @param fileLength the fileLength
   */
  public void setFileLength(int fileLength)
  {
    this.fileLength = fileLength;
  }

  /**
   * Returns the icon number.
   * 
   * @return the iconNumber
   */
  public int getIconNumber()
  {
    return iconNumber;
  }

  /**
   * Sets the icon number.
   * 
   * @param iconNumber the iconNumber
   */
  public void setIconNumber(int iconNumber)
  {
    this.iconNumber = iconNumber;
  }

  /**
   * Returns the window value.
   * 
   * @return the windowValue
   */
  public int getWindowValue()
  {
    return windowValue;
  }

  /**
   * Sets the window value.
   * 
   * @param windowValue the windowValue
   */
  public void setWindowValue(int windowValue)
  {
    this.windowValue = windowValue;
  }

  /**
   * Returns the hot key value.
   * 
   * @return the hotKey
   */
  public int getHotKey()
  {
    return hotKey;
  }

  /**
   * Sets the hot key.
   * 
   * @param hotKey the hotKey
   */
  public void setHotKey(int hotKey)
  {
    this.hotKey = hotKey;
  }

  /**
   * Returns the volume flag.
   * 
   * @return the volumeFlag
   */
  public BitOperations getVolumeFlag()
  {
    return volumeFlag;
  }

  /**
   * Sets the volume flag.
   * 
   * @param volumeFlag the volumeFlag
   */
  public void setVolumeFlag(BitOperations volumeFlag)
  {
    this.volumeFlag = volumeFlag;
  }

  /**
   * Returns the item data.
   * 
   * @return the itemData
   */
  public ByteArray getItemData()
  {
    // The returned ByteArray is the stored instance and may be null.
    return itemData;
  }

  /**
   * Sets the item data.
   * 
   * @param itemData the itemData
   */
  public void setItemData(ByteArray itemData)
  {
    this.itemData = itemData;
  }

  /**
   * Returns the disk flags.
   * 
   * @return the diskFlags
   */
  public BitOperations getDiskFlags()
  {
    return diskFlags;
  }

  /**
   * Sets the disk flags.
   * 
   * @param diskFlags the diskFlags
   */
  public void setDiskFlags(BitOperations diskFlags)
  {
    this.diskFlags = diskFlags;
  }

  /**
   * Returns the serial number.
   * 
   * @return the serialNumber
   */
  public long getSerialNumber()
  {
    return serialNumber;
  }

  /**
   * Sets the serial number.
   * 
   * @param serialNumber the serialNumber
   */
  public void setSerialNumber(long serialNumber)
  {
    this.serialNumber = serialNumber;
  }

  /**
   * Returns the volume label.
   * 
   * @return the volumeLabel
   */
  public String getVolumeLabel()
  {
    return volumeLabel;
  }

  /**
   * Sets the volume label.
   * 
   * @param volumeLabel the volumeLabel
   */
  public void setVolumeLabel(String volumeLabel)
  {
    this.volumeLabel = volumeLabel;
  }

  /**
   * Returns the local path.
   * 
   * @return the localPath
   */
  public String getLocalPath()
  {
    return localPath;
  }

  /**
   * Sets the local path.
   * 
   * @param localPath the localPath
   */
  public void setLocalPath(String localPath)
  {
    this.localPath = localPath;
  }

  /**
   * Returns the network flags.
   * 
   * @return the networkFlags
   */
  public BitOperations getNetworkFlags()
  {
    return networkFlags;
  }

  /**
   * Sets the network flags.
   * 
   * @param networkFlags the networkFlags
   */
  public void setNetworkFlags(BitOperations networkFlags)
  {
    this.networkFlags = networkFlags;
  }

  /**
   * Returns the networkData1.
   * 
   * @return the networkData1
   */
  public BitOperations getNetworkData1()
  {
    return networkData1;
  }

  /**
   * Sets the network data 1.
   * 
   * @param networkData1 the networkData1
   */
  public void setNetworkData1(BitOperations networkData1)
  {
    this.networkData1 = networkData1;
  }

  /**
   * Returns the networkData2.
   * 
   * @return the networkData2
   */
  public BitOperations getNetworkData2()
  {
    return networkData2;
  }

  /**
   * Sets the network data 2.
   * 
   * @param networkData2 the networkData2
   */
  public void setNetworkData2(BitOperations networkData2)
  {
    this.networkData2 = networkData2;
  }

  /**
   * Returns the shared path.
   * 
   * @return the sharePath
   */
  public String getSharePath()
  {
    return sharePath;
  }

  /**
   * Sets the share path.
   * 
   * @param sharePath the sharePath
   */
  public void setSharePath(String sharePath)
  {
    this.sharePath = sharePath;
  }

  /**
   * Returns the network path.
   * 
   * @return the networkPath
   */
  public String getNetworkPath()
  {
    return networkPath;
  }

  /**
   * Sets the network path.
   * 
   * @param networkPath the networkPath
   */
  public void setNetworkPath(String networkPath)
  {
    this.networkPath = networkPath;
  }

  /**
   * Returns the description.
   * 
   * @return the description
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Sets the description.
   * 
   * @param description the description
   */
  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Returns the relative path.
   * 
   * @return the relativePath
   */
  public String getRelativePath()
  {
    return relativePath;
  }

  /**
   * Sets the relative path.
   * 
   * @param relativePath the relativePath
   */
  public void setRelativePath(String relativePath)
  {
    this.relativePath = relativePath;
  }

  /**
   * Returns the working path.
   * 
   * @return the workingPath
   */
  public String getWorkingPath()
  {
    return workingPath;
  }

  /**
   * Sets the working path.
   * 
   * @param workingPath the workingPath
   */
  public void setWorkingPath(String workingPath)
  {
    this.workingPath = workingPath;
  }

  /**
   * Returns the command line argument.
   * 
   * @return the commandLineArguments
   */
  public String getCommandLineArguments()
  {
    return commandLineArguments;
  }

  /**
   * Sets the command line arguments.
   * 
   * @param commandLineArguments the commandLineArguments
   */
  public void setCommandLineArguments(String commandLineArguments)
  {
    this.commandLineArguments = commandLineArguments;
  }

  /**
   * Returns the icon file.
   * 
   * @return the iconFile
   */
  public String getIconFile()
  {
    return iconFile;
  }

  /**
   * Sets the icon file.
   * 
   * @param iconFile the iconFile
   */
  public void setIconFile(String iconFile)
  {
    this.iconFile = iconFile;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    // The hash starts from the superclass value, matching the super.equals check in equals.
    // Multiplying by PRIME each step makes the field order matter. Int overflow simply wraps.
    int result = super.hashCode();
    // A null field is skipped, not folded in as zero. This stays consistent with equals as long as
    // equalsObjectHelper treats two nulls as equal.
    if (filename != null)
    {
      result = PRIME * result + filename.hashCode();
    }
    if (guid != null)
    {
      result = PRIME * result + guid.hashCode();
    }
    if (flags != null)
    {
      result = PRIME * result + flags.hashCode();
    }
    if (fileAttributes != null)
    {
      result = PRIME * result + fileAttributes.hashCode();
    }
    if (creationDate != null)
    {
      result = PRIME * result + creationDate.hashCode();
    }
    if (modificationDate != null)
    {
      result = PRIME * result + modificationDate.hashCode();
    }
    if (lastAccessDate != null)
    {
      result = PRIME * result + lastAccessDate.hashCode();
    }
    // Primitive fields are always folded in, since they cannot be null.
    result = PRIME * result + fileLength;
    result = PRIME * result + iconNumber;
    result = PRIME * result + windowValue;
    result = PRIME * result + hotKey;
    if (volumeFlag != null)
    {
      result = PRIME * result + volumeFlag.hashCode();
    }
    if (itemData != null)
    {
      result = PRIME * result + itemData.hashCode();
    }

    if (diskFlags != null)
    {
      result = PRIME * result + diskFlags.hashCode();
    }
    // The 64-bit serial number is folded as two 32-bit halves so the high bits affect the hash.
    // For example, 0x100000002 contributes 1 and then 2, while 2 alone contributes 0 and then 2.
    result = PRIME * result + (int)(serialNumber >>> 32);
    result = PRIME * result + (int)(serialNumber & 0xFFFFFFFFL);
    if (volumeLabel != null)
    {
      result = PRIME * result + volumeLabel.hashCode();
    }
    if (localPath != null)
    {
      result = PRIME * result + localPath.hashCode();
    }
    if (networkFlags != null)
    {
      result = PRIME * result + networkFlags.hashCode();
    }
    if (networkData1 != null)
    {
      result = PRIME * result + networkData1.hashCode();
    }
    if (networkData2 != null)
    {
      result = PRIME * result + networkData2.hashCode();
    }
    if (sharePath != null)
    {
      result = PRIME * result + sharePath.hashCode();
    }
    if (networkPath != null)
    {
      result = PRIME * result + networkPath.hashCode();
    }

    if (description != null)
    {
      result = PRIME * result + description.hashCode();
    }
    if (relativePath != null)
    {
      result = PRIME * result + relativePath.hashCode();
    }
    if (workingPath != null)
    {
      result = PRIME * result + workingPath.hashCode();
    }
    if (commandLineArguments != null)
    {
      result = PRIME * result + commandLineArguments.hashCode();
    }
    if (iconFile != null)
    {
      result = PRIME * result + iconFile.hashCode();
    }
    return result;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    if (oth == null)
    {
      return false;
    }
    // An exact class match is required, not instanceof. A subclass instance is never equal to an
    // LNKInformation, which keeps equals symmetric.
    if (oth.getClass() != getClass())
    {
      return false;
    }
    // Superclass state must match first, in step with hashCode starting from super.hashCode().
    if (!super.equals(oth))
    {
      return false;
    }
    // This cast cannot fail, because the class check above already passed.
    LNKInformation other = (LNKInformation)oth;
    if (!equalsObjectHelper(this.filename, other.filename))
    {
      return false;
    }
    if (!equalsObjectHelper(this.guid, other.guid))
    {
      return false;
    }
    if (!equalsObjectHelper(this.flags, other.flags))
    {
      return false;
    }
    if (!equalsObjectHelper(this.fileAttributes, other.fileAttributes))
    {
      return false;
    }
    if (!equalsObjectHelper(this.creationDate, other.creationDate))
    {
      return false;
    }
    if (!equalsObjectHelper(this.modificationDate, other.modificationDate))
    {
      return false;
    }
    if (!equalsObjectHelper(this.lastAccessDate, other.lastAccessDate))
    {
      return false;
    }
    if (this.fileLength != other.fileLength)
    {
      return false;
    }
    if (this.iconNumber != other.iconNumber)
    {
      return false;
    }
    if (this.windowValue != other.windowValue)
    {
      return false;
    }
    if (this.hotKey != other.hotKey)
    {
      return false;
    }
    if (!equalsObjectHelper(this.volumeFlag, other.volumeFlag))
    {
      return false;
    }
    if (!equalsObjectHelper(this.itemData, other.itemData))
    {
      return false;
    }

    if (!equalsObjectHelper(this.diskFlags, other.diskFlags))
    {
      return false;
    }
    // The serial number is compared as a full long, so numbers differing only in the high 32 bits
    // are unequal.
    if (this.serialNumber != other.serialNumber)
    {
      return false;
    }
    if (!equalsObjectHelper(this.volumeLabel, other.volumeLabel))
    {
      return false;
    }
    if (!equalsObjectHelper(this.localPath, other.localPath))
    {
      return false;
    }
    if (!equalsObjectHelper(this.networkFlags, other.networkFlags))
    {
      return false;
    }
    if (!equalsObjectHelper(this.networkData1, other.networkData1))
    {
      return false;
    }
    if (!equalsObjectHelper(this.networkData2, other.networkData2))
    {
      return false;
    }
    if (!equalsObjectHelper(this.sharePath, other.sharePath))
    {
      return false;
    }
    if (!equalsObjectHelper(this.networkPath, other.networkPath))
    {
      return false;
    }

    if (!equalsObjectHelper(this.description, other.description))
    {
      return false;
    }
    if (!equalsObjectHelper(this.relativePath, other.relativePath))
    {
      return false;
    }
    if (!equalsObjectHelper(this.workingPath, other.workingPath))
    {
      return false;
    }
    if (!equalsObjectHelper(this.commandLineArguments, other.commandLineArguments))
    {
      return false;
    }
    if (!equalsObjectHelper(this.iconFile, other.iconFile))
    {
      return false;
    }

    return true;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // itemData is null until set, so only its size is printed, with 0 for null. The raw bytes
    // never appear in the text.
    int size = (itemData == null ? 0 : itemData.length());
    // The text lists each field on its own line and ends with the superclass text, so it also
    // reflects superclass state.
    return "LinkInformation: \n" + "filename: '" + this.filename + "'\n" + "guid: '" + this.guid
        + "'\n" + "flags: '" + this.flags + "'\n" + "fileAttributes: '" + this.fileAttributes
        + "'\n" + "creationDate: '" + this.creationDate + "'\n" + "modificationDate: '"
        + this.modificationDate + "'\n" + "lastAccessDate: '" + this.lastAccessDate + "'\n"
        + "fileLength: '" + this.fileLength + "'\n" + "iconNumber: '" + this.iconNumber + "'\n"
        + "windowValue: '" + this.windowValue + "'\n" + "hotKey: '" + this.hotKey + "'\n"
        + "volumeFlag: '" + this.volumeFlag + "'\n" + "itemData (size): '" + size + "'\n"
        + "diskFlags: '" + this.diskFlags + "'\n" + "serialNumber: '" + this.serialNumber + "'\n"
        + "volumeLabel: '" + this.volumeLabel + "'\n" + "localPath: '" + this.localPath + "'\n"
        + "networkFlags: '" + this.networkFlags + "'\n" + "networkData1: '" + this.networkData1
        + "'\n" + "networkData2: '" + this.networkData2 + "'\n" + "sharePath: '" + this.sharePath
        + "'\n" + "networkPath: '" + this.networkPath + "'\n" + "description: '" + this.description
        + "'\n" + "relativePath: '" + this.relativePath + "'\n" + "workingPath: '"
        + this.workingPath + "'\n" + "commandLineArguments: '" + this.commandLineArguments + "'\n"
        + "iconFile: '" + this.iconFile + "'\n" + super.toString();
  }
}
