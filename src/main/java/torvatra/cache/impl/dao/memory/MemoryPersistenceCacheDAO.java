package torvatra.cache.impl.dao.memory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.cache.impl.dao.ICachePersistenceDAO;
import torvatra.io.bulkservice.BulkServiceFactory;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineMarshaller;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineMarshaller;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineUnmarshaller;
import torvatra.util.ByteArray;
import torvatra.util.ExceptionWrapper;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.temporality.IValidityRange;
import torvatra.util.temporality.ValidityRange;

/**
 * DAO for simple file based cache storage implementation.<br>
 * <p>
 * This implementation uses a complete filebased storage engine with having the managed data in-memory
 * and a seperate cache storage. The cache storage will read from file on every start and initialise
 * the in-memory storage. The writing of the cache storage will happen immediatly. During update
 * will only write a cache storage with changes, during deletion an entry will be tagged as deleted.
 * During delete or expired cache storage entry will write a marker for deletion.
 * </p>
 * All deleted entries will be removed from cache storage if its cache storage file will be
 * reorganised. This can happen during cache storage organise().
 * </p>
 * Messed cache storage are handled as interrupted writings or using unsynchonized cache storage
 * updates (e.g. between check and write). In this case the last record is holding the current valid
 * state.
 * </p>
 * This implementation is supporting only the normal {@link ICachePersistenceDAO} and does not
 * supported distributed caching.<br>
 *
 * @see ICachePersistenceDAO
 * @see FileAccess
 */
public class MemoryPersistenceCacheDAO implements ICachePersistenceDAO
{
    /** The cache fileextension */
    private static final String CACHE_FILEEXTENSION = ".cache";

    /** The identifier */
    private static final String IDENTIFIER = "identifier";

    /** The operation */
    private static final String OPERATION = "operation";

    /** The starting date */
    private static final String START_DATE = "startDate";

    /** The ending date */
    private static final String END_DATE = "endDate";

    /** The key */
    private static final String KEY = "key";

    /** The value */
    private static final String VALUE = "value";

    /** The default timestamp to parse as human readable format */
    private static final String DEFAULT_TIMESTAMP_FORMAT = "dd.MM.yyyy@HH:mm:ss.SSS";

    /** The default encoding */
    private static final String US_ASCII = "US-ASCII";

    /** @see Logger */
    private static final Logger log = Logger.getLogger(MemoryPersistenceCacheDAO.class);

    /** Field definition for saving an Object in DAO storage */
    private List<IDataFieldDefinition> fieldDefinitionSet;

    /** @see Map */
    private Map<Long, KeyValueHolder<ByteArray, ByteArray>> cache = null;

    /** @see IValidityRange */
    private Map<Long, IValidityRange> validityRange = null;

    /** The base file path */
    private String baseFilePath = null;

    /** The filepath to the cache storage file */
    private String filePath = null;

    /** @see IWritableBulkService */
    private IWritableBulkService writeBulkService = null;

    /** @see IBulkServiceDataRecordLineMarshaller */
    private IBulkServiceDataRecordLineMarshaller<String> lineMarshaller =
        new MemoryPersistenceBulkServiceDataRecordMashaller();

    /** @see DefaultBulkServiceDataRecordLineUnmarshaller */
    private MemoryPersistenceBulkServiceDataRecordUnmashaller lineUnMarshaller =
        new MemoryPersistenceBulkServiceDataRecordUnmashaller();

    /** Counter for marking the id in the dao storage file */
    private volatile long cacheCounter = 0;

    /** The cache initialised timestamp (set by init, reset by release) */
    private Date initialisedTimestamp = null;

    /** @see SimpleDateFormat */
    private SimpleDateFormat dateFormatter = null;

    /** Flag so store the header line */
    private boolean hasHeaderLine = false;

    /** Flag to mark the verbose mode */
    private volatile boolean verbose = false;

    /**
     * The constructor.
     */
    public MemoryPersistenceCacheDAO()
    {
        super();

        // init the entity definition
        fieldDefinitionSet = new ArrayList<IDataFieldDefinition>();
        // Field order is the column order of each record line. writeCache and readCache address
        // fields by index 0 to 5, so the order must not change.
        fieldDefinitionSet.add(new DataFieldDefinition(IDENTIFIER, 8, false, Long.class));
        fieldDefinitionSet.add(new DataFieldDefinition(OPERATION, 1, false, Operation.class));
        fieldDefinitionSet.add(new DataFieldDefinition(START_DATE, 8, true, Date.class));
        fieldDefinitionSet.add(new DataFieldDefinition(END_DATE, 8, true, Date.class));
        fieldDefinitionSet.add(new DataFieldDefinition(KEY, 1, true, ByteArray.class));
        fieldDefinitionSet.add(new DataFieldDefinition(VALUE, 1, true, ByteArray.class));

        // init marshaller
        lineMarshaller.setBulkServiceDataStructure(new BulkServiceDataStructureImpl(true, fieldDefinitionSet));
        lineUnMarshaller.setBulkServiceDataStructure(new BulkServiceDataStructureImpl(true, fieldDefinitionSet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean init(String filename, String schemaName, String entityName, long maxEntries, Long maxNumberOfEntriesInMemory)
        throws IllegalArgumentException, IOException
    {
        // The name is kept without the extension so clear() can re-run init with it. Only the
        // filename argument of init is used.
        this.baseFilePath = filename;
        this.filePath = filename + CACHE_FILEEXTENSION;
        log.debug("Initialise cache storage " + filePath + "..." + verbose);

        if (verbose) {
            log.increaseHierarchyLevel();
        }

        try {
            // The parent path is created first so the writability check of the parent directory
            // can succeed for a new storage.
            FileAccess.getInstance().createFilePath(new File(filePath));
        }
        catch (IOException e) {
            throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.WARN,
                    "Could not create cache storage path " + filePath + ": " + e.getMessage());
        }

        if (!FileAccess.getInstance().isWritable(new File(filePath).getParent())) {
            log.debug("Cache storage " + filePath + " path is not writeable!");
            if (verbose) {
                // Restores the log indentation before throwing.
                log.decreaseHierarchyLevel();
            }
            throw new IOException("Cache storage " + filePath + " path is not writeable!");
        }

        // normal file based cache
        cache = new ConcurrentHashMap<Long, KeyValueHolder<ByteArray, ByteArray>>();
        // New maps on every init, so entries from a previous session are never mixed in.
        validityRange = new ConcurrentHashMap<Long, IValidityRange>();

        cacheCounter = 0;
        // A non-null timestamp is the "initialised" flag that read, write, delete and organise
        // check first.
        initialisedTimestamp = new Date();

        // init cache storage
        boolean isNew = (readCache(filePath) < 0);

        // activate write the marker for cache storage
        connectWriteBulkService(true);

        if (verbose) {
            log.decreaseHierarchyLevel();
        }

        // True only when readCache reported a read error (-1). A missing or unreadable file
        // returns 0 and counts as not new.
        return isNew;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void clear()
    {
        log.debug("Clear cache storage resource ...");
        if (verbose) {
            log.increaseHierarchyLevel();
        }

        releaseResource();
        // The storage file is removed, so the init below starts an empty storage. The -1 arguments
        // are not read by init.
        new File(filePath).delete();
        try {
            init(baseFilePath, null, null, -1, -1L);
        }
        catch (Exception e) {
            // If re-init fails, the DAO stays released with a null timestamp, so later calls
            // return early.
            log.warn("Could not re initializer after clear!");
        }

        if (verbose) {
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void releaseResource()
    {
        log.debug("Release cache storage resource ...");
        if (verbose) {
            log.increaseHierarchyLevel();
        }

        // close write service
        if (writeBulkService != null) {
            try {
                writeBulkService.close();
            }
            catch (IOException e) {
                log.warn("Could not close cache storage " + filePath + ": " + e.getMessage());
            }
            writeBulkService = null;
        }

        cache = null;
        validityRange = null;
        writeBulkService = null;
        initialisedTimestamp = null;
        // A zero counter together with a null writer lets the next init open a fresh writer.
        cacheCounter = 0;

        if (verbose) {
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized ByteArray read(long key)
    {
        if (initialisedTimestamp == null) {
            log.debug("Not initialized!");
            return null;
        }
        if (verbose) {
            log.debug("Read cache with identifier '" + key + "'...");
            log.increaseHierarchyLevel();
        }

        // Only the value is returned here; the stored key bytes are exposed through readKeyList.
        KeyValueHolder<ByteArray, ByteArray> result = cache.get(key);

        if (verbose) {
            log.decreaseHierarchyLevel();
        }
        if (result != null) {
            return result.getValue();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Map<Long, ByteArray> readKeyList()
    {
        if (initialisedTimestamp == null) {
            log.debug("Not initialized!");
            return null;
        }
        if (verbose) {
            log.debug("Read all keys...");
            log.increaseHierarchyLevel();
        }

        Map<Long, ByteArray> result = new NaturalOrderMap<Long, ByteArray>();
        for (Long key : cache.keySet()) {
            KeyValueHolder<ByteArray, ByteArray> value = cache.get(key);
            // Maps each identifier to its key bytes, not its value.
            result.put(key, value.getKey());
        }

        if (verbose) {
            log.decreaseHierarchyLevel();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void write(long identifier, ByteArray key, ByteArray value, Date fromDate, Date toDate, boolean newEntry)
    {
        if (initialisedTimestamp == null) {
            log.debug("Not initialized!");
            return;
        }
        if (verbose) {
            log.debug("Write cache " + identifier + "...");
            log.increaseHierarchyLevel();
        }

        // create range
        IValidityRange validity = new ValidityRange(fromDate, toDate);
        KeyValueHolder<ByteArray, ByteArray> data = new KeyValueHolder<ByteArray, ByteArray>(key, value);

        // Memory is updated before the record is written. An entry whose end date has already
        // passed stays in memory, but writeCache writes no record for it. Write failures are only
        // logged, so memory and file can differ.
        cache.put(identifier, data);
        validityRange.put(identifier, validity);

        if (newEntry) {
            writeCache(Operation.I, identifier, data, validity);
        }
        else {
            writeCache(Operation.U, identifier, data, validity);
        }

        if (verbose) {
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void delete(long identifier, Date fromDate)
    {
        if (initialisedTimestamp == null) {
            log.debug("Not initialized!");
            return;
        }
        if (verbose) {
            log.debug("Delete cache " + identifier + "...");
            log.increaseHierarchyLevel();
        }

        // remove normal cache
        if (cache.containsKey(identifier)) {
            cache.remove(identifier);
            validityRange.remove(identifier);
        }

        // A delete marker has no end date, so writeCache's expiry check never skips it. It is
        // written even if the identifier was not in memory.
        IValidityRange validity = new ValidityRange(fromDate, null);
        writeCache(Operation.D, identifier, null, validity);

        if (verbose) {
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void organise()
    {
        if (initialisedTimestamp == null) {
            log.debug("Not initialized!");
            return;
        }

        log.debug("Organise cache storage " + filePath + "...");
        if (verbose) {
            log.increaseHierarchyLevel();
        }
        // write all file values
        try {
            if (verbose) {
                log.debug("Organise cache storage " + filePath + " (size: " + cache.size() + ").");
            }
            // append=false rewrites the storage from the in-memory entries, which drops delete
            // markers and superseded records. An open writer with no record written yet is kept as
            // it is (see connectWriteBulkService).
            connectWriteBulkService(false);

            long fileEntries = 0;
            if (cache != null) {
                for (Long identifier : cache.keySet()) {
                    fileEntries++;
                    // Every entry is written as I. Entries whose end date has passed are skipped
                    // by writeCache and leave the file, though they stay in memory.
                    writeCache(Operation.I, identifier, cache.get(identifier), validityRange.get(identifier));
                }
            }
            if (fileEntries >= 0) {
                log.info("Wrote successfull cache storage " + filePath + " (size: " + cache.size() + "/" + fileEntries + ").");
            }
        }
        catch (IOException e) {
            log.warn("Could not organise cache storage " + filePath + ": " + e.getMessage());
        }

        if (verbose) {
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
        // dateFormatter is created only here. The verbose logging in readCache needs it, so
        // verbose must be switched on through this method.
        this.dateFormatter = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
    }

    /**
     * {@inheritDoc}
     */
    public boolean supportDistributedCache()
    {
        return false;
    }

    /**
     * Read all entities from the cache storage file.<br>
     * If an entry with an entry cache path cannot be read, then this entry will be ignored.
     *
     * @param filename the filename to read from
     *
     * @return long positive counter for read entries, -1 if could not read
     */
    protected long readCache(String filename)
    {
        if (verbose) {
            log.debug("Read cache '" + filename + "'...");
        }
        // A missing or unreadable file counts as an empty storage (0), not as an error. The maps
        // are left untouched in that case.
        if (!FileAccess.getInstance().isReadable(filename)) {
            return 0;
        }

        IReadableBulkService bulkService = null;
        boolean readError = true;
        long fileEntries = -1;

        if (verbose) {
            log.increaseHierarchyLevel();
        }

        try {
            bulkService =
                BulkServiceFactory.getInstance().getReadableFileBulkService("Cache import " + filename, filename, US_ASCII, 8192,
                        10, hasHeaderLine, lineUnMarshaller, lineUnMarshaller);
            bulkService.open();

            fileEntries = 0;
            long now = System.currentTimeMillis();
            IDataRecord record;

            // The maps are cleared only after the file was opened successfully.
            cache.clear();
            validityRange.clear();

            // do-while: at least one read is attempted even on an empty file. Null or field-less
            // records are skipped.
            do {
                record = bulkService.readDataRecord();
                if (record != null && record.getRecordFieldList() != null) {
                    if (record.getRecordFieldList().size() > 0) {
                        List<IDataField> dataFieldList = record.getRecordFieldList();
                        // Every non-empty record is counted, including deletes and skipped ones.
                        // The count can therefore exceed the final cache size.
                        fileEntries++;

                        if (dataFieldList.size() >= 2) {
                            final Long identifier = (Long)dataFieldList.get(0).getData();
                            final Operation operation = (Operation)dataFieldList.get(1).getData();
                            // Records are replayed in file order. D removes the entry and I/U
                            // overwrite it, so the last record per identifier holds the current
                            // state even after interrupted writes.
                            if (Operation.D.equals(operation)) {
                                // delete from cache
                                if (verbose) {
                                    log.debug("Remove record #" + fileEntries);
                                }
                                cache.remove(identifier);
                                validityRange.remove(identifier);
                            }
                            else {
                                // A non-delete record with fewer than six fields is counted but
                                // otherwise ignored.
                                if (dataFieldList.size() >= 6) {
                                    // fill in cache (normal operation)
                                    final Date startDate = (Date)dataFieldList.get(2).getData();
                                    final Date endDate = (Date)dataFieldList.get(3).getData();
                                    final ByteArray key = (ByteArray)dataFieldList.get(4).getData();
                                    final ByteArray value = (ByteArray)dataFieldList.get(5).getData();

                                    IValidityRange range = new ValidityRange(startDate, endDate);
                                    // An expired record is skipped without removing an entry
                                    // loaded earlier for the same identifier.
                                    if (range.getEndDate() != null && range.getEndDate().getTime() < now) {
                                        if (verbose) {
                                            log.debug("Ignore record #" + fileEntries + ", timeouted: "
                                                    + dateFormatter.format(range.getStartDate()) + " - "
                                                    + dateFormatter.format(range.getEndDate()));
                                        }
                                    }
                                    else {
                                        if (verbose) {
                                            log.debug("Read record #" + fileEntries + ", "
                                                    + dateFormatter.format(range.getStartDate()) + " - "
                                                    + (range.getEndDate() != null ? dateFormatter.format(range.getEndDate()) : null));
                                        }
                                        cache.put(identifier, new KeyValueHolder<ByteArray, ByteArray>(key, value));
                                        validityRange.put(identifier, range);
                                    }
                                }
                            }
                        }
                        else {
                            if (verbose) {
                                log.debug("Ignore record #" + fileEntries);
                            }
                        }
                    }
                }
            }
            while (bulkService.isEnd() == false);

            // Only IOException is caught. Any other exception, for example a failed cast, still
            // closes the service in finally and propagates to init.
            readError = false;
        }
        catch (IOException e) {
            if (verbose) {
                log.info("Could not read cache '" + filename + "': " + (e.getMessage()), e);
            }

            if (bulkService != null) {
                try {
                    // abort is attempted before the close in finally. Errors from both are ignored
                    // so the original failure decides the result.
                    bulkService.abort();
                }
                catch (IOException e1) {
                    // ignore this exception
                }
            }
        }
        finally {
            if (bulkService != null) {
                try {
                    bulkService.close();
                }
                catch (IOException e) {
                    // ignore this exception
                }
                bulkService = null;
            }
        }
        if (readError) {
            // The error overrides the partial count. Records read before the failure may still be
            // in memory.
            fileEntries = -1;
        }

        if (fileEntries == 0 && !readError) {
            log.info("Initialised successfull empty cache storage " + filename + ".");
        }
        else if (fileEntries > 0 && !readError) {
            log.info("Read successfull from cache storage " + filename + " (size: " + cache.size() + "/" + fileEntries + ").");
        }
        else {
            log.warn("Could not read cache storage " + filename + "!");
        }
        if (verbose) {
            log.decreaseHierarchyLevel();
        }

        return fileEntries;
    }

    /**
     * Write a cache entry to cache storage file.<br>
     *
     * @param operation the operation
     * @param identifier the identifier
     * @param data the cache key-value pair (for insert or update)
     * @param validity the validity (for insert or update)
     */
    protected void writeCache(Operation operation, Long identifier, KeyValueHolder<ByteArray, ByteArray> data,
            IValidityRange validity)
    {
        long now = System.currentTimeMillis();
        // Records whose end date has already passed are not written. Records without an end date,
        // such as delete markers, are always written.
        if (validity != null && validity.getEndDate() != null && validity.getEndDate().getTime() < now) {
            return;
        }

        try {
            if (verbose) {
                log.debug("Write cache...");
            }

            // fill data
            Date startDate = null;
            Date endDate = null;
            ByteArray key = null;
            ByteArray value = null;
            if (validity != null) {
                startDate = validity.getStartDate();
                endDate = validity.getEndDate();
            }
            if (data != null) {
                key = data.getKey();
                value = data.getValue();
            }

            List<IDataField> fieldList = new ArrayList<IDataField>();
            fieldList.add(new DataField(fieldDefinitionSet.get(0), identifier));
            fieldList.add(new DataField(fieldDefinitionSet.get(1), operation));
            fieldList.add(new DataField(fieldDefinitionSet.get(2), startDate));
            fieldList.add(new DataField(fieldDefinitionSet.get(3), endDate));

            int length = 0;
            if (key != null) {
                length = key.length();
            }
            // A null key is written with length 0; the same applies to the value below.
            fieldList.add(new DataField(fieldDefinitionSet.get(4), key, 1, length));

            length = 0;
            if (value != null) {
                length = value.length();
            }
            fieldList.add(new DataField(fieldDefinitionSet.get(5), value, 1, length));

            // The pre-increment numbers records from 1. A non-zero counter also tells
            // connectWriteBulkService that records have been written.
            writeBulkService.writeDataRecord(new DataRecord(++cacheCounter, fieldList));
            // The record is written through at once, as the class description states.
            writeBulkService.flush();

            // Failed records are only logged; the in-memory entry stays as it is.
            List<IFailedDataRecord> failedRecords = writeBulkService.getFailedRecords();
            if (failedRecords != null && failedRecords.size() > 0) {
                for (IFailedDataRecord failedReccord : failedRecords) {
                    log.debug("Record #" + failedReccord.getRecordNumber() + " could not be written: "
                            + failedReccord.getErrorMessage());
                }
            }
        }
        catch (BulkServiceException e) {
            // Write errors are logged at debug level and swallowed, so write, delete and organise
            // do not report them.
            log.debug("Could not write cache '" + filePath + "': " + e.getMessage(), e);
        }
    }

    /**
     * Connect the bulk write session.<br>
     *
     * @param append true for append to existing file
     *
     * @throws IOException if there is a problem opening the writer
     */
    protected void connectWriteBulkService(boolean append) throws IOException
    {
        // An open writer that has not written any record since the counter was reset is reused,
        // whatever append asks for.
        if (cacheCounter == 0 && writeBulkService != null) {
            return;
        }
        if (verbose) {
            log.debug("Connect write bulk service...");
            log.increaseHierarchyLevel();
        }

        if (writeBulkService != null) {
            try {
                // Flush before close so buffered records reach the file before it is reopened.
                writeBulkService.flush();
                writeBulkService.close();
            }
            catch (IOException e) {
                log.warn("Could not close cache storage " + filePath + ": " + e.getMessage());
            }
            writeBulkService = null;
        }

        writeBulkService =
            BulkServiceFactory.getInstance().getWritableFileBulkService("Cache export " + filePath, filePath, US_ASCII, 10,
                    hasHeaderLine, lineMarshaller);
        // init opens in append mode to keep existing records; organise opens without append.
        writeBulkService.open(append);

        if (verbose) {
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * Enum to mark the operation method.
     */
    enum Operation
    {
        /** Initialise/create */
        I,

        /** Update */
        U,

        /** Delete */
        D;
    }

    /**
     * Wrapper implementatio of {@link IBulkServiceDataRecordLineMarshaller}.
     */
    class MemoryPersistenceBulkServiceDataRecordMashaller extends DefaultBulkServiceDataRecordLineMarshaller
    {
        /**
         * Constructor.
         */
        MemoryPersistenceBulkServiceDataRecordMashaller()
        {
            // Tab separates fields and newline separates records, in US-ASCII. The tab must match
            // the unmarshaller's separator.
            super(US_ASCII, "\t", "\n", DEFAULT_TIMESTAMP_FORMAT, Locale.getDefault(), true, true, true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected String convertUserDefinedObject(long recordNumber, int fieldNumber, IDataRecord dataRecord, IDataField dataField)
            throws BulkServiceDataRecordException
        {
            if (Operation.class.equals(dataField.getDataObjectType())) {
                // Operation is written as its constant name (I, U or D). Renaming a constant makes
                // existing storage files unreadable.
                return "" + dataField.getData();
            }
            return super.convertUserDefinedObject(recordNumber, fieldNumber, dataRecord, dataField);
        }
    }

    /**
     * Wrapper implementatio of {@link DefaultBulkServiceDataRecordLineUnmarshaller}.
     */
    class MemoryPersistenceBulkServiceDataRecordUnmashaller extends DefaultBulkServiceDataRecordLineUnmarshaller
    {
        /**
         * Constructor.
         */
        MemoryPersistenceBulkServiceDataRecordUnmashaller()
        {
            super("\t");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object convertUserDefinedObject(int fieldNumber, ByteArray dataField, IDataFieldDefinition fieldDefinition)
            throws BulkServiceException
        {
            if (Operation.class.equals(fieldDefinition.getDataObjectType())) {
                // This parses the name written by the marshaller. An unknown name makes valueOf
                // throw IllegalArgumentException.
                return Operation.valueOf("" + dataField);
            }
            return super.convertUserDefinedObject(fieldNumber, dataField, fieldDefinition);
        }
    }
}
