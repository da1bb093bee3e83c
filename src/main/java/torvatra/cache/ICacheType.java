package torvatra.cache;

import torvatra.cache.impl.dao.ICachePersistenceDAO;

/**
 * The type of a cache: whether and where it keeps its entries beyond the memory.
 */
public interface ICacheType
{
  /**
   * Returns the name of the type.
   * 
   * @return the name
   */
  String getName();

  /**
   * Creates the persistence of this type.
   * 
   * @return a new persistence DAO, or null for a cache held in memory only
   * @throws IllegalStateException if the DAO class cannot be created
   */
  ICachePersistenceDAO createPersistenceDAO();

  /**
   * The cache types of the project.
   */
  enum CacheType implements ICacheType
  {
    /** Entries are held in memory only. */
    MEMORY(null),

    /** Entries are held in memory and written to a journal file (path + ".cache"). */
    MEMORY_PERSISTENCE("torvatra.cache.impl.dao.memory.MemoryPersistenceCacheDAO"),

    /** Entries are written as XML files into a file repository (a directory). */
    FILE_PERSISTENCE("torvatra.cache.impl.dao.file.FilePersistenceCacheDAO");

    /** The DAO class name, null without persistence. */
    private final String daoClassName;

    /**
     * Constructor.
     * 
     * @param daoClassName the DAO class name or null
     */
    CacheType(String daoClassName)
    {
      this.daoClassName = daoClassName;
    }

    /**
     * @see torvatra.cache.ICacheType#getName()
     */
    public String getName()
    {
      return name();
    }

    /**
     * @see torvatra.cache.ICacheType#createPersistenceDAO()
     */
    public ICachePersistenceDAO createPersistenceDAO()
    {
      // MEMORY has no DAO class, so null here means a cache held in memory only.
      if (daoClassName == null)
      {
        return null;
      }
      try
      {
        // The class is looked up by name and a new DAO is built on every call. It needs an
        // accessible no-argument constructor.
        return (ICachePersistenceDAO) Class.forName(daoClassName).getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e)
      {
        // Reflection failures are wrapped unchecked, matching the documented
        // IllegalStateException.
        throw new IllegalStateException("Could not create persistence " + daoClassName + ": " + e.getMessage(), e);
      }
    }
  }
}
