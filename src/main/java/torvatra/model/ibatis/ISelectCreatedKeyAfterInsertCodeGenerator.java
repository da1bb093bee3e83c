package torvatra.model.ibatis;

import java.util.Set;

import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.oo.UniqueAttribute;

import org.w3c.dom.Element;

/**
 * Generates the iBatis <code>selectKey</code> part of an insert statement, which reads the key the
 * database created (e.g. from a sequence) after the insert.
 */
public interface ISelectCreatedKeyAfterInsertCodeGenerator
{
    /**
     * Selects the primary key attribute whose value is created by the database.
     * 
     * @param pkAttributes the primary key attributes
     * @return the attribute, or null if no attribute value is created by the database
     */
    UniqueDBAttribute selectRelevantPrimaryKeyAttribute(Set<UniqueDBAttribute> pkAttributes);

    /**
     * Adds the <code>selectKey</code> element to the insert element.
     * 
     * @param attribute the DTO attribute the created key is written to
     * @param pkAttribute the database primary key attribute, nothing is added if it is null
     * @param node the insert element
     */
    void addSelectCreatedKeyAfterInsert(UniqueAttribute attribute, UniqueDBAttribute pkAttribute, Element node);

    /**
     * Creates the SQL which reads the created key.
     * 
     * @param schemaName the schema prefix, empty or ending with a dot
     * @param entityName the entity name
     * @param dbAttr the primary key attribute
     * @return the SQL text
     */
    String createSQLCode(String schemaName, String entityName, UniqueDBAttribute dbAttr);
}
