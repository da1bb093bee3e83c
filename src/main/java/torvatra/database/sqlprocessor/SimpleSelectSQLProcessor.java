package torvatra.database.sqlprocessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import torvatra.database.NullType;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;

/**
 * A select statement and the processing of its result. The statement is run as a prepared
 * statement; its ? placeholders are bound to the parameters (null or a {@link NullType} binds SQL
 * NULL). Subclasses read the result in {@link #process(ResultSet)}.
 */
public abstract class SimpleSelectSQLProcessor implements Serializable
{
    /** The serial version UID. */
    private static final long serialVersionUID = 2458102117465960466L;

    /** The class logger. */
    private static final Logger LOG = Logger.getLogger(SimpleSelectSQLProcessor.class);

    /** The SQL statement. */
    private final String sql;

    /** The parameters of the placeholders. */
    private Object[] parameters = new Object[0];

    /**
     * Constructor.
     * 
     * @param sql the select statement; a trailing ; is left out when it is run
     */
    public SimpleSelectSQLProcessor(String sql)
    {
        this.sql = sql;
    }

    /**
     * Returns the parameters of the placeholders.
     * 
     * @return the parameters
     */
    public Object[] getParameters()
    {
        return parameters;
    }

    /**
     * Sets the parameters of the placeholders in their order.
     * 
     * @param parameters the parameters
     */
    public void setParameters(Object... parameters)
    {
        // A null array becomes empty, so execute never checks for null. The array is kept as
        // given, so the caller's later changes to it affect the next run.
        this.parameters = parameters == null ? new Object[0] : parameters;
    }

    /**
     * Runs the statement on the connection and processes the result.
     * 
     * @param connection the connection (not closed here)
     * @return the result of {@link #process(ResultSet)}
     * @throws SQLException if the statement fails
     */
    public Object[] execute(Connection connection) throws SQLException
    {
        String statement = sql.trim();
        // Only one trailing semicolon is removed, after the whole text is trimmed.
        if (statement.endsWith(";"))
        {
            statement = statement.substring(0, statement.length() - 1);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Execute SQL: " + statement);
        }
        PreparedStatement ps = connection.prepareStatement(statement);
        try
        {
            for (int i = 0; i < parameters.length; i++)
            {
                // Every null is bound as Types.NULL, whatever the column's type. Any NullType
                // instance counts as null.
                if (parameters[i] == null || parameters[i] instanceof NullType)
                {
                    ps.setNull(i + 1, Types.NULL);
                }
                else
                {
                    // JDBC placeholders count from 1, hence i + 1.
                    ps.setObject(i + 1, parameters[i]);
                }
            }
            // The nested finally blocks close the result set before the statement, even when
            // process throws. The connection is left open for the caller.
            ResultSet rs = ps.executeQuery();
            try
            {
                return process(rs);
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * Reads the result.
     * 
     * @param rs the result set
     * @return the read data or null
     * @throws SQLException if the result could not be read
     */
    protected abstract Object[] process(ResultSet rs) throws SQLException;

    /**
     * Returns the logger.
     * 
     * @return the logger
     */
    protected Logger getLogger()
    {
        return LOG;
    }

    /**
     * Reads the bytes of a BLOB.
     * 
     * @param blob the BLOB or null
     * @return the bytes or null
     * @throws SQLException if the BLOB could not be read
     */
    protected ByteArray readByteArray(Blob blob) throws SQLException
    {
        if (blob == null)
        {
            return null;
        }
        ByteArray result = new ByteArray();
        byte[] buf = new byte[8192];
        try (InputStream in = blob.getBinaryStream())
        {
            int len;
            // read returns -1 only at the end of the stream. A read of 0 bytes appends nothing and
            // the loop goes on.
            while ((len = in.read(buf)) >= 0)
            {
                result.append(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            // The IOException is wrapped with its cause, so callers only deal with SQLException.
            throw new SQLException("Could not read BLOB: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Reads the text of a CLOB as bytes.
     * 
     * @param clob the CLOB or null
     * @return the bytes of the text or null
     * @throws SQLException if the CLOB could not be read
     */
    protected ByteArray readByteArray(Clob clob) throws SQLException
    {
        if (clob == null)
        {
            return null;
        }
        StringBuilder text = new StringBuilder();
        char[] buf = new char[8192];
        try (Reader in = clob.getCharacterStream())
        {
            int len;
            while ((len = in.read(buf)) >= 0)
            {
                text.append(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            throw new SQLException("Could not read CLOB: " + e.getMessage(), e);
        }
        // The text is collected in full and turned into bytes once, so a character is never split
        // across two 8192-character chunks.
        return new ByteArray(text.toString());
    }
}
