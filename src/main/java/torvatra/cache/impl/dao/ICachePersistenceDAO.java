package torvatra.cache.impl.dao;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import torvatra.util.ByteArray;

/**
 * The persistence of a cache: stores the serialised key and value of each entry under its
 * identifier, with the validity range of the entry.
 */
public interface ICachePersistenceDAO
{
  /**
   * Initialises the persistence.
   * 
   * @param path the path of the storage
   * @param schemaName the schema name (for a database storage)
   * @param entityName the entity name (for a database storage)
   * @param maxEntries the maximum number of entries
   * @param maxNumberOfEntriesInMemory the maximum number of entries the storage holds in memory, can be null
   * @return true if the storage is new (file DAO) or could not be read (memory DAO)
   * @throws IllegalArgumentException if an argument is invalid
   * @throws IOException if the storage cannot be created
   */
  boolean init(String path, String schemaName, String entityName, long maxEntries, Long maxNumberOfEntriesInMemory)
      throws IllegalArgumentException, IOException;

  /**
   * Removes all entries.
   */
  void clear();

  /**
   * Releases the storage; it must be initialised again before further use.
   */
  void releaseResource();

  /**
   * Reads the value of an entry.
   * 
   * @param identifier the identifier
   * @return the serialised value, or null if not found
   */
  ByteArray read(long identifier);

  /**
   * Reads the keys of all entries.
   * 
   * @return the serialised keys by identifier, null if not initialised
   */
  Map<Long, ByteArray> readKeyList();

  /**
   * Writes an entry.
   * 
   * @param identifier the identifier
   * @param key the serialised key
   * @param value the serialised value
   * @param fromDate the start of the validity
   * @param toDate the end of the validity
   * @param newEntry true for a new entry, false for an update
   */
  void write(long identifier, ByteArray key, ByteArray value, Date fromDate, Date toDate, boolean newEntry);

  /**
   * Deletes an entry.
   * 
   * @param identifier the identifier
   * @param fromDate the time of the deletion
   */
  void delete(long identifier, Date fromDate);

  /**
   * Organises the storage (removes deleted and expired entries).
   */
  void organise();

  /**
   * Sets the verbose flag.
   * 
   * @param verbose true for more log messages
   */
  void setVerbose(boolean verbose);

  /**
   * Returns true if several cache managers (also in other programs) may share the storage.
   * 
   * @return true if the storage supports a distributed cache
   */
  boolean supportDistributedCache();
}
