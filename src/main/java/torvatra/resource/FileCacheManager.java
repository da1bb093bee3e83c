package torvatra.resource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import torvatra.io.ChannelUtil;
import torvatra.io.CharsetUtil;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;
import torvatra.util.ProgressMonitor;

/**
 * The file cache manager reads and writes the content of resources (files) through the
 * {@link ResourceManager} and keeps the most recently used contents in a cache.
 * <p>
 * The content is a {@link ByteArray}; stored can be a ByteArray, a byte[] or any text
 * (CharSequence, written in the default encoding). Subclasses change the type of the content by
 * overriding {@link #loadObjectFromStream(String, InputStream, ResourceConfig)} and
 * {@link #saveObjectToStream(String, OutputStream, Object, ResourceConfig)}.
 * <p>
 * The cache holds the read content by resource name, up to the cache size (0 means no cache).
 * Storing a resource through this manager removes it from the cache; changes made by others to the
 * file are not seen while the content stays in the cache.
 *
 */
public class FileCacheManager implements FileManager, Serializable
{
    /** serial id */
    private static final long serialVersionUID = -2385633498221577613L;

    /** the logger */
    private static final Logger LOG = Logger.getLogger(FileCacheManager.class);

    /** the default cache size */
    public static final int DEFAULT_CACHE_SIZE = 0;

    /** the cache */
    private ContentCache cache;

    /** true to read with the nio channels */
    private boolean nio;

    /** counts the stores, so that a read started before a store does not cache its content */
    private transient long storeCount;

    /**
     * Creates a file cache manager with the default cache size.
     */
    public FileCacheManager()
    {
        this(DEFAULT_CACHE_SIZE);
    }

    /**
     * Creates a file cache manager.
     *
     * @param cacheSize the maximum number of cached contents, 0 for no cache
     */
    public FileCacheManager(int cacheSize)
    {
        this(cacheSize, false);
    }

    /**
     * Creates a file cache manager.
     *
     * @param cacheSize the maximum number of cached contents, 0 for no cache
     * @param nio true to read the data with the nio channels
     */
    public FileCacheManager(int cacheSize, boolean nio)
    {
        this.cache = new ContentCache(cacheSize);
        this.nio = nio;
    }

    /**
     * @see torvatra.resource.FileManager#getFile(java.lang.String)
     */
    @Override
    public Object getFile(String resourceName) throws FileNotFoundException, IOException
    {
        return getFile(resourceName, null, null);
    }

    /**
     * @see torvatra.resource.FileManager#getFile(java.lang.String, torvatra.resource.ResourceConfig)
     */
    @Override
    public Object getFile(String resourceName, ResourceConfig resourceConfig) throws FileNotFoundException, IOException
    {
        return getFile(resourceName, null, resourceConfig);
    }

    /**
     * @see torvatra.resource.FileManager#getFile(java.lang.String, torvatra.util.ProgressMonitor,
     *      torvatra.resource.ResourceConfig)
     */
    @Override
    public Object getFile(String resourceName, ProgressMonitor progressMonitor, ResourceConfig resourceConfig)
        throws FileNotFoundException, IOException
    {
        LOG.debug("==>Try to load file '" + resourceName + "'...");

        long readStoreCount;
        // The lock guards both the map and storeCount. With access order, even get reorders the
        // map, so every access must hold it.
        synchronized (cache)
        {
            // containsKey rather than a null test, so a subclass that loads null still gets a
            // cache hit.
            if (cache.containsKey(resourceName))
            {
                LOG.debug("Found file '" + resourceName + "' in cache.");
                return cache.get(resourceName);
            }
            // Snapshot taken under the same lock as the cache check. The read itself runs outside
            // the lock, so slow I/O does not block other names.
            readStoreCount = storeCount;
        }

        Object content;
        InputStream in = ResourceManager.getInstance().getInputStream(resourceName, progressMonitor, resourceConfig);
        try
        {
            LOG.debug("Reading data from file '" + resourceName + "'...");
            content = loadObjectFromStream(resourceName, in, resourceConfig);
        }
        finally
        {
            // Closed even when loading fails; the resource manager never returns a null stream.
            in.close();
        }

        synchronized (cache)
        {
            // Caches only if no store has started or finished since the snapshot. Otherwise the
            // content read may be outdated or partial and is just returned.
            if (readStoreCount == storeCount)
            {
                addToCache(resourceName, content);
            }
        }
        return content;
    }

    /**
     * @see torvatra.resource.FileManager#putFile(java.lang.String, java.lang.Object)
     */
    @Override
    public long putFile(String resourceName, Object obj) throws FileNotFoundException, IOException
    {
        return putFile(resourceName, obj, null, null);
    }

    /**
     * @see torvatra.resource.FileManager#putFile(java.lang.String, java.lang.Object, torvatra.resource.ResourceConfig)
     */
    @Override
    public long putFile(String resourceName, Object obj, ResourceConfig resourceConfig) throws FileNotFoundException, IOException
    {
        return putFile(resourceName, obj, null, resourceConfig);
    }

    /**
     * @see torvatra.resource.FileManager#putFile(java.lang.String, java.lang.Object, torvatra.util.ProgressMonitor,
     *      torvatra.resource.ResourceConfig)
     */
    @Override
    public long putFile(String resourceName, Object obj, ProgressMonitor progressMonitor, ResourceConfig resourceConfig)
        throws FileNotFoundException, IOException
    {
        LOG.debug("==>Try to store file '" + resourceName + "'...");

        // the cached content is invalid from now on, also if the storing fails
        synchronized (cache)
        {
            // Incremented before the stream is opened, so a read already in progress sees a
            // changed count and does not cache the old content. The count is shared by all
            // resources, so a store of any name stops caching for every concurrent read.
            storeCount++;
            cache.remove(resourceName);
        }

        long size;
        OutputStream out = ResourceManager.getInstance().getOutputStream(resourceName, progressMonitor, resourceConfig);
        try
        {
            LOG.debug("Writing data to file '" + resourceName + "'...");
            size = saveObjectToStream(resourceName, out, obj, resourceConfig);
        }
        finally
        {
            try
            {
                out.close();
            }
            finally
            {
                // The second increment and removal run after the close, even when writing or
                // closing fails. A read that took its snapshot after the first increment may have
                // seen a half-written file, and this keeps that content out of the cache.
                synchronized (cache)
                {
                    storeCount++;
                    cache.remove(resourceName);
                }
            }
        }

        LOG.debug("Stored file '" + resourceName + "' (" + size + " bytes).");
        return size;
    }

    /**
     * Reads the content of a resource from its stream; by default the bytes as {@link ByteArray}.
     *
     * @param resourceName the resource name
     * @param in the input stream
     * @param config the resource configuration or null
     * @return the content
     * @throws IOException in case of an I/O error
     */
    protected Object loadObjectFromStream(String resourceName, InputStream in, ResourceConfig config) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (nio)
        {
            ChannelUtil.getInstance().channelCopy(in, buffer);
        }
        else
        {
            byte[] block = new byte[8192];
            // read returns -1 only at end of stream; a 0-byte read is written and the loop goes
            // on.
            int n = in.read(block);
            while (n >= 0)
            {
                buffer.write(block, 0, n);
                n = in.read(block);
            }
        }
        return new ByteArray(buffer.toByteArray());
    }

    /**
     * Writes the content of a resource to its stream. By default a {@link ByteArray}, a byte[] or a
     * CharSequence (in the default encoding) can be written.
     *
     * @param resourceName the resource name
     * @param out the output stream
     * @param obj the content
     * @param config the resource configuration or null
     * @return the number of written bytes
     * @throws IOException if the content type is not supported or in case of an I/O error
     */
    protected long saveObjectToStream(String resourceName, OutputStream out, Object obj, ResourceConfig config) throws IOException
    {
        byte[] data;
        if (obj instanceof ByteArray)
        {
            data = ((ByteArray)obj).toBytes();
        }
        else if (obj instanceof byte[])
        {
            data = (byte[])obj;
        }
        else if (obj instanceof CharSequence)
        {
            // Text is encoded with the configured default encoding, so reading it back must use
            // the same one.
            data = obj.toString().getBytes(CharsetUtil.getInstance().getDefaultEncoding());
        }
        else
        {
            // A null object also ends here, reported with the type "null".
            throw new IOException("Could not store an object of type " + (obj == null ? "null" : obj.getClass().getName())
                + " into resource '" + resourceName + "'!");
        }
        out.write(data);
        // Flushed here, but the caller closes the stream.
        out.flush();
        return data.length;
    }

    /**
     * Adds a content to the cache.
     *
     * @param resourceName the resource name
     * @param content the content
     */
    private void addToCache(String resourceName, Object content)
    {
        synchronized (cache)
        {
            // A size of 0 or below never stores anything, so every read goes to the resource.
            if (cache.getMaxSize() > 0)
            {
                cache.put(resourceName, content);
            }
        }
    }

    /**
     * The cache, which removes the least recently used content when it is full.
     */
    private static final class ContentCache extends LinkedHashMap<String, Object>
    {
        /** serial id */
        private static final long serialVersionUID = 4906871734563120447L;

        /** the maximum number of entries */
        private final int maxSize;

        /**
         * Creates the cache.
         *
         * @param maxSize the maximum number of entries
         */
        ContentCache(int maxSize)
        {
            // Access order is true, so get moves an entry to the end and eviction drops the least
            // recently read content, not the oldest inserted.
            super(16, 0.75f, true);
            this.maxSize = maxSize;
        }

        /**
         * Returns the maximum number of entries.
         *
         * @return the maximum number of entries
         */
        int getMaxSize()
        {
            return maxSize;
        }

        /**
         * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest)
        {
            // Checked after each put: with maxSize 2, a third put evicts the entry read least
            // recently, keeping 2.
            return size() > maxSize;
        }
    }
}
