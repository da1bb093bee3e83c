package torvatra.cache.impl;

import java.util.Properties;

import torvatra.cache.CacheConfigEntry;
import torvatra.cache.ICacheConfigEntry;
import torvatra.cache.ICacheConfigurationLoader;
import torvatra.cache.ICacheType;
import torvatra.cache.strategy.CacheStrategyFactory.MapCacheType;

/**
 * Loads a cache configuration from properties, by default the configuration of the
 * {@link torvatra.resource.Configurator}. The keys of cache <code>C</code> of cache manager
 * <code>M</code> start with <code>cache.M.C.</code>:
 * <ul>
 * <li><code>type</code>: MEMORY, MEMORY_PERSISTENCE or FILE_PERSISTENCE (default MEMORY)</li>
 * <li><code>strategy</code>: LRU or MRU (default LRU)</li>
 * <li><code>maxSize</code>, <code>maxSizeInMemory</code>, <code>timeout</code> (ms): numbers (default 0)</li>
 * <li><code>persistencePath</code>: the persistence path</li>
 * <li><code>remoteAccessible</code>: true or false (default false)</li>
 * </ul>
 */
public class PropertiesCacheConfigurationLoader implements ICacheConfigurationLoader
{
  /** The properties. */
  private final Properties properties;

  /**
   * Constructor.
   * 
   * @param properties the properties read at each load
   */
  public PropertiesCacheConfigurationLoader(Properties properties)
  {
    // Only the reference is kept and the properties are read at each load, so changes apply at the
    // next load.
    this.properties = properties;
  }

  /**
   * Returns the configuration of the cache, or null if no key of it exists.
   * 
   * @see torvatra.cache.ICacheConfigurationLoader#loadCacheConfiguraton(java.lang.String, java.lang.String)
   */
  public ICacheConfigEntry loadCacheConfiguraton(String cacheManagerInstanceName, String name)
  {
    String prefix = "cache." + cacheManagerInstanceName + "." + name + ".";
    boolean found = false;
    // Any property under the prefix counts, for example cache.default.users.timeout for cache
    // users of manager default.
    for (String key : properties.stringPropertyNames())
    {
      found |= key.startsWith(prefix);
    }
    if (!found)
    {
      return null;
    }
    // An unknown type or strategy throws IllegalArgumentException, and a non-numeric size or
    // timeout throws NumberFormatException. persistencePath is not trimmed and is null when
    // absent.
    return new CacheConfigEntry(name, ICacheType.CacheType.valueOf(get(prefix + "type", "MEMORY")), MapCacheType.valueOf(get(prefix
        + "strategy", "LRU")), Long.parseLong(get(prefix + "maxSize", "0")), Long.parseLong(get(prefix + "maxSizeInMemory", "0")),
        Long.parseLong(get(prefix + "timeout", "0")), properties.getProperty(prefix + "persistencePath"), Boolean.parseBoolean(get(prefix
            + "remoteAccessible", "false")));
  }

  /**
   * Returns a trimmed property value.
   * 
   * @param key the key
   * @param defaultValue the default value
   * @return the value
   */
  private String get(String key, String defaultValue)
  {
    return properties.getProperty(key, defaultValue).trim();
  }
}
