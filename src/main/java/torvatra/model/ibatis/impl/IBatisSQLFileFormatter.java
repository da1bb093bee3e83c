/*
 * Turns the SQL text of an additional DAO method into the body of an iBatis statement element,
 * adding DOM child elements for inline XML tags and for multi-valued input parameters.
 * createIBatisConfiguration resets the per-statement state and hands the statement to the base
 * formatter, whose hooks processStartProcessKey and replaceSQLReplaceHolder are overridden here.
 * Each tag or multiplier found creates an element through createXMLElement, which goes onto the
 * shared subElements stack, while a SUB_ELEMENT_SEPARATOR marker is left at its place in the
 * formatted text. After formatting, replaceSubElementSeparatorByNodeElement splits the text at the
 * markers and interleaves text nodes with the popped elements, recursing into elements whose own
 * text holds markers. All of this state lives in instance fields, so one statement has to finish
 * before the next one starts on the same instance.
 */
package torvatra.model.ibatis.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import torvatra.logger.Logger;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.dao.AdditionalDAOMethod;
import torvatra.model.oo.dao.DBAttributeMapping;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.parser.ByteParser;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;
import torvatra.util.formatter.SQLFileFormatter;
import torvatra.util.formatter.XMLElementFormatter;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class can be used to convert the sql query and table information into an iBatis statement.<p>
 *
 */
public class IBatisSQLFileFormatter extends SQLFileFormatter
{
    /** The logger */
    private static final Logger log = Logger.getLogger(IBatisSQLFileFormatter.class);

    
    /** Used as element separator */
    private static final String SUB_ELEMENT_SEPARATOR = "###\n###";
    
    /** The current file name which will be parsed */
    private String fileName;
    
    /** The attribute mappings */
    private List<UniqueDBAttribute> attributeList;
    /**
     * Maps the statement's input DB attributes to OO attributes. It is null when the method has no
     * input mapping, and then replaceSQLReplaceHolder reports every matched placeholder as an
     * error.
     */
    private DBAttributeMapping attributes;
    
    /** The xml statement */
    private Element xmlStmnt;
    
    /** The xml sub elements */
    private Stack<Element> subElements;
    
    /** The current input parameter counter */
    private int counter;
    
    /** The model transformation result */
    private ModelTransformationResult modelTransformationResult;
    
    /** The XML element formatter */
    private XMLElementFormatter formatter;
    
    /**
     * Create a new instance
     */
    public IBatisSQLFileFormatter()
    {
        super();
        // Switches on placeholder replacement in the base formatter; the per-statement fields stay
        // empty until createIBatisConfiguration fills them.
        enableReplaceParameterHolder(true);
        this.fileName = null;
        this.attributeList = null;
        this.attributes = null;
        this.xmlStmnt = null;
        this.subElements = null;
        this.counter = 0;
        this.modelTransformationResult = null;
        // This formatter is used only to render elements as text for the debug log.
        formatter = new XMLElementFormatter();
    }

    /**
     * Create a new instance
     * 
     * @param nl the newline character
     * @param indent the indent string
     * @param num the line width to split lines automatically
     * @param max the maximum indend (max * indent string)
     * @param initialIndentLevel the initial indent level
     */
    public IBatisSQLFileFormatter(String nl, String indent, int num, int max, int initialIndentLevel)
    {
        super(nl, indent, num, max, initialIndentLevel);
        // Same initial state as the default constructor, but the newline, indent and line-width
        // settings are passed to the base formatter.
        enableReplaceParameterHolder(true);
        this.fileName = null;
        this.attributeList = null;
        this.attributes = null;
        this.xmlStmnt = null;
        this.subElements = null;
        this.counter = 0;
        this.modelTransformationResult = null;
        formatter = new XMLElementFormatter();
    }

    /**
     * Create all statements
     * 
     * @param configElement the config xml statement
     * @param additionalDAOMethod the additional DAO method
     * @param m the model transformation result
     * @return the config element
     */
    public Element createIBatisConfiguration(Element configElement, AdditionalDAOMethod additionalDAOMethod, ModelTransformationResult m)
    {
        // Drops text left over from an earlier statement. The fields below are reset for the same
        // reason, so the placeholder counter starts at zero and no elements from the previous run
        // get spliced in.
        clearContent();
        this.fileName = additionalDAOMethod.getFileName();
        this.modelTransformationResult = m;
        this.xmlStmnt = configElement;
        this.counter = 0;
        this.subElements = null;
        
        DBAttributeMapping dbAttributes = additionalDAOMethod.getInputAttributeMapping();
        // Without an input mapping the fields are cleared, so replaceSQLReplaceHolder reports
        // the missing mapping.
        if (dbAttributes != null) {
            // create attribute mapping (needed for replacing attributes)
            this.attributes = dbAttributes;
            // The attributes are copied into a list so that placeholders can look them up by
            // position; position 0 belongs to the first placeholder.
            this.attributeList = new ArrayList<UniqueDBAttribute>(dbAttributes.getDBAttributes());
        } else {
            this.attributes = null;
            this.attributeList = null;
        }
        // Formatting runs the overridden hooks: inline tags and multiplier parameters fill
        // subElements and leave separator markers in the content.
        super.createContent(additionalDAOMethod.getStatement());
        
        // now replace all sub element separators by the xml sub elements
        log.debug("Replace elements...");
        log.increaseHierarchyLevel();
        // Each marker in the formatted text is replaced by the next element popped from the stack,
        // and that element becomes a child of configElement.
        replaceSubElementSeparatorByNodeElement(configElement, getContent().toString(), subElements);
        log.decreaseHierarchyLevel();
        
        // Renders the finished element only for the debug log; the element itself is not changed
        // by this step.
        formatter.clearContent();
        formatter.createElement(configElement);
        log.debug("Prepared config element [" + formatter.getContent() + "]");
        return configElement;
    }
    
    @Override
    public IBatisSQLFileFormatter clone()
    {
        // The base clone is taken first. The per-statement state (mapping, target element, stack,
        // result) is then cleared so the copy starts a fresh statement, while fileName and counter
        // carry over and the formatter is cloned rather than shared.
        IBatisSQLFileFormatter obj = (IBatisSQLFileFormatter)super.clone();
        obj.fileName = this.fileName;
        obj.attributeList = null;
        obj.attributes = null;
        obj.xmlStmnt = null;
        obj.subElements = null;
        obj.counter = this.counter;
        obj.modelTransformationResult = null;
        obj.formatter = formatter.clone();
        return obj;
    }
    
    /**
     * Search for the sub element separator and replace it by the right xml element
     * 
     * @param configElement the element to fill
     * @param content the content
     * @param elements the stack of elements
     */
    private void replaceSubElementSeparatorByNodeElement(Element configElement, String content, Stack<Element> elements)
    {
        // Base case: with no pending elements or no marker, the whole content becomes the
        // element's text. It starts on a new line at the current indent and ends one level lower,
        // where the closing tag sits. For example, at indent level 2 the text begins with a
        // newline plus two indents and ends with a newline plus one.
        if ((elements == null) || (elements.size() == 0) || (content.indexOf(SUB_ELEMENT_SEPARATOR) < 0)) {
            log.debug("Insert XML element: [" + content + "]");
            int indentLevel = getIndentLevel();
            if (indentLevel > 0) {
                indentLevel--;
            }
            configElement.setTextContent(getNewLine() + getIndent(getIndentLevel()) + content + getNewLine() + getIndent(indentLevel));
            return;
        }
        
        log.debug("Insert XML sub elements: [" + content + "]");
        log.increaseHierarchyLevel();
        // Only logs each pending element, numbered from the stack size down to 1.
        int id = elements.size();
        for (Element e : elements) {
            formatter.clearContent();
            formatter.createElement(e);
            log.debug("#" + id + " Child element: " + formatter.getContent());
            id--;
        }
        log.decreaseHierarchyLevel();
        
        // The parser reads the content in chunks that end at each separator. Every chunk becomes a
        // text node, followed by the next popped element, which stands for the marker.
        ByteParser parser = new ByteParser();
        parser.init(new ByteArray(content));
        parser.addStopBytes(SUB_ELEMENT_SEPARATOR);
        while (!parser.isEOL()) {
            ByteArray elementContent = parser.readBytes();
            XMLUtils.appendFreeTextElement(configElement, getNewLine() + getIndent(getIndentLevel()));
            log.debug("Process element: " + elementContent);
            log.increaseHierarchyLevel();
            XMLUtils.appendFreeTextElement(configElement, elementContent.toString());
            if (!elements.isEmpty()) {
                // The popped element is the earliest created one still pending, because
                // createXMLElement inserts at the bottom of the stack.
                Element element = elements.pop();
                String textElement = element.getTextContent();
                log.debug("Text element: " + textElement);
                
                Stack<Element> subList = new Stack<Element>();
                // Counts the markers inside this element's own text and moves that many further
                // elements into subList, so nested tags become children of this element rather
                // than of configElement. Adding at index 0 keeps their pop order: the first
                // element moved is the first popped.
                for (int fromIndex = textElement.indexOf(SUB_ELEMENT_SEPARATOR); fromIndex >= 0; fromIndex = textElement
                    .indexOf(SUB_ELEMENT_SEPARATOR, fromIndex + SUB_ELEMENT_SEPARATOR.length() - 1)) {
                    subList.add(0, elements.pop());
                }
                
                boolean hasSubElements = !subList.isEmpty();
                // The text is cleared before the recursive call rebuilds it as text nodes and
                // children; otherwise the raw marker text would stay in the element.
                if (hasSubElements) {
                    // delete text content
                    element.setTextContent("");
                }
                // Indention is raised around the recursion so nested content is indented one level
                // deeper than its parent element.
                increaseIndention();
                replaceSubElementSeparatorByNodeElement(element, textElement, subList);
                decreaseIndention();
                XMLUtils.appendChild(configElement, element);
            }
            log.decreaseHierarchyLevel();
            if (!parser.isEOL()) {
                // Skips the separator bytes so that the next read starts at the text after the
                // marker.
                parser.readSeparator();
            }
        }
        // A final newline so the closing tag of configElement starts on a new line.
        XMLUtils.appendFreeTextElement(configElement, getNewLine());
        log.decreaseHierarchyLevel();
    }
    
    /* (non-Javadoc)
     * @see torvatra.util.formatter.SQLFileFormatter#processStartProcessKey(java.util.List, int, int, torvatra.parser.language.sql.SQLSymbolToken, java.lang.Object, java.lang.String, java.util.List)
     */
    @Override
    protected int processStartProcessKey(List<KeyValueHolder<SQLSymbolToken, Object>> list, int index, int indentLevel, SQLSymbolToken key, Object value, String stmnt, List<String> result)
    {
        int idx = index;
        // Only a '<' token can open an inline tag such as an iBatis dynamic element; for other
        // tokens the index is returned unchanged.
        if (SQLSymbolToken.LESS.equals(key)) {
            // maybe a xml tag?
            log.debug("Search XML node...");
            log.increaseHierarchyLevel();
            // index - 1 is passed because searchXMLNode requires the '<' token at its start index,
            // that is, just before index.
            XMLSearchResult xmlResult = searchXMLNode(list, index - 1);
            // A tag with an empty body is not treated as an element and is left to the base
            // formatter.
            if ((xmlResult.expressions != null) && (xmlResult.expressions.size() > 0)) {
                // xml node found
                log.debug("XML node found (end:" + index + "/" + list.size() + "): [" + xmlResult.nodename + "]: " + xmlResult.expressions);
                // Returning an idx past the closing tag makes the caller skip the tag's tokens,
                // which are now held by the element.
                idx = xmlResult.idx;
                Element xmlNode = createXMLElement(xmlResult.nodename, xmlResult.parameters);
                
                // create here the child element
                String content = super.createBlockIndention("", "", "", "",
                    prepareExpressionList(xmlResult.expressions, indentLevel + 1), getLineMaxLength(), indentLevel + 1, false, true, true, false, false);
                log.debug("Prepared xml node data: [" + content + "]");
                // The body, formatted one indent level deeper, becomes the element's text.
                xmlNode.setTextContent(content);
                
                // now we can also add the xml node
                if ((stmnt != null) && (stmnt.length() > 0)) {
                    // Pending statement text is flushed before the marker so the element is placed
                    // after that text in the output.
                    result.add(stmnt);
                }
                result.add(SUB_ELEMENT_SEPARATOR);
            }
            log.decreaseHierarchyLevel();
        }
        return idx;
    }

    /**
     * Search for XML nodes
     * 
     * @param expressionList the expression list
     * @param startIndex the statt index
     * @return the XML search result
     */
    private XMLSearchResult searchXMLNode(List<KeyValueHolder<SQLSymbolToken, Object>> expressionList, int startIndex)
    {
        // Every failure path returns this result with a null expression list, which
        // processStartProcessKey reads as "no tag".
        XMLSearchResult notFoundResult = new XMLSearchResult();
        notFoundResult.idx = startIndex;

        // start should be < xml .... />
        if ((expressionList == null) || (expressionList.size() < 3) || (!SQLSymbolToken.LESS.equals(expressionList.get(startIndex).getKey()))) {
            return notFoundResult;
        }

        // The token after '<' is the tag name, for example isNotNull in <isNotNull property="id">.
        int idx = startIndex + 1;
        if ((expressionList.get(idx) == null) || (expressionList.get(idx).getValue() == null)) {
            return notFoundResult;
        }
        String tagName = expressionList.get(idx).getValue() + "";
        log.debug("Check if it is an xml node " + tagName + "....");
        log.increaseHierarchyLevel();
        // parameterStack collects the opening tag's attribute tokens up to its '>', and itemStack
        // collects the body tokens up to the closing tag.
        List<KeyValueHolder<SQLSymbolToken, Object>> parameterStack = new ArrayList<KeyValueHolder<SQLSymbolToken, Object>>();
        Stack<KeyValueHolder<SQLSymbolToken, Object>> itemStack = new Stack<KeyValueHolder<SQLSymbolToken, Object>>();
        while (true) {
            // search end tag
            idx = searchSymbolToken(expressionList, idx + 1, SQLSymbolToken.GREATER, parameterStack);
            // At least two tokens must follow the '>' to hold a body and a closing tag; otherwise
            // there is no tag.
            if ((idx < 0) || (idx + 2 >= expressionList.size())) {
                log.debug("Could not found end tag > (" + (idx + 1) + ").");
                log.decreaseHierarchyLevel();
                return notFoundResult;
            }

            boolean found = false;
            while (!found) {
                // A '<' that is not followed by '/' belongs to the body, such as a less-than
                // comparison, so it is kept in itemStack and the search goes on.
                idx = searchSymbolToken(expressionList, idx + 1, SQLSymbolToken.LESS, itemStack);
                if ((idx < 0) || (idx + 2 >= expressionList.size())) {
                    log.debug("Could not found end tag < (" + (idx + 1) + ").");
                    log.decreaseHierarchyLevel();
                    return notFoundResult;
                }
                ++idx;
                if ((idx < expressionList.size()) && (SQLSymbolToken.DIV.equals(expressionList.get(idx).getKey()))) {
                    // found it
                    found = true;
                    
                } else {
                    --idx;
                    itemStack.push(expressionList.get(idx));
                    log.debug("Ignore < and search next...");
                }
            }

            // found, now verify name
            ++idx;
            log.debug("Verify tag [" + tagName + "] [" + expressionList.get(idx).getValue() + "]");
            // A closing tag with a different name does not end this element; the outer loop then
            // starts over by searching for the next '>'.
            if (((idx < expressionList.size()) && (tagName.equals(expressionList.get(idx).getValue())))) {
                ++idx;
                // verify end tag
                while ((idx < expressionList.size()) && (!SQLSymbolToken.GREATER.equals(expressionList.get(idx).getKey()))) {
                    itemStack.add(expressionList.get(idx));
                    ++idx;
                }
                if ((idx < expressionList.size()) && (!SQLSymbolToken.GREATER.equals(expressionList.get(idx).getKey()))) {
                    log.decreaseHierarchyLevel();
                    
                    // no xml node definition!
                    return notFoundResult;
                }
                
                // idx now points past the closing '>', which is where the caller resumes.
                ++idx;
                // got expressions
                log.decreaseHierarchyLevel();
                XMLSearchResult result = new XMLSearchResult();
                result.idx = idx;
                result.nodename = tagName;
                result.expressions = itemStack;
                result.parameters = new NaturalOrderMap<String, String>();
                int i = 0;
                // Attribute tokens are read as name, '=' and value, with surrounding double quotes
                // stripped; for example, property, =, "id" gives property -> id. If no '=' follows
                // a name, the name is stored with a null value and the token after it is consumed.
                while (i < parameterStack.size()) {
                    KeyValueHolder<SQLSymbolToken, Object> e = parameterStack.get(i++);
                    if (e.getKey() == null) {
                        String key = null;
                        String value = null;
                        key = StringHelper.trimRight(StringHelper.trimLeft(e.getValue() + "", '"'), '"');
                        if (i < parameterStack.size()) {
                            e = parameterStack.get(i++);
                            if ((i < parameterStack.size()) && (SQLSymbolToken.EQUAL.equals(e.getKey()))) {
                                if (!parameterStack.isEmpty()) {
                                    e = parameterStack.get(i++);
                                    value = StringHelper.trimRight(StringHelper.trimLeft(e.getValue() + "", '"'), '"');
                                }
                            }
                        }
                        log.debug("key: [" + key + "], value: [" + value + "]");
                        if (key != null) {
                            result.parameters.put(key, value);
                        }
                    }
                }
                return result;
            }
        }
        
    }
    
    /**
     * Internal method to search for a specific symbol
     * 
     * @param expressionList the expression list
     * @param index the position start start
     * @param token the symbol token to search for
     * @param itemStack the item stack with all parsed items
     * @return the found index or -1
     */
    private int searchSymbolToken(List<KeyValueHolder<SQLSymbolToken, Object>> expressionList, int index, SQLSymbolToken token, List<KeyValueHolder<SQLSymbolToken, Object>> itemStack)
    {
        log.debug("Search symbol '" + token + "'...");
        // Returns the index of the first token with the given key at or after index, adding each
        // token it passes to itemStack. It returns -1 when no such token is left, and by then all
        // remaining tokens have been added.
        int idx = index;
        boolean found = false;
        while ((!found) && (idx < expressionList.size())) {
            KeyValueHolder<SQLSymbolToken, Object> exp = expressionList.get(idx);
            if (token.equals(exp.getKey())) {
                return idx;
            }
            itemStack.add(exp);
            ++idx;
        }
        return -1;
    }
    
    /**
     * This method can be used to replace the SQL positional parameter holders (<code>?</code> and <code>&amp;&lt;x&gt;</code>)
     * with a specific ibatis_map file entry built from the attribute mapping information.
     * 
     * @param token the current token
     * @param lastToken the previous token
     * @param exp the expression string
     * @return the SQL without parameter holder.
     */
    @Override
    protected String replaceSQLReplaceHolder(SQLSymbolToken token, SQLSymbolToken lastToken, String exp)
    {
        String result = exp;
        // matchExpression decides whether exp is a parameter holder; any other expression passes
        // through unchanged.
        if (matchExpression(exp)) {
            log.debug(modelTransformationResult, "[" + fileName + "], try to resolve [" + exp + "]...");
            log.increaseHierarchyLevel(modelTransformationResult);
            // found position or generic attribute
            int statementCounter = counter;
            StringBuilder num = new StringBuilder();
            for (int i = 0; i < exp.length(); i++) {
                if (Character.isDigit(exp.charAt(i))) {
                    num.append(exp.charAt(i));
                }
            }
            // Digits in exp pick the position explicitly, one-based: &3 gives index 2 and &12
            // gives index 11.
            if (num.length() > 0) {
                try {
                    statementCounter = Integer.parseInt(num.toString()) - 1; 

                } catch (NumberFormatException e) {
                    // ignore this
                }
            }
            if (attributes != null) {
                // A primitive mapping has a single value, so each holder in exp becomes #value#
                // whatever its position; '&1' with its quotes is replaced as a whole.
                if (attributes.isPrimitiveType()) {
                    result = exp.replaceAll("('?&\\d+'?)|(\\?)", "#value#");
                } else {
                    // A position outside the attribute list leaves exp unchanged and reports
                    // nothing.
                    if ((statementCounter >= 0) && (statementCounter < attributes.size())) {
                        log.debug(modelTransformationResult, "[" + fileName + "], try to resolve attribute for " + exp + "...");
                        
                        UniqueDBAttribute dbAttr = attributeList.get(statementCounter);
                        log.debug(modelTransformationResult, "Search OO attribute to " + dbAttr.getName() + " (" + statementCounter + "):" + dbAttr.getClass() + "(" + attributes + ")");
                        UniqueAttribute attr = attributes.getAttribute(dbAttr);
                        // The default entry is the name and JDBC type entry that
                        // IBatisConfigHelper builds for this pair of attributes.
                        String configEntry = IBatisConfigHelper.getInstance().createIBatisNameJDBCTypeConfig(dbAttr, attr);
                        
                        // For a DB attribute with the INPUT_MULTIPLIER stereotype, the holder
                        // becomes an iterate element with ',' as its conjunction over the OO
                        // property. Its text is #name[]#, wrapped in single quotes for String
                        // types. The holder itself is replaced by a marker so that this element is
                        // spliced in later.
                        if (dbAttr.getModelElement().getMetaDataReferences() != null && dbAttr.getModelElement().getMetaDataReferences().hasStereotype(DBAttributeMapping.INPUT_MULTIPLIER)) {
                            Map<String,String> parameters = new NaturalOrderMap<String,String>();
                            parameters.put("conjunction", ",");
                            parameters.put("property", attr.getName() + "");
                            configEntry = "#" + attr.getName() + "[]#";
                            if (attr != null && attr.getModelElement().getType() != null && ("String".equalsIgnoreCase(attr.getModelElement().getType().getType()) || "java.lang.String".equalsIgnoreCase(attr.getModelElement().getType().getType()))) {
                                configEntry = "'" + configEntry + "'";
                            }
                            Element xmlNode = createXMLElement("iterate", parameters);
                            xmlNode.setTextContent(configEntry);
                            configEntry = SUB_ELEMENT_SEPARATOR;
                            log.debug(modelTransformationResult, "[" + fileName + "], add multiplier statement in for attribute " + exp + ".");
                        }
                        
                        // The pattern also takes the single quotes around &n, so '&2' is replaced
                        // as a whole and the entry's own quoting applies.
                        result = exp.replaceAll("('?&\\d+'?)|(\\?)", configEntry); 
                        
                        // The counter advances only when the holder used the current position. So
                        // ?, ? maps to attributes 0 and 1, and &1 followed by ? maps to 0 and then
                        // 1, while an explicit later number such as &3 at counter 0 leaves it
                        // unchanged.
                        if (statementCounter == counter) {
                            counter++;
                        }
                    }
                }
            } else {
                // this is a real problem!
                if (modelTransformationResult != null) {
                    // Without a mapping, no holder can be resolved. The error is recorded only
                    // when a result object was given, and exp stays as it is.
                    modelTransformationResult.addError("(DB-MODEL) Could not replace input parameter " + exp + " in file " + fileName + " ("+statementCounter+")!");    
                }
            }
            log.decreaseHierarchyLevel(modelTransformationResult);
        } 
        return result;
    }
    
    /**
     * Create a xml element
     * 
     * @param nodename the node name
     * @param parameters the parameters
     * @return the element
     */
    private Element createXMLElement(String nodename, Map<String,String> parameters)
    {
        // Elements are created in the owner document of the statement element, so xmlStmnt must
        // already have been set by createIBatisConfiguration.
        Document doc = xmlStmnt.getOwnerDocument();
        Element xmlNode = doc.createElement(nodename);
        if (parameters != null && parameters.size() > 0) {
            for (Map.Entry<String,String> e : parameters.entrySet()) {
                // Null attribute values are written as empty strings.
                xmlNode.setAttribute(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        if (subElements == null) {
            subElements = new Stack<Element>(); 
        }
        formatter.clearContent();
        formatter.createElement(xmlNode);
        log.debug("Add child element: " + formatter.getContent());
        // Inserting at index 0 means that pop returns the earliest created element still on the
        // stack, matching the text order in which replaceSubElementSeparatorByNodeElement meets
        // the markers.
        subElements.add(0, xmlNode);
        return xmlNode;
    }
    
    /**
     * This class holds the result of an XML node search.<p>
     * 
     */
    class XMLSearchResult
    {
        /** The index */
        int idx;
        
        /** The node name */
        String nodename;
        
        /** All available parameters */
        Map<String,String> parameters;
        
        /** The expressions */
        List<KeyValueHolder<SQLSymbolToken, Object>> expressions;
    }
}
