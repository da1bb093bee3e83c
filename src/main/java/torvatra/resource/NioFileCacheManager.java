package torvatra.resource;

/**
 * The NioFileCacheManager is a file cache for resource locations managed by the {@link ResourceManager}.
 * <p>
 * It uses the NIO functionality for file accesses.
 * The NioFileCacheManager must support the following parameter: "filename".
 * <p>
 * For further documentation see {@link FileCacheManager}.
 *
 */
public class NioFileCacheManager extends FileCacheManager
{
    /** serial id */
    private static final long serialVersionUID = -4467402951268103905L;

    /**
     * Constructor of the NioFileCacheManager.
     */
    public NioFileCacheManager()
    {
        // Both constructors pass true as the second argument to FileCacheManager, and this one
        // uses 0 as the cache size.
        super(0, true);
    }

    /**
     * Constructor of the NioFileCacheManager.
     * 
     * @param cacheSize the cache size
     */
    public NioFileCacheManager(int cacheSize)
    {
        super(cacheSize, true);
    }
    
}
