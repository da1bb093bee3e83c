/*
 * Stores and loads ConstraintGroup objects as XML files, checked against a schema that this class
 * writes itself. The two convert methods mirror each other. One builds a DOM tree in the element
 * order the schema's sequences require, and the other reads it back. readStereotypeList and
 * addStereotypeList handle the stereotype block shared by groups and items. createFileId and
 * createFileIdFilter supply the file name for a group and the pattern matching stored files.
 * readListFromClasspath runs every matching class path resource through the same parser.
 */
package torvatra.model.oo.impl.constraint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import torvatra.io.ChannelUtil;
import torvatra.logger.Logger;
import torvatra.model.oo.constraint.ConstraintGroup;
import torvatra.model.oo.constraint.ConstraintItem;
import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.resource.schema.AbstractFileSchemaDAO;
import torvatra.util.ByteArray;
import torvatra.util.ClassPath;
import torvatra.util.DateHelper;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the constraint file schema dao to read/store <code>ConstraintGroup</code> objects.
 * 
 */
public class ConstraintGroupDAO
	    extends AbstractFileSchemaDAO<ConstraintGroup>
{
	/** The log channel */
    private static final Logger log = Logger.getLogger(ConstraintGroupDAO.class);

    /** The basename */
    private static final String XML_BASE_NAME = "file-constraint-persistence";

    /** The xml schema filename */
    private static final String XML_SCHEMA_FILENAME = XML_BASE_NAME + ".xsd";
    
    
    /**
     * Standard constructor
     * 
     * @throws IOException on any errors
     */
	public ConstraintGroupDAO()
			throws IOException 
	{
		// Passes null as the base path; the other arguments are the same as in the one-argument
		// constructor.
		super(null, XML_SCHEMA_FILENAME, 1L, "constraint information", "yyyy-MM-dd HH:mm:ss");
	}

	/** 
     * Standard constructor
     * 
     * @param basePath is the base path for the xml files
     * @throws IOException on any error
     */
	public ConstraintGroupDAO(String basePath)
			throws IOException 
	{
		super(basePath, XML_SCHEMA_FILENAME, 1L, "constraint information", "yyyy-MM-dd HH:mm:ss");
	}



	/**
     * Reads all constraint xml files from the java class path and parses
     * them to build the constraint group list.
     * 
     * @return all constraint groups found in the class path
     * @throws IOException on any error
     */
    public List<ConstraintGroup> readListFromClasspath()
    	     throws IOException
    {
        // The list is created up front, so the method returns an empty list, never null, when
        // nothing is found or every file is skipped.
        List<ConstraintGroup> contentList = new ArrayList<ConstraintGroup>();
        
        // read all xml files from java class path...
        List<URL> result = ClassPath.getInstance().searchFileByRegExpAsURLList(".*" + XML_BASE_NAME + "\\.xml$");
        
    	if (result != null)
        {
            for (URL url : result)
            {
                // An IOException from opening any one URL propagates and ends the whole read. An
                // empty or unparseable file only logs a warning and is skipped.
                InputStream inputStream = url.openStream();
                if (inputStream != null) 
                {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The resource is copied fully into memory first so convert can work on one
                    // ByteArray; a copy count of zero marks the file as empty.
                    long numberOfBytes = ChannelUtil.getInstance().channelCopy(inputStream, outputStream);
                    if (numberOfBytes > 0) 
                    {
                    	// convert returns null on any parse or mapping failure, which is why the
                    	// result is checked before it is added.
                    	ConstraintGroup constraintGroup = convert(new ByteArray(outputStream.toByteArray()));
                        if (constraintGroup == null)
                        {
                            log.warn("Could not read document " + url + "!");
                            continue;
                        }
                        
                        // add to buffer...
                        contentList.add(constraintGroup);
                    }
                    else
                    {
                        log.warn("Ignore empty document " + url + "!");
                    }
                }
                else
                {
                    log.warn("Can not load " + url + " from classpath!");
                }
            }
        }

        return contentList;
    }

    // ------------------------------------------------------------------------
    // internal methods
    // ------------------------------------------------------------------------

    @Override
	protected ByteArray convert(ConstraintGroup constraintGroup)
    {
    	// A null group yields null and no document is built.
    	if (constraintGroup == null)
    	{
            return null;
        }

        ByteArray rawContent = null;
        
        try
        {
            Document document = createDocument();

            Element constraintGroupElement = XMLUtils.appendChild(document, "constraintGroup");
            constraintGroupElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            appendSchemaLocation(constraintGroupElement, XML_SCHEMA_FILENAME, false);
            // Children are appended in the exact order of the schema's constraintGroup sequence.
            // Reordering these calls would produce files that no longer match that sequence.
            XMLUtils.appendChild(constraintGroupElement, "constraintGroupName", constraintGroup.getConstraintGroupName());
            XMLUtils.appendChild(constraintGroupElement, "packageName", constraintGroup.getPackageName());
            XMLUtils.appendChild(constraintGroupElement, "className", constraintGroup.getClassName());
            XMLUtils.appendChild(constraintGroupElement, "description", constraintGroup.getDescription());
            XMLUtils.appendChild(constraintGroupElement, "validFrom", formatDate(constraintGroup.getValidFrom()));
            XMLUtils.appendChild(constraintGroupElement, "version", constraintGroup.getVersion());
            // A stereotypeList element is written even when the group's list is null, and is then
            // left empty.
            addStereotypeList(constraintGroup.getStereotypeList(), constraintGroupElement);
            
            // add the constraint list
            Element constraintItemListElement = XMLUtils.appendChild(constraintGroupElement, "constraintItemList");
            // The constraintItemList element itself is always written; with a null item list it
            // stays empty.
            if (constraintGroup.getConstraintItemList() != null)
            {
            	for (ConstraintItem item : constraintGroup.getConstraintItemList())
                {
            		Element constraintItemElement = XMLUtils.appendChild(constraintItemListElement, "constraintItem");
                    XMLUtils.appendChild(constraintItemElement, "constraintItemName", item.getConstraintItemName());
                    XMLUtils.appendChild(constraintItemElement, "description", item.getDescription());
                    addStereotypeList(item.getStereotypeList(), constraintItemElement);
                }
            }
            
			rawContent = convertDocument(document);
        }
        catch (Exception e)
        {
            // Any failure is logged only at debug level and becomes a null result.
            log.debug("Could not convert content data: " + e.getMessage(), e);
        }

        return rawContent;
    }
    
    @Override
	protected ConstraintGroup convert(ByteArray rawContent)
    {
        try
        {
            Document document = parseDocument(rawContent, false);

            Element constraintGroupElement = XMLUtils.getElement(document, "constraintGroup");
            
            List<String> stereotypeList = readStereotypeList(constraintGroupElement);
            
            // create constraints
            List<ConstraintItem> constraintItemList = null;
            Element constraintItemListElement = XMLUtils.getElement(constraintGroupElement, "constraintItemList"); 
            // A missing constraintItemList leaves the item list null, while a present but empty
            // one gives an empty list, so the two cases stay distinct after reading.
            if (constraintItemListElement != null)
            {
            	constraintItemList = new ArrayList<ConstraintItem>();
            	NodeList nodeList = XMLUtils.getNodes(constraintItemListElement, "constraintItem");
                for (int i=0; i<nodeList.getLength(); i++)
                {
                	Element constraintElement = (Element)nodeList.item(i);
                	
                	List<String> constraintStereotypeList = readStereotypeList(constraintElement);
                	
                	// Each item takes its name and description from its own child tags, plus its
                	// own stereotype block.
                	constraintItemList.add(new ConstraintItem(XMLUtils.getValueFromTag(constraintElement, "constraintItemName"), 
                							  XMLUtils.getValueFromTag(constraintElement, "description"),
                							  constraintStereotypeList));
                }
            }

            ConstraintGroup content = new ConstraintGroup(XMLUtils.getValueFromTag(constraintGroupElement, "constraintGroupName"), 
            									XMLUtils.getValueFromTag(constraintGroupElement, "packageName"),
            		 					   		    XMLUtils.getValueFromTag(constraintGroupElement, "className"),
            		 					   		    XMLUtils.getValueFromTag(constraintGroupElement, "description"),
            		 					   		    DateHelper.getInstance().parseDate(XMLUtils.getValueFromTag(constraintGroupElement, "validFrom")),
            		 					   		    XMLUtils.getValueFromTag(constraintGroupElement, "version"),
            		 					   		    stereotypeList);
            content.setConstraintItemList(constraintItemList);
            return content;
        }
        catch (Exception e)
        {
            // Any failure during parsing or mapping ends here and the method returns null, which
            // readListFromClasspath reports as an unreadable document.
            log.debug("Could not convert xml data: " + e.getMessage(), e);
        }

        return null;
    }
    
    /**
     * Reads the stereotype list from the given element. If no stereotypeList tag exist, than null will be returned.
     * 
     * @param element is the parent element
     * @return the stereotype list, or null if no stereotype list exists
     */
    protected List<String> readStereotypeList(Element element)
    {
    	List<String> stereotypeList = null;

    	Element stereotypeListElement = XMLUtils.getElement(element, "stereotypeList");
        // Returns null when the stereotypeList element is missing and an empty list when it exists
        // with no stereotype children: an empty stereotypeList element gives [], and no element
        // gives null.
        if (stereotypeListElement != null)
        {
        	stereotypeList = new ArrayList<String>();
            NodeList nodeList = XMLUtils.getNodes(stereotypeListElement, "stereotype");
            if ((nodeList != null) && (nodeList.getLength() > 0))
            {
                for (int i=0; i<nodeList.getLength(); i++)
                {
                	stereotypeList.add(XMLUtils.getValueFromNode(nodeList.item(i)));
                }
            }
        }
                	
        return stereotypeList;
    }
    
    /**
     * Adds the stereotype list to the given parent element. If the <code>stereotypeList</code> is null, an empty list element will be added.
     * 
     * @param stereotypeList is the stereotype list
     * @param constraintGroupElement is the parent element
     */
    protected void addStereotypeList(List<String> stereotypeList, Element constraintGroupElement)
    {
        // The element is always appended, so a null list and an empty list both write an empty
        // element and read back as an empty list, not null.
        Element stereotypeListElement = XMLUtils.appendChild(constraintGroupElement, "stereotypeList");
        if (stereotypeList != null)
        {
            for (String stereotype : stereotypeList)
            {
            	XMLUtils.appendChild(stereotypeListElement, "stereotype", stereotype);
            }
        }
    }
    
    @Override
	protected ByteArray createSchema(String fileName)
    {
    	ByteArray buffer = new ByteArray();
    	
    	buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    	// Every element is declared at top level and referenced by name, so description and
    	// stereotypeList have one definition shared by groups and items.
    	buffer.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n");
        buffer.append("    <xs:element name=\"constraintGroupName\" type=\"xs:string\"/>\n");
        buffer.append("    <xs:element name=\"constraintItemName\" type=\"xs:string\"/>\n");
        buffer.append("    <xs:element name=\"description\" type=\"xs:string\"/>\n");
        buffer.append("    <xs:element name=\"packageName\" type=\"xs:string\"/>\n");
        buffer.append("    <xs:element name=\"className\" type=\"xs:string\"/>\n");
        buffer.append("    <xs:element name=\"validFrom\" type=\"xs:dateTime\"/>\n");
        buffer.append("    <xs:element name=\"version\" type=\"xs:string\"/>\n");
        buffer.append("    <xs:element name=\"stereotype\" type=\"xs:string\"/>\n");
        buffer.append("    \n");
        buffer.append("    <xs:element name=\"constraintGroup\">\n");
        buffer.append("        <xs:complexType>\n");
        buffer.append("            <xs:sequence>\n");
        buffer.append("                <xs:element ref=\"constraintGroupName\"/>\n");
        buffer.append("                <xs:element ref=\"packageName\"/>\n");
        buffer.append("                <xs:element ref=\"className\"/>\n");
        buffer.append("                <xs:element ref=\"description\"/>\n");
        buffer.append("                <xs:element ref=\"validFrom\"/>\n");
        buffer.append("                <xs:element ref=\"version\"/>\n");
        // stereotypeList is optional in groups and items, in line with readStereotypeList
        // returning null when it is absent, while constraintItemList is required in a group.
        buffer.append("                <xs:element ref=\"stereotypeList\" minOccurs=\"0\"/>\n");
        buffer.append("                <xs:element ref=\"constraintItemList\"/>\n");
        buffer.append("            </xs:sequence>\n");
        buffer.append("        </xs:complexType>\n");
        buffer.append("    </xs:element>\n");
        buffer.append("    \n");
        buffer.append("    <xs:element name=\"constraintItemList\">\n");
        buffer.append("        <xs:complexType>\n");
        buffer.append("            <xs:sequence>\n");
        // With no minOccurs, constraintItem must occur at least once inside constraintItemList.
        buffer.append("                <xs:element maxOccurs=\"unbounded\" ref=\"constraintItem\"/>\n");
        buffer.append("            </xs:sequence>\n");
        buffer.append("        </xs:complexType>\n");
        buffer.append("    </xs:element>\n");
        buffer.append("    \n");
        buffer.append("    <xs:element name=\"constraintItem\">\n");
        buffer.append("        <xs:complexType>\n");
        buffer.append("            <xs:sequence>\n");
        buffer.append("                <xs:element ref=\"constraintItemName\"/>\n");
        buffer.append("                <xs:element ref=\"description\"/>\n");
        buffer.append("                <xs:element ref=\"stereotypeList\" minOccurs=\"0\"/>\n");
        buffer.append("            </xs:sequence>\n");
        buffer.append("        </xs:complexType>\n");
        buffer.append("    </xs:element>\n");
        buffer.append("    \n");
        buffer.append("    <xs:element name=\"stereotypeList\">\n");
        buffer.append("        <xs:complexType>\n");
        buffer.append("            <xs:sequence>\n");
        buffer.append("                <xs:element maxOccurs=\"unbounded\" minOccurs=\"0\" ref=\"stereotype\"/>\n");
        buffer.append("            </xs:sequence>\n");
        buffer.append("        </xs:complexType>\n");
        buffer.append("    </xs:element>\n");
        buffer.append("</xs:schema>\n");
    	
    	return buffer;
    }

	@Override
	protected FileId createFileId(ConstraintGroup content)
	{
		// Maps package and class to a path: package "com.acme.model" and class "Order" give
		// "/com/acme/model/Order-file-constraint-persistence.xml". The package name must not be
		// null, since replace is called on it. The current time in milliseconds is passed as the
		// third argument.
		return new FileId("/" + content.getPackageName().replace('.', '/') + "/" + content.getClassName() + "-" + XML_BASE_NAME + ".xml", 
				null,
				Long.valueOf(Calendar.getInstance().getTime().getTime()),
				false, false);
	}

	@Override
	protected FileIdFilter createFileIdFilter()
	{
		FileIdFilter filter = new FileIdFilter();
        // Only files are selected; directories are left out.
        filter.setSelectFiles(true);
        filter.setSelectDirectories(false);
        // The schema file is excluded, and only names ending in "-file-constraint-persistence.xml"
        // are included, the same suffix createFileId produces. The dots in these patterns are
        // unescaped and match any character.
        filter.setIgnorePattern(".*" + XML_BASE_NAME + ".xsd$");
        filter.setIncludePattern(".*-" + XML_BASE_NAME + ".xml$");
        return filter;
	}
}
