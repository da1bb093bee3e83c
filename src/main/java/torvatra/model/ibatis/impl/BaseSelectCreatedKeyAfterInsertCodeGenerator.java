package torvatra.model.ibatis.impl;

import java.util.Set;

import torvatra.logger.Logger;
import torvatra.model.database.IEntity;
import torvatra.model.database.ISchema;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator;
import torvatra.model.oo.UniqueAttribute;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Element;

/**
 * The default 'select a created key after insert' implementation. Looks for the relevant primary key attribute and generates
 * the according selectKey SQL code.
 * 
 */
public abstract class BaseSelectCreatedKeyAfterInsertCodeGenerator implements ISelectCreatedKeyAfterInsertCodeGenerator
{
    /**
     * The internal logger.
     */
    private static final Logger log = Logger.getLogger(BaseSelectCreatedKeyAfterInsertCodeGenerator.class);

    /**
     * From where should be accessed in the generating query.
     */
    private String accessSchema = null;

    /**
     * @return the accessSchema
     */
    public String getAccessSchema()
    {
        return this.accessSchema;
    }

    /**
     * @param accessSchema the accessSchema to set
     */
    public void setAccessSchema(String accessSchema)
    {
        this.accessSchema = accessSchema;
    }

    /**
     * @see ISelectCreatedKeyAfterInsertCodeGenerator#selectRelevantPrimaryKeyAttribute(Set)
     */
    public UniqueDBAttribute selectRelevantPrimaryKeyAttribute(Set<UniqueDBAttribute> pkAttributes)
    {
        // Null or empty input yields null, as does a set where no attribute qualifies.
        if (pkAttributes == null || pkAttributes.size() == 0)
        {
            return null;
        }
        // The first attribute in the set's iteration order that has a sequence and a parent entity
        // is chosen; later candidates are ignored.
        for (UniqueDBAttribute dbAttr : pkAttributes)
        {
            String sequenceName = dbAttr.getModelElement().getAttributeSequenceName();

            // A sequence name made only of whitespace counts as no sequence.
            if (sequenceName != null && sequenceName.trim().length() > 0)
            {
                log.debug("Found a primary key '" + dbAttr.getModelElement().getParentDotAttributeName()
                        + "' with a sequence '" + sequenceName + "' => select sequence value after insert");

                IEntity entity = dbAttr.getModelElement().getParent();

                // An attribute without a parent entity is skipped and the search goes on.
                if (entity != null)
                {
                    // Only add the first selectKey (the user knows best how to configure the model file)!
                    // A table can have in some databases more than one sequence....
                    return dbAttr;
                }
            }
        }
        return null;
    }

    /**
     * Generate the code for "select a created key after insert".
     * 
     * @param attribute the torvaTra DTO attribute
     * @param pkAttribute the database primary key attribute to get the value from
     * @param node the insert node.
     * @see torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator#addSelectCreatedKeyAfterInsert(torvatra.model.oo.UniqueAttribute,
     *      torvatra.model.database.UniqueDBAttribute, org.w3c.dom.Element)
     */
    public void addSelectCreatedKeyAfterInsert(UniqueAttribute attribute, UniqueDBAttribute pkAttribute, Element node)
    {
        // attribute must be non-null here, because its name becomes keyProperty.
        if (pkAttribute != null && node != null)
        {
            Element selectKey = XMLUtils.appendChild(node, "selectKey");
            selectKey.setAttribute("keyProperty", attribute.getName());
            selectKey.setAttribute("resultClass", pkAttribute.getModelElement().getMappedObjectType());

            IEntity entity = pkAttribute.getModelElement().getParent();
            if (entity != null)
            {
                ISchema schema = entity.getSchema();

                String schemaName = "";
                // The configured access schema wins and the entity's own schema is used only when
                // none is set, so at most one prefix is built. Example: accessSchema "APP" and
                // schema "CORE" give "APP."; no accessSchema gives "CORE."; neither gives "",
                // which leaves the table unqualified.
                if (accessSchema != null)
                {
                    schemaName = schemaName + getAccessSchema() + ".";
                }
                if ((schemaName == null || schemaName.length() == 0) && schema != null && schema.getName().length() > 0)
                {
                    schemaName = schemaName + schema.getName() + ".";
                }
                log.debug("Using [" + schemaName + "] to get access (accessSchema: [" + accessSchema
                        + "], schema name: [" + (schema != null ? schema.getName() : null) + "].");

                // A non-empty alias replaces the entity name in the generated SQL.
                String entityName = entity.getName();
                if (entity.getAlias() != null && entity.getAlias().length() > 0)
                {
                    entityName = entity.getAlias();
                }

                if (selectKey != null)
                {
                    // The newline and indentation put the SQL on its own line inside the selectKey
                    // element.
                    StringBuilder selectKeyContent = new StringBuilder();
                    selectKeyContent.append("\n");
                    selectKeyContent.append("            ");
                    // The schema prefix passed on already ends with a dot, or is empty.
                    selectKeyContent.append(createSQLCode(schemaName, entityName, pkAttribute));
                    selectKeyContent.append("\n        ");
                    selectKey.setTextContent(selectKeyContent.toString());
                }
            }

        }
    }

}
