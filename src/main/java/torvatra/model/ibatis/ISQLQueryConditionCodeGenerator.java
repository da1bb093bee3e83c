package torvatra.model.ibatis;

import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * Generates the condition of an attribute in the where clause of a generated iBatis statement
 * (e.g. <i>NAME = #name:VARCHAR#</i>), temporality conditions included.
 */
public interface ISQLQueryConditionCodeGenerator
{
    /**
     * Creates the query condition of an attribute.
     * 
     * @param artefacts the DAO artefacts
     * @param dbAttr the database attribute
     * @param isPrimaryKeyAttribute true if the attribute is a primary key attribute
     * @param exactCompare true to compare with equality instead of a validity range
     * @param temporalitySearch true to add the temporality range search
     * @param modelTransformationResult the result (log)
     * @return the condition
     */
    String createQuery(DAOArtefactHolder artefacts, UniqueDBAttribute dbAttr, boolean isPrimaryKeyAttribute, boolean exactCompare,
        boolean temporalitySearch, ModelTransformationResult modelTransformationResult);
}
