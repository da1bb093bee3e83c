/*
 * Stores cache entries as XML files in a file repository, with an in-memory LRU map in front of
 * it. The outer DAO treats itself as usable only while initialisedTimestamp is set: init sets it
 * and releaseResource clears it, and most calls return early while it is null. Each outer call
 * adds verbose log indentation and then hands the work to the inner FileContentRepository. That
 * inner class owns the repository handle, the LRU cache, the file filter and the XML conversion in
 * both directions. A write deletes every file for the identifier and then stores a new file whose
 * name embeds the validity dates, while a read checks memory first and then the files.
 */
package torvatra.cache.impl.dao.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.cache.impl.dao.ICachePersistenceDAO;
import torvatra.cache.impl.dao.dto.FileContent;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.cache.strategy.impl.map.LRUCacheImpl;
import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.repository.IFileRepository;
import torvatra.repository.impl.FileRepositoryFactory;
import torvatra.resource.FileAccess;
import torvatra.util.ByteArray;
import torvatra.util.DateHelper;
import torvatra.util.ExceptionWrapper;
import torvatra.util.NaturalOrderMap;
import torvatra.util.encoding.Base64;
import torvatra.util.formatter.XMLFileFormatter;
import torvatra.xml.XMLConfig;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The data access layer to write cache entries as XML files into a file repository. Every entry has a from and to date which describe the lifetime of the
 * cache entry. If a cache entry is expired then it will be removed on write or cleanup. <br>
 * <br>
 * To improve performance the entries are additionally held in an in-memory LRU cache whose size is determined by the parameter maxNumberOfEntriesInMemory.
 * 
 */
@SuppressWarnings("synthetic-access")
public class FilePersistenceCacheDAO implements ICachePersistenceDAO
{
  /** Mandatory: the logger. */
  static final Logger log = Logger.getLogger(FilePersistenceCacheDAO.class);

  /** Optional: The cache. */
  private FileContentRepository fileContentRepository = null;

  /** Optional: The timestamp when the resource were initialised. Will be used to know if the resource is invalid. */
  private Date initialisedTimestamp;

  /** Optional: Flag to set the verbose mode. */
  private volatile boolean verbose = false;

  /** Mandatory: The max entries in the file storage. */
  long maxFileEntries;

  /**
   * {@inheritDoc}
   */
  public boolean init(String filePath, String schemaName, String entityName, long maxEntries, Long maxNumberOfEntriesInMemory)
      throws IllegalArgumentException, IOException
  {
    // set the value and setup the cache
    maxFileEntries = maxEntries;

    // Set the final path name
    String path = prepareCachePathname(filePath);
    // Only the log uses the normalised path; the repository is built from filePath unchanged. For
    // example, "C:\my cache" becomes "C:/my_cache", which differs, so both forms are logged.
    if(path.equals(filePath)){
      log.debug("Initialise cache storage " + path + "...");
    }else{
      log.debug("Initialise cache storage " + path + "(" + filePath + ")...");
    }
    if(verbose){
      log.increaseHierarchyLevel();
    }
    // True makes clear rename the directory and delete it in a background thread, so the cache can
    // be reinitialised at once.
    boolean renameBeforeDelete = true;
    fileContentRepository = new FileContentRepository(filePath, renameBeforeDelete, maxNumberOfEntriesInMemory);
    // A non-null timestamp is what read, readKeyList, write, delete and organise check before
    // doing anything.
    initialisedTimestamp = new Date();
    if(verbose){
      log.decreaseHierarchyLevel();
    }
    // True when the base path did not exist before the repository was created.
    return fileContentRepository.isNew();
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void clear()
  {
    log.debug("Clear cache storage resource ...");
    if(verbose){
      log.increaseHierarchyLevel();
    }
    try{
      // The null check lets clear run before init without failing.
      if(fileContentRepository != null){
        fileContentRepository.clear();
      }
    }finally{
      if(verbose){
        log.decreaseHierarchyLevel();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void releaseResource()
  {
    log.debug("Release cache storage resource ...");
    if(verbose){
      log.increaseHierarchyLevel();
    }
    try{
      fileContentRepository.close();
      // After this, the guarded methods log "Not initialized!" and return early.
      initialisedTimestamp = null;
    }finally{
      if(verbose){
        log.decreaseHierarchyLevel();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized ByteArray read(long key)
  {
    if(initialisedTimestamp == null){
      log.debug("Not initialized!");
      return null;
    }

    if(verbose){
      log.debug("Read cache with identifier '" + key + "'...");
      log.increaseHierarchyLevel();
    }
    try{
      // Returns null on a miss, on an expired entry and on read errors alike, so callers cannot
      // tell these cases apart.
      FileContent fileContent = fileContentRepository.read(key);
      if(fileContent == null){
        return null;
      }
      return fileContent.getValue();
    }finally{
      if(verbose){
        log.decreaseHierarchyLevel();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized Map<Long, ByteArray> readKeyList()
  {
    if(initialisedTimestamp == null){
      log.debug("Not initialized!");
      return null;
    }
    log.debug("Read key list...");
    log.increaseHierarchyLevel();
    // Keyed by identifier; if two parsed files share an identifier, the later one overwrites the
    // earlier.
    Map<Long, ByteArray> result = new NaturalOrderMap<Long, ByteArray>();
    try{
      // As a side effect, every parsed entry is also placed in the LRU cache.
      List<FileContent> fileContentList = fileContentRepository.readContentList();
      for(FileContent fileContent : fileContentList){
        prepareKeyList(fileContent, result);
      }

    }finally{
      log.decreaseHierarchyLevel();
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void write(long identifier, ByteArray key, ByteArray value, Date fromDate, Date toDate, boolean newEntry)
  {
    if(initialisedTimestamp == null){
      log.debug("Not initialized!");
      return;
    }
    if(verbose){
      log.debug("Write cache " + identifier + "...");
      log.increaseHierarchyLevel();
    }
    try{
      // File names embed the validity dates, so without this delete a rewrite with new dates would
      // leave the old file beside the new one. This runs before the toDate check, so a rejected
      // write still removes the old entry.
      fileContentRepository.delete(identifier);
      Date validFrom = fromDate;
      // A missing from date means the entry is valid from now.
      if(validFrom == null){
        validFrom = new Date();
      }
      Date validTo = toDate;
      if(validTo == null){
        // This is caught below and only logged, so the caller sees no failure and the entry is
        // left absent from storage.
        throw new IllegalArgumentException("Invalid to date!");
      }
      // The creation date is always the time of writing.
      fileContentRepository.write(new FileContent(identifier, key, value, new Date(), validFrom, validTo));
    }catch(RuntimeException e){
      // Runtime failures are logged at debug level and not rethrown.
      log.debug("=>ERROR: " + e.getMessage(), e);
    }finally{
      if(verbose){
        log.decreaseHierarchyLevel();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void delete(long identifier, Date fromDate)
  {
    if(initialisedTimestamp == null){
      log.debug("Not initialized!");
      return;
    }
    if(verbose){
      log.debug("Delete cache " + identifier + "...");
      log.increaseHierarchyLevel();
    }
    try{
      // Removes both the in-memory copy and every file for the identifier.
      fileContentRepository.delete(identifier);
    }finally{
      if(verbose){
        log.decreaseHierarchyLevel();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void organise()
  {
    if(initialisedTimestamp == null){
      log.debug("Not initialized!");
      return;
    }
    log.debug("Organise cache storage...");
    if(verbose){
      log.increaseHierarchyLevel();
    }
    try{
      // Walks all repository files and logs totals for valid and removed entries.
      fileContentRepository.organize();
    }finally{
      if(verbose){
        log.decreaseHierarchyLevel();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * @return the verbose mode.
   */
  boolean isVerbose()
  {
    return verbose;
  }

  /**
   * {@inheritDoc}
   */
  public boolean supportDistributedCache()
  {
    // Always returns true for this file-based storage.
    return true;
  }

  /**
   * Normalise the cache path name: backslashes become slashes and blanks become underscores.
   */
  protected String prepareCachePathname(String cacheName)
  {
    // For example, "a\b c" becomes "a/b_c".
    String preparedCacheName = cacheName.replace('\\', '/');
    preparedCacheName = preparedCacheName.replace(' ', '_');
    return preparedCacheName;
  }

  /**
   * Add the identifier and key of the given content to the result map.
   */
  protected void prepareKeyList(FileContent fileContent, Map<Long, ByteArray> resultMap)
  {
    // An existing entry for the same identifier is replaced.
    resultMap.put(fileContent.getIdentifier(), fileContent.getKey());
  }

  /**
   * Helper object to simplify the access to a file repository.
   * 
   *
   */
  public class FileContentRepository
  {

    /** The default "from" and "to" format. */
    private static final String DEFAULT_TIMESTAMP_FORMAT = "dd.MM.yyyy@HH:mm:ss.SSS";

    /** The XSD filename. This filename wont be processed or listed in the search result. */
    private static final String XML_SCHEMA_FILENAME = "file-cache-persistence.xsd";

    /** The standard format to convert date values. */
    private DateFormat dateFormatter;

    /**
     * Pretty-printing formatter shared by all convert calls, which is why convert synchronises on
     * it.
     */
    private XMLFileFormatter xmlFormatter;

    /** The xml config for reading and writing xml content. */
    private XMLConfig xmlConfig;

    /** The configured cache. */
    private IMapCacheImpl<Long, FileContent> cache = null;

    /**
     * The path given at construction; clear reuses it to reinitialise the repository at the same
     * place.
     */
    private String initBasePath;

    /**
     * Replaced on every init call, including the one clear makes.
     */
    IFileRepository fileRepository;

    /**
     * A template filter that is cloned before each query is narrowed, so the template itself stays
     * unchanged.
     */
    private FileIdFilter filter;

    /**
     * Chooses between rename-and-background-delete and direct removal in clear.
     */
    private boolean renameBeforeDelete;

    /**
     * Set by init from whether the base path existed beforehand.
     */
    private boolean isNew = false;

    /**
     * Create a new {@link FileContentRepository}.
     * 
     * @param basePath the path to find the repository.
     * @param renameBeforeDelete true to rename the repository on clear and delete it in a separate thread.
     * @param maxNumberOfEntriesInMemory the max entries held in memory.
     * @throws IOException if the basePath could not be created or is not writable.
     */
    FileContentRepository(String basePath, boolean renameBeforeDelete, Long maxNumberOfEntriesInMemory)
        throws IOException
    {
      super();
      cache = null;
      this.initBasePath = basePath;
      this.renameBeforeDelete = renameBeforeDelete;
      // Lists only files ending in .xml and skips the schema file, so the XSD is never parsed as
      // an entry.
      this.filter = new FileIdFilter();
      filter.setSelectFiles(true);
      filter.setSelectDirectories(false);
      this.filter.setIgnorePattern(".*" + XML_SCHEMA_FILENAME + "$");
      this.filter.setIncludePattern(".*.xml$");
      // A null limit is stored as 0; init later reads this value back to size the LRU cache.
      if(maxNumberOfEntriesInMemory != null){
        this.filter.setMaxSize(maxNumberOfEntriesInMemory);
      }else{
        this.filter.setMaxSize(0L);
      }
      xmlConfig = new XMLConfig();
      dateFormatter = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
      xmlFormatter = new XMLFileFormatter(null, true, false);
      // Must run last, because init reads the filter and creates the repository, the schema file
      // and the cache.
      init(basePath);
    }

    public void clear()
    {
      // The repository is released and the cache emptied before the directory is touched.
      close();
      File directoryToDelete = new File(initBasePath);
      if(renameBeforeDelete == false){
        log.debug("Delete file repository " + initBasePath + "...");
        boolean result = FileAccess.getInstance().removeDirectory(directoryToDelete);
        if(result == false){
          log.error("Could not remove current file persistence path " + initBasePath + " (unknown reason)!");
        }
      }else{
        log.debug("Rename file repository " + initBasePath + " to delete in separate thread...");
        String parentPath = "";
        File parentFileName = directoryToDelete.getParentFile();
        if(parentFileName != null){
          parentPath = parentFileName.getPath() + "/";
        }
        // Tries "__TO-DELETE__" plus the name plus 1, 2 and so on until a name is free. If
        // "__TO-DELETE__cache1" exists, fileList becomes [..1, ..2] and the rename targets ..2, so
        // leftovers from earlier clears are deleted as well.
        String deleteBasePathName = "__TO-DELETE__" + directoryToDelete.getName();
        String deletePathName = parentPath + deleteBasePathName;
        int counter = 1;
        final List<File> fileList = new ArrayList<File>();
        do{
          deletePathName = parentPath + deleteBasePathName + counter;
          fileList.add(new File(deletePathName));
          counter++;
        }while(FileAccess.getInstance().existFile(deletePathName) == true);

        log.debug("Rename file repository " + initBasePath + " into " + deletePathName + "...");
        try{
          // Moving the directory aside frees the original path, so init below can start an empty
          // repository while the old content is removed in the background.
          new File(initBasePath).renameTo(new File(deletePathName));

          Thread thread = new Thread(FilePersistenceCacheDAO.class.getName() + ": Delete file(s) hook") {
            /**
             * {@inheritDoc}
             */
            @Override
            public void run()
            {
              log.debug("Delete " + fileList.size() + " file(s)...");
              for(File fileToDelete : fileList){
                boolean result = FileAccess.getInstance().removeDirectory(fileToDelete);
                if(result == false){
                  log.error("Could not remove current file persistence path " + fileToDelete + " (unknown reason)!");
                }
              }
              log.debug("Delete file(s) ended.");
            }
          };
          // As a daemon thread, the deletion does not keep the JVM running.
          thread.setDaemon(true);
          thread.start();
        }catch(RuntimeException e){
          log.error("Could not rename current file persistence path " + initBasePath + " into " + deleteBasePathName + ": " + e.getMessage()
              + "!", e);
        }
      }
      try{
        // Recreates the repository and a fresh LRU cache at the original path; failure is only
        // logged, which leaves the repository closed.
        init(initBasePath);
      }catch(IOException e){
        log.warn("Could not reinitialize the file persistence cache " + initBasePath + ": " + e.getMessage(), e);
      }
    }

    public List<FileContent> readContentList()
    {
      List<FileContent> resultList = new ArrayList<FileContent>();
      // The clone keeps query changes away from the shared template.
      FileIdFilter f = filter.clone();
      Set<FileId> fileIdList = fileRepository.getFiles(f);
      for(FileId fileId : fileIdList){
        try{
          // Entries whose XML fails to parse make convert return null and are skipped.
          FileContent fileContent = convert(fileRepository.getFile(fileId));
          if(fileContent != null){
            // store in cache
            cache.put(fileContent.getIdentifier(), fileContent);
            resultList.add(fileContent);
          }
        }catch(IOException e){
          log.debug("Could not read " + fileId + ": " + e.getMessage(), e);
        }catch(RuntimeException e){
          log.debug("Could not read " + fileId + ": " + e.getMessage(), e);
        }
      }
      return resultList;
    }

    public boolean isNew()
    {
      return isNew;
    }

    public void close()
    {
      try{
        log.debug("Close file repository " + initBasePath + "...");
        // Closing also sets cache to null, so read, write and delete need a later init before they
        // can run.
        fileRepository.close(true);
      }catch(IOException e){
        log.warn("Could not close filerepository: " + e.getMessage(), e);
      }
      if(cache != null){
        cache.clear();
      }
      cache = null;
    }

    /**
     * Read the content of the object id.
     * 
     */
    FileContent read(long identifier)
    {
      // look up in cache
      FileContent fileContent = cache.get(identifier);
      if(fileContent != null){
        // check if the cache is valid
        long now = Calendar.getInstance().getTime().getTime();
        // Validity is the half-open range [validFrom, validTill). With validFrom 1000 and
        // validTill 2000, now 2000 is already invalid. An entry that has expired in memory falls
        // through to the file lookup.
        if((now >= fileContent.getValidFrom().getTime()) && (now < fileContent.getValidTill().getTime())){
          if(isVerbose()){
            log.debug("  " + identifier + " -> found hit in memory.");
          }
          return fileContent;
        }
      }

      try{
        // detect the block number and the the file
        String path = FilePersistenceCacheHelper.getInstance().getFilePath(identifier);
        FileIdFilter f = filter.clone();
        // For identifier 42 this matches files named "42-...xml" in that subdirectory, whatever
        // their dates.
        f.setIncludePattern(path + "/" + identifier + "-.*.xml$");
        Set<FileId> fileIdSet = fileRepository.getFiles(f);
        // found the file
        if(fileIdSet != null){
          // check if the fileContent is still valid and not expired
          for(FileId fileId : fileIdSet){
            // use the first valid file
            if(FilePersistenceCacheHelper.getInstance().isValidFile(fileId, identifier) == true){
              ByteArray rawContent = fileRepository.getFile(fileId);
              if(rawContent != null){
                // convert the object
                fileContent = convert(rawContent);
                // Every file hit is logged, while memory hits are logged only in verbose mode.
                log.debug("  " + identifier + " -> found hit in filesystem: " + fileId.getFullFilename() + ".");

                // store in cache
                cache.put(identifier, fileContent);
                return fileContent;
              }
            }
          }
          // invalid entry, cache miss
          return null;
        }
        // cache miss
        return null;
      }catch(Exception e){
        // not in cache, cache miss
        log.debug("Could not read object " + identifier + ": " + e.getMessage());
        // Any failure during lookup is treated as a cache miss.
        return null;
      }
    }

    /**
     * Store this object as a file into the file system.
     * 
     */
    void write(FileContent fileContent)
    {
      // The time is taken once, so the expiry check below uses a single reference point.
      long now = System.currentTimeMillis();

      // store the cache
      if(fileContent == null){
        return;
      }

      // if it is expired, then remove it and return
      if(fileContent != null && fileContent.getValidTill() != null && fileContent.getValidTill().getTime() < now){
        delete(fileContent.getIdentifier());
        return;
      }

      // store in cache
      cache.put(fileContent.getIdentifier(), fileContent);
      // detect the file name
      try{
        FileId fileId = createFileId(fileContent);
        // Memory is updated before the file is written, so a failed write still leaves the
        // in-memory copy readable until it is evicted.
        fileRepository.updateFile(fileId, convert(fileContent), true);

      }catch(Exception e){
        log.debug("Could not write object " + fileContent.getIdentifier() + ": " + e.getMessage(), e);
      }
    }

    /**
     * Delete the content option.
     * 
     */
    public void delete(long identifier)
    {
      // remove from cache
      if(cache.containsKey(identifier) == true){
        cache.remove(identifier);
      }

      try{
        // detect the block number and the the file name
        String path = FilePersistenceCacheHelper.getInstance().getFilePath(identifier);
        FileIdFilter f = filter.clone();
        f.setIncludePattern(path + "/" + identifier + "-.*.xml$");
        Set<FileId> fileIdSet = fileRepository.getFiles(f);
        // found the file
        if(fileIdSet != null){
          // Every date variant of the identifier's files is removed.
          for(FileId id : fileIdSet){
            // delete the file
            log.debug("Delete file " + id.getFullFilename());
            fileRepository.removeFile(id, null, true);
          }
        }
      }catch(Exception e){
        log.debug("Could not delete object " + identifier + ": " + e.getMessage());
      }
    }

    /**
     * Organise the content. (Delete all obsolete files).
     * 
     */
    public void organize()
    {
      String filePath = fileRepository.getId().getBasePath();

      log.debug("Organise cache storage " + filePath + "...");
      if(isVerbose()){
        log.increaseHierarchyLevel();
        log.debug("Organise cache storage " + filePath + "(max entries:" + maxFileEntries + ").");
      }
      long totalEntries = 0;
      long validEntries = 0;
      long removedEntries = 0;
      try{
        // process all files and count the valid and removed ones
        FilePersistenceCacheFileIdProcessor processor = new FilePersistenceCacheFileIdProcessor(fileRepository);
        // Uses the unnarrowed template filter, so it covers all entry files; the processor tallies
        // the valid and removed ones.
        totalEntries = fileRepository.processFiles(filter, processor);
        validEntries = processor.getValidFileCounter();
        removedEntries = processor.getRemovedFileCounter();
      }finally{
        if(isVerbose()){
          log.decreaseHierarchyLevel();
        }
      }
      log.info("Cleanup successfull persistence cache storage " + filePath + " (total: " + totalEntries + ", valid: " + validEntries + ", removed:"
          + removedEntries + ").");
    }

    /**
     * Convert the XML raw content into a {@link FileContent}.
     * 
     */
    protected FileContent convert(ByteArray rawContent)
    {
      try{
        // Validation is off, so the schema location written into each file is not checked on read.
        xmlConfig.getDocumentBuilderFactory().setValidating(false);
        Document document = xmlConfig.getNewDocumentBuilder().parse(new ByteArrayInputStream(rawContent.toBytes()));
        Element contentElement = XMLUtils.getElement(document, "content");

        // Reverses convert(FileContent): the identifier comes from an attribute, key and value
        // from Base64 text, and the three dates from attributes.
        FileContent fileContent = new FileContent(Long.parseLong(XMLUtils.getAttributeValue(contentElement, "identifier")),
            Base64.getInstance().decode(new ByteArray(XMLUtils.getValueFromTag(contentElement, "key"))),
            Base64.getInstance().decode(new ByteArray(XMLUtils.getValueFromTag(contentElement, "value"))), DateHelper.getInstance().parseDate(
                XMLUtils.getAttributeValue(contentElement, "creationDate")), DateHelper.getInstance().parseDate(
                XMLUtils.getAttributeValue(contentElement, "validFrom")), DateHelper.getInstance().parseDate(
                XMLUtils.getAttributeValue(contentElement, "validTill")));
        return fileContent;
      }catch(Exception e){
        log.debug("Could not convert xml data: " + e.getMessage(), e);
        // Callers treat null as an unreadable entry.
        return null;
      }
    }

    /**
     * Convert a {@link FileContent} into XML raw content.
     * 
     */
    protected ByteArray convert(FileContent fileContent)
    {
      ByteArray rawContent = null;
      try{
        // A new document per call keeps entries from sharing XML nodes.
        Document document = xmlConfig.getDocument();
        Element contentElement = XMLUtils.appendChild(document, "content");
        contentElement.setAttribute("identifier", "" + fileContent.getIdentifier());
        contentElement.setAttribute("creationDate", dateFormatter.format(fileContent.getCreationDate()));
        contentElement.setAttribute("validFrom", dateFormatter.format(fileContent.getValidFrom()));
        contentElement.setAttribute("validTill", dateFormatter.format(fileContent.getValidTill()));
        // Points the file at the XSD stored in the repository base path.
        contentElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        contentElement.setAttribute("xsi:noNamespaceSchemaLocation", "file:///" + fileRepository.getId().getBasePath() + "/" + XML_SCHEMA_FILENAME);

        Element keyElement = XMLUtils.appendChild(contentElement, "key");
        // Base64 lets arbitrary key and value bytes be stored as element text.
        keyElement.setTextContent(Base64.getInstance().encode(fileContent.getKey()).toString());

        Element valueElement = XMLUtils.appendChild(contentElement, "value");
        valueElement.setTextContent(Base64.getInstance().encode(fileContent.getValue()).toString());

        // create the prettypring writer with conversion
        synchronized(xmlFormatter){
          xmlFormatter.clearContent();
          xmlFormatter.createDocument(null, document);
          StringBuilder xmlContent = xmlFormatter.getContent();
          rawContent = new ByteArray(xmlContent.toString());
        }
      }
      catch(Exception e){
        log.debug("Could not convert file content data: " + e.getMessage(), e);
      }
      // Null when conversion failed.
      return rawContent;
    }

    /**
     * Init compares these exact bytes with the stored XSD, so any change here makes the next init
     * rewrite the file.
     */
    protected ByteArray createSchema()
    {
      // Create the filter content
      ByteArray buffer = new ByteArray();
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      buffer.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n");
      buffer.append("    <xs:element name=\"content\">\n");
      buffer.append("        <xs:complexType>\n");
      buffer.append("            <xs:sequence>\n");
      buffer.append("                 <xs:element ref=\"key\"/>\n");
      buffer.append("                 <xs:element ref=\"value\"/>\n");
      buffer.append("            </xs:sequence>\n");
      buffer.append("            <xs:attribute name=\"identifier\" use=\"required\" type=\"xs:integer\"/>\n");
      buffer.append("            <xs:attribute name=\"creationDate\" use=\"required\"/>\n");
      buffer.append("            <xs:attribute name=\"validFrom\" use=\"required\"/>\n");
      buffer.append("            <xs:attribute name=\"validTill\" use=\"required\"/>\n");
      buffer.append("         </xs:complexType>\n");
      buffer.append("    </xs:element>\n");
      buffer.append("    <xs:element name=\"key\" type=\"xs:string\"/>\n");
      buffer.append("    <xs:element name=\"value\" type=\"xs:NCName\"/>\n");
      buffer.append("</xs:schema>");
      return buffer;
    }

    protected void init(String basePath)
        throws IOException
    {
      log.debug("Initialize file repository " + basePath + "...");
      // Computed before the path is created; otherwise it would always be false.
      isNew = !FileAccess.getInstance().existFile(basePath);
      try{
        FileAccess.getInstance().createFilePath(new File(basePath));
      }catch(IOException e){
        throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.WARN,
            "Could not create cache storage path " + basePath + ": " + e.getMessage());
      }

      // check if the path is writeable
      File basePathFile = new File(basePath);
      // Only the parent directory is checked for write access, and only when a parent exists.
      if(basePathFile.getParent() != null && FileAccess.getInstance().isWritable(basePathFile.getParent()) == false){
        log.debug("Cache storage " + basePath + " path is not writeable!");
        if(isVerbose()){
          // Balances the indentation increase made by the outer init, whose own decrease is
          // skipped when this throws.
          log.decreaseHierarchyLevel();
        }
        throw new IOException("Cache storage " + basePath + " path is not writeable!");
      }

      // Use default size 100, if no value is given
      long _maxNumberOfEntriesInMemory = 100;
      if(filter.getMaxSize() != null){
        _maxNumberOfEntriesInMemory = filter.getMaxSize();
      }

      // create the repository
      fileRepository = FileRepositoryFactory.getInstance().getRepository(basePath, true, false);
      log.info("Use path " + new File(fileRepository.getId().getBasePath()).getAbsolutePath() + " as cache path.");
      // write the schema file
      ByteArray xmlSchema = createSchema();
      FileId xmlSchmemaFileId = new FileId(XML_SCHEMA_FILENAME, Long.valueOf(xmlSchema.length()), null, false, false);
      // In an existing repository the schema is rewritten only when it is missing or its bytes
      // differ; a new repository always gets it written.
      if(isNew == false && fileRepository.exists(xmlSchmemaFileId)){
        ByteArray result = fileRepository.getFile(xmlSchmemaFileId);
        if(result.equals(xmlSchema) == false){
          log.debug("Update the xml schema: " + XML_SCHEMA_FILENAME);
          fileRepository.updateFile(xmlSchmemaFileId, xmlSchema, true);
        }
      }else{
        log.debug("Write the xml schema: " + XML_SCHEMA_FILENAME);
        fileRepository.updateFile(xmlSchmemaFileId, xmlSchema, true);
      }

      log.debug("Value cache size: " + _maxNumberOfEntriesInMemory);
      // Created last, so the cache stays null if any earlier step throws.
      cache = new LRUCacheImpl<Long, FileContent>(_maxNumberOfEntriesInMemory);
    }

    private FileId createFileId(FileContent fileContent)
    {
      long identifier = fileContent.getIdentifier();
      String path = FilePersistenceCacheHelper.getInstance().getFilePath(identifier);
      // For identifier 42 the name is "42-" followed by the formatted validFrom, "-", the
      // formatted validTill and ".xml". Read and delete find these files with an "identifier-"
      // prefix pattern.
      String filename = "" + identifier + "-" + FilePersistenceCacheHelper.getInstance().formatDate(fileContent.getValidFrom()) + "-"
          + FilePersistenceCacheHelper.getInstance().formatDate(fileContent.getValidTill());
      filename += ".xml";
      // The path is relative to the repository base path and shares the subdirectory used by read
      // and delete.
      FileId fileId = new FileId(fileRepository.getId().getBasePath(), path + "/" + filename, null, null, false, false);
      return fileId;
    }

  }

}
