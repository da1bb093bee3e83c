package torvatra.logger;

/**
 * The log levels.<br>
 * Each level owns a distinct bit (see {@link #toBit()}); the levels are ordered by their bit, from {@link #DEBUG} up
 * to {@link #PROFILE}.
 */
public enum Level
{
  /** Debug messages. */
  DEBUG(1L),

  /** Informational messages. */
  INFO(2L),

  /** Warnings. */
  WARN(4L),

  /** Errors. */
  ERROR(8L),

  /** Fatal errors. */
  FATAL(16L),

  /** Profile output. */
  PROFILE(32L);

  /** The bit of the level. */
  private final long bit;

  /**
   * Constructor.
   *
   * @param bit the bit of the level
   */
  Level(long bit)
  {
    // Each bit is a distinct power of two, so levels can be ORed into one long mask. For example,
    // WARN | ERROR gives 12.
    this.bit = bit;
  }

  /**
   * Returns the bit of this level.
   *
   * @return the bit, distinct for each level
   */
  public long toBit()
  {
    return bit;
  }
}
