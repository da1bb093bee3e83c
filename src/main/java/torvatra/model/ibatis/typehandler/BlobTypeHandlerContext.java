package torvatra.model.ibatis.typehandler;

/**
 * This class specifies whether the compression should be enabled or not
 * 
 */
public class BlobTypeHandlerContext {

  /**
   * These flags are per thread, so setting a flag affects only the calling thread. A flag that is
   * never set reads as disabled.
   */
  private static final ThreadLocal<Boolean> readCompressionThreadLocal = new ThreadLocal<Boolean>();
  private static final ThreadLocal<Boolean> writeCompressionThreadLocal = new ThreadLocal<Boolean>();

  /**
   * @return returns true if compression is enabled for read access.
   */
  public static boolean isReadCompressionEnabled() {
    Boolean result = readCompressionThreadLocal.get();
    // Null or FALSE both count as disabled, so only an explicit TRUE enables read compression.
    if (result != null && result) {
      return true;
    }
    return false;
  }
  
  /**
   * @return true if compression is enabled for write access.
   */
  public static boolean isWriteCompressionEnabled() {
    Boolean result = writeCompressionThreadLocal.get();
    if (result != null && result) {
      return true;
    }
    return false;
  }
  
  /**
   * If the read compression is enabled
   * 
   * @param compressionEnabled if true the read compression is enabled.
   */
  public static void setReadCompressionEnabled(Boolean compressionEnabled) {
    // Passing null clears the setting back to disabled. The value stays on this thread until it is
    // changed again.
    readCompressionThreadLocal.set(compressionEnabled);
  }
  
  /**
   * If the write compression is enabled
   * 
   * @param compressionEnabled if true the write compression is enabled.
   */
  public static void setWriteCompressionEnabled(Boolean compressionEnabled) {
    writeCompressionThreadLocal.set(compressionEnabled);
  }
}
