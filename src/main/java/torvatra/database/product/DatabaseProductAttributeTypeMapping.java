package torvatra.database.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.KeyValueHolder;

/**
 * Maps database types onto values (e.g. Java types or the types of another database product).
 * <p>
 * A key is a type like NUMBER, NUMBER(10) or NUMBER(1,1): its precision and scale are the
 * smallest ones it applies to. A type is resolved to the entry of the same type name (case
 * insensitive) with the highest scale and then the highest precision that the type reaches, e.g.
 * with NUMBER, NUMBER(10) and NUMBER(1,1) as keys NUMBER(5) resolves to NUMBER, NUMBER(12) to
 * NUMBER(10) and NUMBER(12,2) to NUMBER(1,1).
 * 
 * @param <T> the type of the mapped values
 */
public class DatabaseProductAttributeTypeMapping<T> implements Serializable
{
    /** The serial version UID. */
    private static final long serialVersionUID = -1820566599219367221L;

    /** The class logger. */
    private static final Logger LOG = Logger.getLogger(DatabaseProductAttributeTypeMapping.class);

    /** The log information. */
    private transient LogInformation logInfo;

    /** The entries in the order they were added. */
    private List<KeyValueHolder<DatabaseProductAttributeType, T>> entries = new ArrayList<KeyValueHolder<DatabaseProductAttributeType, T>>();

    /**
     * Constructor.
     * 
     * @param logInfo the log information or null
     */
    public DatabaseProductAttributeTypeMapping(LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /**
     * Adds a mapping.
     * 
     * @param dbType the type, e.g. NUMBER(10)
     * @param value the mapped value
     */
    public void add(String dbType, T value)
    {
        entries.add(new KeyValueHolder<DatabaseProductAttributeType, T>(DatabaseProductAttributeType.parseDBType(dbType), value));
    }

    /**
     * Resolves a type given as text, e.g. VARCHAR(100).
     * 
     * @param dbType the type
     * @return the mapped value or null
     */
    public T resolveType(String dbType)
    {
        // Blank text resolves to null without being parsed.
        if (dbType == null || dbType.trim().length() == 0)
        {
            return null;
        }
        return resolveType(DatabaseProductAttributeType.parseDBType(dbType));
    }

    /**
     * Resolves a type.
     * 
     * @param type the type
     * @return the mapped value or null
     */
    public T resolveType(DatabaseProductAttributeType type)
    {
        if (type == null || type.getType() == null)
        {
            return null;
        }
        KeyValueHolder<DatabaseProductAttributeType, T> best = null;
        for (KeyValueHolder<DatabaseProductAttributeType, T> e : entries)
        {
            // Among the keys of the same name that the type reaches, the most specific one wins.
            // Keys are compared with the query's trimmed name. With equal scale and precision, the
            // entry added first is kept, because isBetter needs a strictly higher value.
            if (e.getKey().getType().equalsIgnoreCase(type.getType().trim()) && fits(e.getKey(), type.getPrecision(), type.getScale()) && isBetter(e.getKey(), best))
            {
                best = e;
            }
        }
        if (best == null)
        {
            // logInfo is transient, so after deserialization this message is logged without log
            // information.
            LOG.debug(logInfo, "No type mapping found for " + type.toDBType());
            return null;
        }
        return best.getValue();
    }

    /**
     * Resolves a type by its JDBC type; the keys must be JDBC type names.
     * 
     * @param jdbcType the JDBC type ({@link java.sql.Types})
     * @param precision the precision
     * @param scale the scale
     * @return the mapped value or null
     */
    public T resolveType(int jdbcType, int precision, int scale)
    {
        KeyValueHolder<DatabaseProductAttributeType, T> best = null;
        for (KeyValueHolder<DatabaseProductAttributeType, T> e : entries)
        {
            Integer keyJdbcType = e.getKey().getJDBCType();
            // Keys whose name gives no JDBC type never match here. Precision and scale are always
            // boxed, so a 0 passed in behaves like a missing value.
            if (keyJdbcType != null && keyJdbcType.intValue() == jdbcType && fits(e.getKey(), Long.valueOf(precision), Long.valueOf(scale)) && isBetter(e.getKey(), best))
            {
                best = e;
            }
        }
        return best == null ? null : best.getValue();
    }

    /**
     * Tells whether the key applies to the precision and scale.
     * 
     * @param key the key
     * @param precision the precision or null
     * @param scale the scale or null
     * @return true if the key applies
     */
    private boolean fits(DatabaseProductAttributeType key, Long precision, Long scale)
    {
        // A missing precision or scale counts as 0 on both sides, so a key without them fits every
        // type of its name. For example, the key NUMBER(10) fits NUMBER(12) (12 >= 10, 0 >= 0) but
        // not NUMBER(5).
        return value(precision) >= value(key.getPrecision()) && value(scale) >= value(key.getScale());
    }

    /**
     * Tells whether the key is more specific than the best entry so far.
     * 
     * @param key the key
     * @param best the best entry so far or null
     * @return true if the key is more specific
     */
    private boolean isBetter(DatabaseProductAttributeType key, KeyValueHolder<DatabaseProductAttributeType, T> best)
    {
        if (best == null)
        {
            return true;
        }
        // Scale decides before precision. So for NUMBER(12,2), the key NUMBER(1,1) beats
        // NUMBER(10) even though its precision is lower.
        long s = value(key.getScale());
        long bestScale = value(best.getKey().getScale());
        if (s != bestScale)
        {
            return s > bestScale;
        }
        return value(key.getPrecision()) > value(best.getKey().getPrecision());
    }

    /**
     * Returns the value or 0 for null.
     * 
     * @param v the value or null
     * @return the value
     */
    private static long value(Long v)
    {
        return v == null ? 0L : v.longValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        for (KeyValueHolder<DatabaseProductAttributeType, T> e : entries)
        {
            // A length above 1 means an entry already follows the opening brace, so the separator
            // goes before every entry but the first.
            if (buffer.length() > 1)
            {
                buffer.append(", ");
            }
            buffer.append(e.getKey().toDBType()).append("=").append(e.getValue());
        }
        buffer.append("}");
        return buffer.toString();
    }
}
