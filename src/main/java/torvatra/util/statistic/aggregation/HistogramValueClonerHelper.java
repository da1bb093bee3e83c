package torvatra.util.statistic.aggregation;

/**
 * Gives the value cloners of the common value types.
 */
public final class HistogramValueClonerHelper
{
  /** The instance. */
  private static final HistogramValueClonerHelper INSTANCE = new HistogramValueClonerHelper();

  /** The cloner of long values. */
  private static final IHistogramValueCloner<Long> LONG_VALUE_CLONER = new LongValueCloner();

  /**
   * Hidden constructor.
   */
  private HistogramValueClonerHelper()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static HistogramValueClonerHelper getInstance()
  {
    // One shared instance; it holds no state.
    return INSTANCE;
  }

  /**
   * Returns the cloner of long values.
   *
   * @return the cloner
   */
  public IHistogramValueCloner<Long> getLongValueCloner()
  {
    // The same stateless cloner is returned on every call.
    return LONG_VALUE_CLONER;
  }

  /**
   * Clones long values; a Long is immutable, so the value itself is the copy.
   */
  private static final class LongValueCloner implements IHistogramValueCloner<Long>
  {
    /** Serial id. */
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    public Long cloneValue(Long value)
    {
      // For an immutable Long, returning the reference is a full copy; null stays null.
      return value;
    }
  }
}
