package torvatra.resource.schema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import torvatra.logger.Logger;
import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.resource.FileAccess;
import torvatra.resource.FileCacheManager;
import torvatra.util.ByteArray;

/**
 * Base of the data access objects which store objects as xml files with an xml schema below a base
 * path. A subclass converts between the objects and their xml content, gives the schema, the file
 * id of an object and the filter which selects its files.
 *
 * @param <T> the type of the stored objects
 */
public abstract class AbstractFileSchemaDAO<T>
{
    /** the logger */
    private static final Logger LOG = Logger.getLogger(AbstractFileSchemaDAO.class);

    /** the namespace of the xml schema instance attributes */
    private static final String XSI_NAMESPACE = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

    /** the base path of the files or null if there is no file storage */
    private String basePath;

    /** the file name of the schema */
    private String schemaFileName;

    /** the version of the file format */
    private long version;

    /** the description of the stored data */
    private String description;

    /** the date pattern */
    private String datePattern;

    /**
     * Creates the data access object.
     *
     * @param basePath the base path of the files or null if there is no file storage
     * @param schemaFileName the file name of the xml schema
     * @param version the version of the file format
     * @param description the description of the stored data
     * @param datePattern the pattern of the dates in the files (see {@link SimpleDateFormat})
     * @throws IOException if the base path could not be created
     */
    public AbstractFileSchemaDAO(String basePath, String schemaFileName, long version, String description, String datePattern)
        throws IOException
    {
        // A null base path is kept as the "no file storage" state: nothing is created here and
        // write() throws.
        this.basePath = basePath;
        this.schemaFileName = schemaFileName;
        this.version = version;
        this.description = description;
        this.datePattern = datePattern;

        // The directory is created up front, so write() only has to create the files themselves.
        if (basePath != null)
        {
            FileAccess.getInstance().createFilePath(new File(basePath));
        }
    }

    /**
     * Writes an object into its file below the base path; the schema file is written beside it
     * if it does not exist yet.
     *
     * @param content the object to write
     * @return the number of written bytes
     * @throws IOException if there is no base path, the object could not be converted or written
     */
    public long write(T content) throws IOException
    {
        if (basePath == null)
        {
            throw new IOException("No base path to write " + description + "!");
        }
        // Conversion comes before any file access, so an object that cannot be converted leaves
        // nothing on disk, not even the schema file.
        ByteArray rawContent = convert(content);
        if (rawContent == null)
        {
            throw new IOException("Could not convert " + description + "!");
        }

        FileCacheManager manager = new FileCacheManager();
        File schemaFile = new File(basePath, schemaFileName);
        // The schema file is only written when it is missing. An existing schema file is never
        // replaced, even if createSchema() would now give a different content.
        if (!schemaFile.exists())
        {
            manager.putFile(schemaFile.getPath(), createSchema(schemaFile.getPath()));
        }

        // The full file name may contain sub directories; it is resolved relative to the base
        // path.
        FileId fileId = createFileId(content);
        File file = new File(basePath, fileId.getFullFilename());
        LOG.debug("Write " + description + " (version " + version + ") into " + file.getPath() + "...");
        return manager.putFile(file.getPath(), rawContent);
    }

    /**
     * Converts an object into its xml content.
     *
     * @param content the object
     * @return the xml content or null if it could not be converted
     */
    protected abstract ByteArray convert(T content);

    /**
     * Converts xml content into an object.
     *
     * @param rawContent the xml content
     * @return the object or null if it could not be converted
     */
    protected abstract T convert(ByteArray rawContent);

    /**
     * Creates the xml schema.
     *
     * @param fileName the file name of the schema
     * @return the xml schema
     */
    protected abstract ByteArray createSchema(String fileName);

    /**
     * Creates the file id of an object; its full file name is the path of the file below the base
     * path.
     *
     * @param content the object
     * @return the file id
     */
    protected abstract FileId createFileId(T content);

    /**
     * Creates the filter which selects the files of the objects.
     *
     * @return the filter
     */
    protected abstract FileIdFilter createFileIdFilter();

    /**
     * Parses xml content.
     *
     * @param rawContent the xml content
     * @param validate true to validate the content against the schema
     * @return the document
     * @throws ParserConfigurationException if no parser is available
     * @throws SAXException if the content is not valid
     * @throws IOException in case of an I/O error
     */
    protected Document parseDocument(ByteArray rawContent, boolean validate) throws ParserConfigurationException, SAXException, IOException
    {
        // A new factory on each call, so the validating and non-validating parsers never share
        // settings.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for schema validation and for the xsi attributes written
        // by appendSchemaLocation().
        factory.setNamespaceAware(true);
        if (validate)
        {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // Validation uses the schema from createSchema(), not the schema file in the base
            // path, so content is checked against the current schema even if an older file is on
            // disk.
            factory.setSchema(schemaFactory.newSchema(new StreamSource(new ByteArrayInputStream(createSchema(schemaFileName).toBytes()))));
        }

        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
        // Without an error handler the parser only reports validation errors and goes on.
        // Rethrowing them makes every validation error end the parse with a SAXException; only
        // warnings are logged.
        builder.setErrorHandler(new ErrorHandler()
        {
            /**
             * {@inheritDoc}
             */
            public void warning(SAXParseException e)
            {
                LOG.debug("Warning while parsing " + description + ": " + e.getMessage());
            }

            /**
             * {@inheritDoc}
             */
            public void error(SAXParseException e) throws SAXException
            {
                throw e;
            }

            /**
             * {@inheritDoc}
             */
            public void fatalError(SAXParseException e) throws SAXException
            {
                throw e;
            }
        });
        return builder.parse(new ByteArrayInputStream(rawContent.toBytes()));
    }

    /**
     * Converts a document into xml content (UTF-8, indented).
     *
     * @param document the document
     * @return the xml content
     * @throws TransformerException if the document could not be converted
     */
    protected ByteArray convertDocument(Document document) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The declared encoding and the bytes written to the stream are both UTF-8, so
        // parseDocument() reads the content back unchanged.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return new ByteArray(out.toByteArray());
    }

    /**
     * Creates an empty document.
     *
     * @return the document
     * @throws ParserConfigurationException if no parser is available
     */
    protected Document createDocument() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().newDocument();
    }

    /**
     * Sets the schema location (xsi:noNamespaceSchemaLocation) of an element.
     *
     * @param element the (root) element
     * @param fileName the file name of the schema
     * @param inBasePath true to locate the schema in the base path (as file url), false to give the file name as is
     */
    protected void appendSchemaLocation(Element element, String fileName, boolean inBasePath)
    {
        // Without a base path the file name is used as is, even if inBasePath is true.
        String location = fileName;
        if (inBasePath && basePath != null)
        {
            // A file URL, so the location is an absolute URI that a validator can resolve, e.g.
            // "file:/data/store/objects.xsd".
            location = new File(basePath, fileName).toURI().toString();
        }
        // The namespace declaration is only added once; an existing declaration on the element is
        // kept.
        if (!element.hasAttribute("xmlns:xsi"))
        {
            element.setAttribute("xmlns:xsi", XSI_NAMESPACE);
        }
        // An existing schema location is overwritten.
        element.setAttribute("xsi:noNamespaceSchemaLocation", location);
    }

    /**
     * Formats a date with the date pattern.
     *
     * @param date the date
     * @return the formatted date or an empty string if the date is null
     */
    protected String formatDate(Date date)
    {
        if (date == null)
        {
            return "";
        }
        // A new formatter on each call, because SimpleDateFormat instances must not be shared
        // between threads.
        return new SimpleDateFormat(datePattern).format(date);
    }
}
