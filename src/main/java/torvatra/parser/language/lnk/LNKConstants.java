package torvatra.parser.language.lnk;

import torvatra.util.ByteArray;

/**
 * LNK file constants.
 */
public interface LNKConstants
{
  /** The LNK file magic number. */
  public final static ByteArray MAGIC_VALUE = new ByteArray(new byte[]{ (byte)0x4c, 0, 0, 0 });

  // LNK flags
  /** Flags: indicates whether LinkTargetIdList is present. */
  public final static int FLAGS_SHELL_ITEM_ID_LIST_PRESENT = 1;
  /** Flags: if 1, then the LNK points to a file or directory, else to a network share. */
  public final static int FLAGS_POINTS_TO_FILE = 2;
  /** Flags: indicates whether Description is present. */
  public final static int FLAGS_HAS_DESCRIPTION = 3;
  /** Flags: indicates whether RelativePath is present. */
  public final static int FLAGS_HAS_RELATIVE_PATH = 4;
  /** Flags: indicates whether WorkingDirectory is present. */
  public final static int FLAGS_HAS_WORKING_DIRECTORY = 5;
  /** Flags: indicates whether CommandLineArguments is present. */
  public final static int FLAGS_HAS_COMMAND_LINE_ARGUMENT = 6;
  /** Flags: indicates whether IconLocation is present. */
  public final static int FLAGS_HAS_ICON = 7;

  // File attributes
  /** File attribute flag: the file is read-only. */
  public final static int ATTR_READONLY = 1;
  /** File attribute flag: the file is hidden. */
  public final static int ATTR_HIDDEN = 2;
  /** File attribute flag: the file is a system file. */
  public final static int ATTR_SYSTEM_FILE = 3;
  /** File attribute flag: the entry is a volume label. */
  public final static int ATTR_VOLUME_LABEL = 4;
  /** File attribute flag: the file is a directory. */
  public final static int ATTR_DIRECTORY = 5;
  /** File attribute flag: the file was modified since the last backup. */
  public final static int ATTR_MODIFIED_SINCE_LAST_BACKUP = 6;
  /** File attribute flag: the file is encrypted. */
  public final static int ATTR_IS_ENCRYPTED = 7;
  /** File attribute flag: the file has no other attributes set. */
  public final static int ATTR_NORMAL = 8;
  /** File attribute flag: the file is a temporary file. */
  public final static int ATTR_TEMPORARY = 9;
  /** File attribute flag: the file is a sparse file. */
  public final static int ATTR_SPARSE_FILE = 10;
  /** File attribute flag: the file has reparse point data. */
  public final static int ATTR_REPARSE_POINT_DATA = 11;
  /** File attribute flag: the file is compressed. */
  public final static int ATTR_COMPRESSED = 12;
  /** File attribute flag: the file is offline. */
  public final static int ATTR_OFFLINE = 13;

  // windows values for a lnk file
  /** Windows value: the window is hidden. */
  public final static int WINDOW_HIDE = 1;
  /** Windows value: the window has default size and position. */
  public final static int WINDOW_NORMAL = 2;
  /** Windows value: the window is minimized. */
  public final static int WINDOW_MINIMIZED = 3;
  /** Windows value: the window is maximized. */
  public final static int WINDOW_MAXIMIZED = 4;
  /** Windows value: the window is not activated. */
  public final static int WINDOW_NOACTIVATE = 5;
  /** Windows value: the window is shown. */
  public final static int WINDOW_SHOW = 6;
  /** Windows value: the window is minimized. */
  public final static int WINDOW_MINIMIZE = 7;
  /** Windows value: the window is minimized and not activated. */
  public final static int WINDOW_MINNOACTIVE = 8;
  /** Windows value: the window is shown but not activated. */
  public final static int WINDOW_NA = 9;
  /** Windows value: the window is activated and restored. */
  public final static int WINDOW_RESTORE = 10;
  /** Windows value: the window has default size and position. */
  public final static int WINDOW_DEFAULT = 11;

  /** Volume flag: the volume resides in the store of the local computer. */
  public final static int VOLUME_FLAG_LOCALE = 1;
  /** Volume flag: the volume resides at a network location. */
  public final static int VOLUME_FLAG_NET = 2;

  // volume type
  /** Volume type: the drive type is unknown. */
  public final static int VOLUME_TYPE_UNKNOWN = 1;
  /** Volume type: the volume has no root directory. */
  public final static int VOLUME_TYPE_NO_ROOT_DIRECTORY = 2;
  /** Volume type: the volume is removable media. */
  public final static int VOLUME_TYPE_REMOVEABLE = 3;
  /** Volume type: the volume is a hard disk. */
  public final static int VOLUME_TYPE_HARD_DISK = 4;
  /** Volume type: the volume is a remote (network) drive. */
  public final static int VOLUME_TYPE_REMOTE = 5;
  /** Volume type: the volume is a CD-ROM drive. */
  public final static int VOLUME_TYPE_CDROM = 6;
  /** Volume type: the volume is a RAM disk. */
  public final static int VOLUME_TYPE_RAM = 6;
}
