package torvatra.database.product;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps JDBC type names, JDBC type numbers ({@link Types}) and Java types onto each other.
 */
public final class JDBCTypeMapping
{
    /** The JDBC types of the Java types. */
    private static final Map<String, Integer> JAVA_TYPES = new HashMap<String, Integer>();

    /**
     * Keys are fully qualified class names, plus byte[] for the array type; lookups are exact and
     * case sensitive after trimming. Several Java types share a JDBC type: Long and BigInteger
     * give BIGINT, both Date classes give TIMESTAMP, and byte[], Blob and ByteArray give BLOB. So
     * the mapping cannot be reversed uniquely.
     */
    static
    {
        JAVA_TYPES.put("java.lang.String", Integer.valueOf(Types.VARCHAR));
        JAVA_TYPES.put("java.lang.Character", Integer.valueOf(Types.CHAR));
        JAVA_TYPES.put("java.lang.Boolean", Integer.valueOf(Types.BOOLEAN));
        JAVA_TYPES.put("java.lang.Byte", Integer.valueOf(Types.TINYINT));
        JAVA_TYPES.put("java.lang.Short", Integer.valueOf(Types.SMALLINT));
        JAVA_TYPES.put("java.lang.Integer", Integer.valueOf(Types.INTEGER));
        JAVA_TYPES.put("java.lang.Long", Integer.valueOf(Types.BIGINT));
        JAVA_TYPES.put("java.lang.Float", Integer.valueOf(Types.REAL));
        JAVA_TYPES.put("java.lang.Double", Integer.valueOf(Types.DOUBLE));
        JAVA_TYPES.put("java.math.BigDecimal", Integer.valueOf(Types.DECIMAL));
        JAVA_TYPES.put("java.math.BigInteger", Integer.valueOf(Types.BIGINT));
        JAVA_TYPES.put("java.util.Date", Integer.valueOf(Types.TIMESTAMP));
        JAVA_TYPES.put("java.sql.Timestamp", Integer.valueOf(Types.TIMESTAMP));
        JAVA_TYPES.put("java.sql.Date", Integer.valueOf(Types.DATE));
        JAVA_TYPES.put("java.sql.Time", Integer.valueOf(Types.TIME));
        JAVA_TYPES.put("java.sql.Clob", Integer.valueOf(Types.CLOB));
        JAVA_TYPES.put("java.sql.Blob", Integer.valueOf(Types.BLOB));
        JAVA_TYPES.put("byte[]", Integer.valueOf(Types.BLOB));
        JAVA_TYPES.put("torvatra.util.ByteArray", Integer.valueOf(Types.BLOB));
    }

    /**
     * No instances.
     */
    private JDBCTypeMapping()
    {
    }

    /**
     * Returns the JDBC type number of a JDBC type name, e.g. VARCHAR gives 12.
     * 
     * @param jdbcTypeName the JDBC type name (case insensitive)
     * @return the JDBC type number or null if the name is no JDBC type
     */
    public static Integer getJDBCType(String jdbcTypeName)
    {
        if (jdbcTypeName == null)
        {
            return null;
        }
        try
        {
            // JDBCType.valueOf needs the exact constant name, hence the upper case. An unknown
            // name throws IllegalArgumentException, which is returned as null.
            return JDBCType.valueOf(jdbcTypeName.trim().toUpperCase()).getVendorTypeNumber();
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * Returns the JDBC type name of a JDBC type number, e.g. 12 gives VARCHAR.
     * 
     * @param jdbcType the JDBC type number
     * @return the JDBC type name or null if the number is no JDBC type
     */
    public static String getJDBCType(int jdbcType)
    {
        try
        {
            // A number that has no JDBCType constant throws IllegalArgumentException, which is
            // returned as null.
            return JDBCType.valueOf(jdbcType).getName();
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * Returns the JDBC type number of a Java type, e.g. java.lang.Long gives BIGINT.
     * 
     * @param javaType the full Java class name
     * @return the JDBC type number or null if the Java type is unknown
     */
    public static Integer getJDBCTypeFromJavaType(String javaType)
    {
        if (javaType == null)
        {
            return null;
        }
        return JAVA_TYPES.get(javaType.trim());
    }
}
