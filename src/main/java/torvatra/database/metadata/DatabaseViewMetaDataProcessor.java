package torvatra.database.metadata;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import torvatra.database.sqlprocessor.SimpleSelectSQLProcessor;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IView;
import torvatra.model.database.impl.DBAttributeImpl;
import torvatra.model.database.impl.ViewImpl;

/**
 * A simple AC SQL processor for view meta data.
 */
public class DatabaseViewMetaDataProcessor extends SimpleSelectSQLProcessor
{
    /** The version id of this class. */
    private static final long serialVersionUID = 3257284712639836213L;

    /** The view meta data. */
    private IView view;

    /** The database product name. */
    private String productName;

    /**
     * The constructor with database product name and view.
     * 
     * @param productName The database product name.
     * @param viewName the view name.
     */
    public DatabaseViewMetaDataProcessor(String productName, String viewName)
    {
        // "where 1 = 2" never matches, so only column metadata is returned. The view name goes
        // into the SQL exactly as given.
        super("select * from " + viewName + " where 1 = 2");
        this.productName = productName;

        // Catalog stays null; unlike the table processor, this one never reads the column catalog.
        view = new ViewImpl(null, viewName);
    }

    /**
     * A processed method.
     * 
     * @see torvatra.database.sqlprocessor.AbstractSQLProcessor#process(java.sql.ResultSet)
     */
    @Override
    protected Object[] process(ResultSet rs) throws SQLException
    {
        if (rs != null)
        {
            ResultSetMetaData data = rs.getMetaData();

            // JDBC column indexes run from 1 to the column count.
            int totalColumns = data.getColumnCount();

            // read attributes
            for (int i = 1; i <= totalColumns; i++)
            {
                IDBAttribute attr = new DBAttributeImpl(data.getColumnName(i), view);
                view.addAttribute(attr);

                attr.setJDBCType(data.getColumnType(i));
                attr.setTypeName(data.getColumnTypeName(i));

                attr.setAlias(data.getColumnLabel(i));
                
                // Precision is left unset for BLOB columns whatever product is connected.
                if (productName != null && "Orcale".equalsIgnoreCase(productName))
                {
                	// oracle
                	if(Types.BLOB != data.getColumnType(i)) {
                		attr.setPrecision((long) data.getPrecision(i));
                	}	
                }
                else
                {
                	// others
                	if(Types.BLOB != data.getColumnType(i)) {
                		attr.setPrecision((long) data.getPrecision(i));
                	}	
                }                
                
                attr.setScale((long) data.getScale(i));

                // Only columnNoNulls (0) marks a column NOT NULL; an unknown nullability counts as
                // nullable.
                attr.setIsNotNull(data.isNullable(i) == 0);
                attr.setIsAutoIncrement(data.isAutoIncrement(i));
                attr.setIsCaseSensitive(data.isCaseSensitive(i));
                attr.setIsAttributeReadOnly(data.isReadOnly(i));
            }
        }

        // The results are held in the view returned by getView, not in the return value.
        return null;
    }

    /**
     * Returns the view. <br>
     * 
     * @return the view
     */
    public IView getView()
    {
        return view;
    }
}
