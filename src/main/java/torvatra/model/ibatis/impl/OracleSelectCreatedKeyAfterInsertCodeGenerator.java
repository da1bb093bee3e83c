package torvatra.model.ibatis.impl;

import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator;

/**
 * This class can be used to create code to read the created key after a sql insert.<p>
 * 
 */
public class OracleSelectCreatedKeyAfterInsertCodeGenerator extends BaseSelectCreatedKeyAfterInsertCodeGenerator implements ISelectCreatedKeyAfterInsertCodeGenerator
{

    /* (non-Javadoc)
     * @see torvatra.model.ibatis.ISelectCreatedKeyAfterInsertCodeGenerator#createSQLCode(java.lang.String, java.lang.String, torvatra.model.database.UniqueDBAttribute)
     */
    @Override
    public String createSQLCode(String schemaName, String entityName, UniqueDBAttribute dbAttr)
    {
        // Only the part after the last dot is used, e.g. "app.order_seq" becomes "order_seq"; a
        // dot at the start or end keeps the full name.
        String sequenceName = (dbAttr.getModelElement()).getAttributeSequenceName();
        int idx = sequenceName.lastIndexOf('.');
        if ((idx > 0) && (idx + 1 < sequenceName.length())) {
            sequenceName = sequenceName.substring(idx + 1);
        }
        // schemaName is put in front as given, with no separator added, so it must already include
        // any trailing dot.
        return "SELECT " + schemaName + "get_currval_" + sequenceName + "() FROM dual";
    }

}
