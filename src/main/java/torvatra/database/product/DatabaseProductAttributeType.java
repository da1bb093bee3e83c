package torvatra.database.product;

import java.io.Serializable;
import java.sql.Types;

import torvatra.model.database.IDBAttribute;

/**
 * A database column type with its precision and scale, e.g. VARCHAR(100) or NUMBER(10,2), and the
 * limits a database product allows for it.
 */
public class DatabaseProductAttributeType implements Cloneable, Serializable
{
    /** The serial version UID. */
    private static final long serialVersionUID = -6195307735052715338L;

    /** Marks a precision or scale without limit. */
    public static final Long NO_LIMIT = Long.valueOf(Long.MAX_VALUE);

    /** The default text type. */
    public static final DatabaseProductAttributeType VARCHAR = new DatabaseProductAttributeType("VARCHAR", NO_LIMIT, null, null, null, true, Integer.valueOf(Types.VARCHAR));

    /** The default floating point type. */
    public static final DatabaseProductAttributeType DOUBLE = new DatabaseProductAttributeType("DOUBLE", null, null, null, null, false, Integer.valueOf(Types.DOUBLE));

    /** The default integer type. */
    public static final DatabaseProductAttributeType INTEGER = new DatabaseProductAttributeType("INTEGER", null, null, null, null, false, Integer.valueOf(Types.INTEGER));

    /** The type name. */
    private String type;

    /** The maximum precision or null. */
    private Long maxPrecision;

    /** The precision or null. */
    private Long precision;

    /** The maximum scale or null. */
    private Long maxScale;

    /** The scale or null. */
    private Long scale;

    /** True for a character type. */
    private boolean textType;

    /** The JDBC type or null. */
    private Integer jdbcType;

    /**
     * Constructor.
     * 
     * @param type the type name
     * @param maxPrecision the maximum precision or null
     * @param precision the precision or null
     * @param maxScale the maximum scale or null
     * @param scale the scale or null
     * @param textType true for a character type
     * @param jdbcType the JDBC type ({@link Types}) or null
     */
    public DatabaseProductAttributeType(String type, Long maxPrecision, Long precision, Long maxScale, Long scale, boolean textType, Integer jdbcType)
    {
        this.type = type;
        this.maxPrecision = maxPrecision;
        this.precision = precision;
        this.maxScale = maxScale;
        this.scale = scale;
        this.textType = textType;
        this.jdbcType = jdbcType;
    }

    /**
     * Constructor with the type of a database attribute.
     * 
     * @param attribute the attribute
     */
    public DatabaseProductAttributeType(IDBAttribute attribute)
    {
        // Maximum precision and scale are not known from an attribute and stay null.
        this(attribute.getTypeName(), null, attribute.getPrecision(), null, attribute.getScale(), false, attribute.getJDBCType());
        Integer t = attribute.getJDBCType();
        // Only VARCHAR, CHAR, LONGVARCHAR and CLOB count as text; any other or a null JDBC type
        // gives false.
        textType = t != null && (t.intValue() == Types.VARCHAR || t.intValue() == Types.CHAR || t.intValue() == Types.LONGVARCHAR || t.intValue() == Types.CLOB);
    }

    /**
     * Parses a type like TIMESTAMP, VARCHAR(100) or NUMBER(10, 2).
     * 
     * @param dbType the type text
     * @return the type; the JDBC type is set if the type name is a JDBC type name
     * @throws IllegalArgumentException if precision or scale are no numbers
     */
    public static DatabaseProductAttributeType parseDBType(String dbType)
    {
        // dbType must not be null.
        String name = dbType.trim();
        Long p = null;
        Long s = null;
        int idx = name.indexOf('(');
        // A text starting with "(" is taken as a plain name, e.g. "(10)" gives the name "(10)" and
        // no precision.
        if (idx > 0)
        {
            int end = name.lastIndexOf(')');
            // A missing ")" takes the rest as arguments, e.g. "VARCHAR(100" gives precision 100.
            String args = name.substring(idx + 1, end > idx ? end : name.length());
            name = name.substring(0, idx).trim();
            // Only the first comma splits, so "NUMBER(10,2,1)" fails on the scale text "2,1";
            // "VARCHAR()" fails on the empty precision.
            int comma = args.indexOf(',');
            try
            {
                if (comma >= 0)
                {
                    p = Long.valueOf(args.substring(0, comma).trim());
                    s = Long.valueOf(args.substring(comma + 1).trim());
                }
                else
                {
                    p = Long.valueOf(args.trim());
                }
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Invalid database type: " + dbType, e);
            }
        }
        // A name without a JDBC type gives null, and the type is then not a text type.
        Integer jdbc = JDBCTypeMapping.getJDBCType(name);
        boolean text = jdbc != null && (jdbc.intValue() == Types.VARCHAR || jdbc.intValue() == Types.CHAR || jdbc.intValue() == Types.LONGVARCHAR || jdbc.intValue() == Types.CLOB);
        // Parsed types carry no maximum precision or scale.
        return new DatabaseProductAttributeType(name, null, p, null, s, text, jdbc);
    }

    /**
     * Returns the type name.
     * 
     * @return the type name
     */
    public String getType()
    {
        return type;
    }

    /**
     * Returns the maximum precision.
     * 
     * @return the maximum precision or null
     */
    public Long getMaxPrecision()
    {
        return maxPrecision;
    }

    /**
     * Returns the precision.
     * 
     * @return the precision or null
     */
    public Long getPrecision()
    {
        return precision;
    }

    /**
     * Sets the precision.
     * 
     * @param precision the precision
     */
    public void setPrecision(Long precision)
    {
        this.precision = precision;
    }

    /**
     * Returns the maximum scale.
     * 
     * @return the maximum scale or null
     */
    public Long getMaxScale()
    {
        return maxScale;
    }

    /**
     * Returns the scale.
     * 
     * @return the scale or null
     */
    public Long getScale()
    {
        return scale;
    }

    /**
     * Sets the scale.
     * 
     * @param scale the scale
     */
    public void setScale(Long scale)
    {
        this.scale = scale;
    }

    /**
     * Tells whether this is a character type.
     * 
     * @return true for a character type
     */
    public boolean isTextType()
    {
        return textType;
    }

    /**
     * Returns the JDBC type.
     * 
     * @return the JDBC type ({@link Types}) or null
     */
    public Integer getJDBCType()
    {
        return jdbcType;
    }

    /**
     * Returns the type as it is written in DDL, e.g. NUMBER(10,2); a precision or scale without
     * limit is left out.
     * 
     * @return the DDL type
     */
    public String toDBType()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(type);
        // Without a precision, or with NO_LIMIT, no parentheses are written and the scale is
        // dropped too, e.g. precision null with scale 2 gives just "NUMBER".
        if (precision != null && !NO_LIMIT.equals(precision))
        {
            buffer.append("(").append(precision);
            if (scale != null && !NO_LIMIT.equals(scale))
            {
                // No space after the comma, so a parsed "NUMBER(10, 2)" is written back as
                // "NUMBER(10,2)".
                buffer.append(",").append(scale);
            }
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DatabaseProductAttributeType clone()
    {
        try
        {
            // A shallow copy is enough, since all fields are immutable values or primitives.
            return (DatabaseProductAttributeType) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, because the class implements Cloneable.
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || o.getClass() != getClass())
        {
            return false;
        }
        DatabaseProductAttributeType other = (DatabaseProductAttributeType) o;
        // Compares the DDL text ignoring case plus the JDBC type; maximum limits and the text flag
        // are ignored, and a NO_LIMIT precision equals a null one.
        return toDBType().equalsIgnoreCase(other.toDBType()) && (jdbcType == null ? other.jdbcType == null : jdbcType.equals(other.jdbcType));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Upper-cased so types that are equal ignoring case share a hash; leaving out the JDBC
        // type still keeps equal objects on equal hashes.
        return toDBType().toUpperCase().hashCode();
    }

    /**
     * Returns the DDL type.
     * 
     * @return the DDL type
     */
    @Override
    public String toString()
    {
        return toDBType();
    }
}
