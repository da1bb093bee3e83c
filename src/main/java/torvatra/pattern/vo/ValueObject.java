package torvatra.pattern.vo;

/**
 * A value object can be switched into a read only mode; after that its setters must not change
 * it any more.
 */
public interface ValueObject
{
    /**
     * Switches the value object into read only mode.
     */
    void readOnly();

    /**
     * @return true if the value object is in read only mode
     */
    boolean isReadOnly();
}
