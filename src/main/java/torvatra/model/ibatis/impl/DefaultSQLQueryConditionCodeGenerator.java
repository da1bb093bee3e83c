package torvatra.model.ibatis.impl;

import java.util.Iterator;
import java.util.Map;

import torvatra.logger.Logger;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.ibatis.ISQLQueryConditionCodeGenerator;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.oo.dao.DBAttributeMapping;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.util.KeyValueHolder;

/**
 * Default implementation for a generator for the SQL query condition. Creates the condition (including temporality
 * condition).
 * <p>
 * E.g.: <i>columnName = #columnName:jdbcType#</i>
 * 
 * 
 */
public class DefaultSQLQueryConditionCodeGenerator implements ISQLQueryConditionCodeGenerator
{
    /**
     * The internal logger.
     */
    private static final Logger log = Logger.getLogger(DefaultSQLQueryConditionCodeGenerator.class);

    /**
     * Creates the query condition including temporality check data.
     * 
     * @param artefacts the artefact holder.
     * @param dbAttr the current database attribute.
     * @param isPrimaryKeyAttribute check if it is a primary key attribute.
     * @param exactCompare set to true, to force using a == compare instead of a between xxx and yyy query.
     * @param temporalitySearch set to true, to add temporality specific statements.
     * @param modelTransformationResult logger information (only used for debug output).
     * @return the created query string.
     * @see ISQLQueryConditionCodeGenerator#createQuery(DAOArtefactHolder, UniqueDBAttribute, boolean, boolean,
     *      boolean, ModelTransformationResult)
     */
    public String createQuery(DAOArtefactHolder artefacts, UniqueDBAttribute dbAttr, boolean isPrimaryKeyAttribute,
            boolean exactCompare, boolean temporalitySearch, ModelTransformationResult modelTransformationResult)
    {
        // A non-empty alias is the column name used in SQL.
        String name = dbAttr.getName();
        if (dbAttr.getModelElement().getAlias() != null && dbAttr.getModelElement().getAlias().length() > 0)
        {
            name = dbAttr.getModelElement().getAlias();
        }
        String startIBatisJDBCConfig = getIBatisJDBCConfigId(artefacts, dbAttr, isPrimaryKeyAttribute);

        // Exact equality is the default, and it is returned unchanged unless a matching
        // temporality pair is found.
        String queryString = name + " = " + startIBatisJDBCConfig;
        // For temporal artefacts, getTemporalityArtefacte() is expected to be set.
        if (artefacts.isTemporalityArtefact())
        {
            // In search mode, an attribute that is the from side of a temporality pair gets a
            // range-overlap condition instead of equality, with both bounds bound as parameters.
            if (temporalitySearch)
            {
                // add condition to view only for one provided temporality ID
                Map<String, KeyValueHolder<IDBAttribute, IDBAttribute>> temporalityAttributeTypes = artefacts
                        .getTemporalityArtefacte().getDBTemporalityAttributes();
                if (temporalityAttributeTypes != null && temporalityAttributeTypes.size() > 0)
                {
                    for (String type : temporalityAttributeTypes.keySet())
                    {
                        KeyValueHolder<IDBAttribute, IDBAttribute> h = temporalityAttributeTypes.get(type);
                        if (h != null && h.getKey() != null && h.getKey().equals(dbAttr.getModelElement()))
                        {
                            // we found from attribute so we need also to.
                            IDBAttribute toAttr = h.getValue();
                            String toName = null;
                            // A pair without a to attribute keeps the equality, and the loop moves
                            // on to the next pair.
                            if (toAttr != null)
                            {
                                toName = toAttr.getName();
                                if (toAttr.getAlias() != null && toAttr.getAlias().length() > 0)
                                {
                                    toName = toAttr.getAlias();
                                }
                                queryString = getTemporalityRange(name, toName, startIBatisJDBCConfig,
                                        getIBatisJDBCConfigId(artefacts, new UniqueDBAttribute(toAttr), false));
                                // Only the first matching pair is used. If several pairs share
                                // this from attribute, the map's iteration order decides which
                                // one.
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                // With exactCompare the equality stays; otherwise the single parameter must lie
                // within [from, to).
                if (!exactCompare)
                {
                    // add condition to view only for one provided temporality ID
                    Map<String, KeyValueHolder<IDBAttribute, IDBAttribute>> temporalityAttributeTypes = artefacts
                            .getTemporalityArtefacte().getDBTemporalityAttributes();
                    if (temporalityAttributeTypes != null && temporalityAttributeTypes.size() > 0)
                    {
                        for (String type : temporalityAttributeTypes.keySet())
                        {
                            KeyValueHolder<IDBAttribute, IDBAttribute> h = temporalityAttributeTypes.get(type);
                            if (h != null && h.getKey() != null && h.getKey().equals(dbAttr.getModelElement()))
                            {
                                // we found from attribute so we need also to.
                                IDBAttribute toAttr = h.getValue();
                                String toName = null;
                                if (toAttr != null)
                                {
                                    toName = toAttr.getName();
                                    if (toAttr.getAlias() != null && toAttr.getAlias().length() > 0)
                                    {
                                        toName = toAttr.getAlias();
                                    }
                                }
                                // Unlike the search branch, a missing to attribute still replaces
                                // the equality, here with only the lower-bound check.
                                queryString = getTemporalityCompare(name, toName, startIBatisJDBCConfig);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // This is logged even when no temporality condition was applied.
        log.debug(modelTransformationResult, "Use temporality attributes for query with db attribute " + name + ": "
                + queryString);
        return queryString;
    }

    /**
     * Get the sql config for the mapping file.
     * 
     * @param artefacts the artefact holder.
     * @param dbAttr the database attribute.
     * @param isPrimaryKeyAttribute flag if it is a primary key attribute
     * @return the config id.
     */
    protected String getIBatisJDBCConfigId(DAOArtefactHolder artefacts, UniqueDBAttribute dbAttr,
            boolean isPrimaryKeyAttribute)
    {
        UniqueAttribute attr = getObjectAttribute(artefacts, dbAttr, isPrimaryKeyAttribute);

        return IBatisConfigHelper.getInstance().createIBatisNameJDBCTypeConfig(dbAttr, attr);
    }

    /**
     * Checks a temporality value for compare.
     * 
     * @param fromName the from attribute name.
     * @param toName the to attribute name.
     * @param temporalityInput in database terms the temporality input as a select (e.g. <i>systemdate or
     *            #change_date:DATE#</i>)
     * @return the resulting string.
     */
    protected String getTemporalityCompare(String fromName, String toName, String temporalityInput)
    {
        // The from bound is inclusive and the to bound exclusive. Example: VALID_FROM, VALID_TO
        // and #d# give "( VALID_FROM <= #d# AND VALID_TO > #d# )". Without a to attribute the
        // result is only "VALID_FROM <= #d#".
        if (toName == null)
        {
            return fromName + " <= " + temporalityInput;
        }
        return "( " + fromName + " <= " + temporalityInput + " AND " + toName + " > " + temporalityInput + " )";
    }

    /**
     * Checks a temporality range value for compare.
     * 
     * @param fromName the from attribute name.
     * @param toName the to attribute name.
     * @param startIBatisJDBCConfig in database terms the start temporality input as a select (e.g. <i>systemdate or
     *            #change_date:DATE#</i>)
     * @param endIBatisJDBCConfig in database terms the end temporality input as a select (e.g. <i>systemdate or
     *            #change_date:DATE#</i>)
     * @return the resulting string.
     */
    protected String getTemporalityRange(String fromName, String toName, String startIBatisJDBCConfig,
            String endIBatisJDBCConfig)
    {
        // This is an overlap test of half-open ranges: the stored [from, to) overlaps the
        // requested [start, end). Example: stored 1..5 and requested 5..8 give 1 < 8 but 5 > 5 is
        // false, so there is no match.
        return "( " + fromName + " < " + endIBatisJDBCConfig + " AND " + toName + " > " + startIBatisJDBCConfig + " )";
    }

    /**
     * Get java object attribute from the database attribute.
     * 
     * @param artefacts the artefact holder.
     * @param dbAttr the database attribute.
     * @param isPrimaryKeyAttribute flag if it is a primary key attribute
     * @return the java object attribute.
     */
    protected UniqueAttribute getObjectAttribute(DAOArtefactHolder artefacts, UniqueDBAttribute dbAttr,
            boolean isPrimaryKeyAttribute)
    {
        UniqueAttribute attr = null;
        // Key attributes look in the key mapping first and fall back to the DTO mapping; other
        // attributes use the reverse order. If neither mapping knows the attribute, the result is
        // null.
        if (isPrimaryKeyAttribute)
        {
            DBAttributeMapping attributeMapping = artefacts.getDTOKeyAttributeMapping();
            attr = attributeMapping.getAttribute(dbAttr);

            if (attr == null)
            {
                attributeMapping = artefacts.getDTOAttributeMapping();
                attr = attributeMapping.getAttribute(dbAttr);
            }
        }
        else
        {
            DBAttributeMapping attributeMapping = artefacts.getDTOAttributeMapping();
            attr = attributeMapping.getAttribute(dbAttr);
            if (attr == null)
            {
                attributeMapping = artefacts.getDTOKeyAttributeMapping();
                attr = attributeMapping.getAttribute(dbAttr);
            }
        }
        return attr;
    }

}
