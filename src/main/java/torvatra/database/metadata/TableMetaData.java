package torvatra.database.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which represent one table with its provided metadata.<br>
 * This class provides the fastet access of all column metadata by using a column name or column position.<br>
 */
public class TableMetaData
{
   /**
    * The table name
    */
   private String tablename;

   /**
    * Contains the current state of the condition whether a column is automatically numbered.
    */
   private DataMap autoIncrement;

   /**
    * Contains the current state of the condition whether a column's case matters.
    */
   private DataMap caseSensitive;

   /**
    * Contains the current state of the condition whether a column can be used in a where clause.
    */
   private DataMap searchable;

   /**
    * Contains the current state of the condition whether a column is a cash value.
    */
   private DataMap currency;

   /**
    * Contains the nullability state of a column.
    */
   private DataMap nullable;

   /**
    * Contains the current state of the condition whether values in a column are signed numbers.
    */
   private DataMap signed;

   /**
    * Contains the current state of the condition about the normal maximum number of chars in a column.
    */
   private DataMap columnDisplaySize;

   /**
    * Contains the current state of the condition about the suggested column title for printouts and displays.
    */
   private DataMap columnLabel;

   /**
    * Contains the current state of the condition about the column name.
    */
   private DataMap columnName;

   /**
    * Contains the current state of the condition about a column's table's schema.
    */
   private DataMap schemaName;

   /**
    * Contains the current state of the condition about a column's number of decimal digits.
    */
   private DataMap precision;

   /**
    * Contains the current state of the condition about a column's number of digits to right of the decimal point.
    */
   private DataMap scale;

   /**
    * Contains the current state of the condition about a column's table name.
    */
   private DataMap tableName;

   /**
    * Contains the current state of the condition about a column's table's catalog name.
    */
   private DataMap catalogName;

   /**
    * Contains the current state of the condition about a column's SQL type.
    */
   private DataMap columnType;

   /**
    * Contains the current state of the condition about a column's SQL type name.
    */
   private DataMap columnTypeName;

   /**
    * Contains the current state of the condition whether the column is read only.
    */
   private DataMap readOnly;

   /**
    * Contains the current state of the condition whether it is possible for a write on the designated column to succeed.
    */
   private DataMap writable;

   /**
    * Contains the current state of the condition whether a write on the designated column will definitely succeed.
    */
   private DataMap definitelyWritable;

   /**
    * Contains the fully-qualified name of the Java class of a column's values.
    */
   private DataMap columnClassName;

   /**
    * Maps the lower case column name to the column position.
    */
   private DataMap columnNamesAndPos;

   /**
    * List with all available columns in the order they have been set.
    */
   private List<String> columnNames;

   /**
    * Constructur.
    * @param tablename the table name
    */
   public TableMetaData(String tablename)
   {
      super();

      this.tablename = tablename;

      // Each attribute has its own DataMap keyed by column position, and all start empty. What an
      // unset attribute yields depends on the getter type: boolean and String getters throw
      // NullPointerException, and int getters return Integer.MAX_VALUE.
      autoIncrement = new DataMap();
      caseSensitive = new DataMap();
      searchable = new DataMap();
      currency = new DataMap();
      nullable = new DataMap();
      signed = new DataMap();
      columnDisplaySize = new DataMap();
      columnLabel = new DataMap();
      columnName = new DataMap();
      schemaName = new DataMap();
      precision = new DataMap();
      scale = new DataMap();
      tableName = new DataMap();
      catalogName = new DataMap();
      columnType = new DataMap();
      columnTypeName = new DataMap();
      readOnly = new DataMap();
      writable = new DataMap();
      definitelyWritable = new DataMap();
      columnClassName = new DataMap();
      // This is the only map keyed by String, the lower-cased column name, rather than by
      // position.
      columnNamesAndPos = new DataMap();
      // Grows by one entry on every setColumnName call and is never pruned.
      columnNames = new ArrayList<String>();
   }

   /**
    * Get the table name.
    * @return the table name
    */
   public String getTablename()
   {
      return tablename;
   }

   /**
    * Gets the list of table column names in the order they have been set
    * @return list of column names
    */
   public List<String> getColumnNames() {
      // Returns the live list, so changes made through it also change getColumnCount and the
      // reported order.
      return columnNames;
   }

   /**
    * Get total count of columns
    * @return total count of columns
    */
   public int getColumnCount() {
      // Counts setColumnName calls, not distinct positions. Naming positions 1 and 2 and then
      // renaming position 1 gives 3.
      return columnNames.size();
   }

   /**
    * Get whether the designated column is automatically numbered.
    * @param column the column position
    * @return true if the column is automatically numbered
    */
   public boolean isAutoIncrement(int column)
   {
      // Throws NullPointerException when nothing was set for this position, because the stored
      // Boolean is unboxed.
      return autoIncrement.getBoolean(column);
   }

   /**
    * Get whether the designated column is automatically numbered.
    * @param name the column name
    * @return true if the column is automatically numbered
    */
   public boolean isAutoIncrement(String name)
   {
      // Every by-name getter resolves the name to a position first, ignoring case. An unknown name
      // resolves to Integer.MAX_VALUE, which has no entry, so the boolean getters throw
      // NullPointerException for it.
      return isAutoIncrement(columnNamesAndPos.getInt(name));
   }

   /**
    * Set whether the designated column is automatically numbered.
    * @param column the column position
    * @param isAutoIncrement the boolean value
    */
   public void setAutoIncrement(int column, boolean isAutoIncrement)
   {
      this.autoIncrement.put(column, isAutoIncrement);
   }

   /**
    * Get whether the designated column's case matters.
    * @param column the column position
    * @return true if the column is case sensitive
    */
   public boolean isCaseSensitive(int column)
   {
      return caseSensitive.getBoolean(column);
   }

   /**
    * Get whether the designated column's case matters.
    * @param name the column name
    * @return true if the column is case sensitive
    */
   public boolean isCaseSensitive(String name)
   {
      return isCaseSensitive(columnNamesAndPos.getInt(name));
   }

   /**
    * Set whether the designated column's case matters.
    * @param column the column position
    * @param isCaseSensitive the case sensitive
    */
   public void setCaseSensitive(int column, boolean isCaseSensitive)
   {
      this.caseSensitive.put(column, isCaseSensitive);
   }

   /**
    * Get whether the designated column can be used in a where clause.
    * @param column the column position
    * @return true if the column is searchable
    */
   public boolean isSearchable(int column)
   {
      return searchable.getBoolean(column);
   }

   /**
    * Get whether the designated column can be used in a where clause.
    * @param name the column name
    * @return true if the column is searchable
    */
   public boolean isSearchable(String name)
   {
      return isSearchable(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's Searchable.
    * @param column the column position
    * @param isSearchable the searchable flag
    */
   public void setSearchable(int column, boolean isSearchable)
   {
      this.searchable.put(column, isSearchable);
   }

   /**
    * Get the designated column's Currency.
    * @param column the column position
    * @return true if the column is a cash value
    */
   public boolean isCurrency(int column)
   {
      return currency.getBoolean(column);
   }

   /**
    * Get the designated column's Currency.
    * @param name the column name
    * @return true if the column is a cash value
    */
   public boolean isCurrency(String name)
   {
      return isCurrency(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's Currency.
    * @param column the column position
    * @param isCurrency the currency
    */
   public void setCurrency(int column, boolean isCurrency)
   {
      this.currency.put(column, isCurrency);
   }

   /**
    * Get the designated column's Nullable.
    * @param column the column position
    * @return the nullability state or Integer.MAX_VALUE if not set
    */
   public int isNullable(int column)
   {
      // Both Integer.MAX_VALUE and an unset position return Integer.MAX_VALUE, so the two cannot
      // be told apart.
      return nullable.getInt(column);
   }

   /**
    * Get the designated column's Nullable.
    * @param name the column name
    * @return the nullability state or Integer.MAX_VALUE if not set
    */
   public int isNullable(String name)
   {
      // An unknown name gives position Integer.MAX_VALUE, which in turn returns Integer.MAX_VALUE
      // here rather than failing.
      return isNullable(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's isNullable.
    * @param column the column position
    * @param isNullable the isNullable column
    */
   public void setNullable(int column, int isNullable)
   {
      this.nullable.put(column, isNullable);
   }

   /**
    * Get the designated column's Signed.
    * @param column the column position
    * @return true if the values are signed numbers
    */
   public boolean isSigned(int column)
   {
      return signed.getBoolean(column);
   }

   /**
    * Get the designated column's Signed.
    * @param name the column name
    * @return true if the values are signed numbers
    */
   public boolean isSigned(String name)
   {
      return isSigned(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's isSigned.
    * @param column the column position
    * @param isSigned the isSigned column
    */
   public void setSigned(int column, boolean isSigned)
   {
      this.signed.put(column, isSigned);
   }

   /**
    * Get the designated column's ColumnDisplaySize.
    * @param column the column position
    * @return the display size or Integer.MAX_VALUE if not set
    */
   public int getColumnDisplaySize(int column)
   {
      return columnDisplaySize.getInt(column);
   }

   /**
    * Get the designated column's ColumnDisplaySize.
    * @param name the column name
    * @return the display size or Integer.MAX_VALUE if not set
    */
   public int getColumnDisplaySize(String name)
   {
      return getColumnDisplaySize(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's isColumnDisplaySize.
    * @param column the column position
    * @param isColumnDisplaySize the isColumnDisplaySize column
    */
   public void setColumnDisplaySize(int column, int isColumnDisplaySize)
   {
      this.columnDisplaySize.put(column, isColumnDisplaySize);
   }

   /**
    * Get the designated column's ColumnLabel.
    * @param column the column position
    * @return the column label
    */
   public String getColumnLabel(int column)
   {
      // Throws NullPointerException when no label was set for this position.
      return columnLabel.getString(column);
   }

   /**
    * Get the designated column's ColumnLabel.
    * @param name the column name
    * @return the column label
    */
   public String getColumnLabel(String name)
   {
      // An unknown name also ends in NullPointerException, since position Integer.MAX_VALUE holds
      // no String.
      return getColumnLabel(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's isColumnLabel.
    * @param column the column position
    * @param isColumnLabel the isColumnLabel column
    */
   public void setColumnLabel(int column, String isColumnLabel)
   {
      this.columnLabel.put(column, isColumnLabel);
   }

   /**
    * Get the designated column's ColumnName.
    * @param column the column position
    * @return the column name
    */
   public String getColumnName(int column)
   {
      return columnName.getString(column);
   }

   /**
    * Exist column?
    * @param c the column name
    * @return true or false
    */
   public boolean existColumnName(String c) {
      // Matches regardless of case, so "ID" finds a column set as "Id". A null name returns false.
      return columnNamesAndPos.containKey(c);
   }

   /**
    * Set the designated column's isColumnName.
    * @param column the column position
    * @param columnName the isColumnName column
    */
   public void setColumnName(int column, String columnName)
   {
      // The name must not be null, because it is lower-cased below. The list append happens even
      // when this position was already named, so renaming a position adds a second list entry.
      columnNames.add(columnName);
      // Lower-cased here to match the lower-casing in DataMap.getInt(String) and containKey. Names
      // that differ only in case share one key, and the later call wins. For example,
      // setColumnName(1, "Id") followed by setColumnName(2, "ID") maps "id" to 2.
      columnNamesAndPos.put(columnName.toLowerCase(), column);

      this.columnName.put(column, columnName);
   }

   /**
    * Get the designated column's isSchemaName.
    * @param column the column position
    * @return the schema name
    */
   public String getSchemaName(int column)
   {
      return schemaName.getString(column);
   }

   /**
    * Get the designated column's isSchemaName.
    * @param name the column name
    * @return the schema name
    */
   public String getSchemaName(String name)
   {
      return getSchemaName(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's isSchemaName.
    * @param column the column position
    * @param schemaName the isSchemaName column
    */
   public void setSchemaName(int column, String schemaName)
   {
      this.schemaName.put(column, schemaName);
   }

   /**
    * Get the designated column's isPrecision.
    * @param column the column position
    * @return the precision or Integer.MAX_VALUE if not set
    */
   public int getPrecision(int column)
   {
      return precision.getInt(column);
   }

   /**
    * Get the designated column's isPrecision.
    * @param name the column name
    * @return the precision or Integer.MAX_VALUE if not set
    */
   public int getPrecision(String name)
   {
      return getPrecision(columnNamesAndPos.getInt(name));
   }
   
   /**
    * Set the designated column's isPrecision.
    * @param column the column position
    * @param precision the isPrecision column
    */
   public void setPrecision(int column, int precision)
   {
      this.precision.put(column, precision);
   }

   /**
    * Get the designated column's scale.
    * @param column the column position
    * @return the scale
    */
   public int getScale(int column)
   {
      // Returns Integer.MAX_VALUE when unset, and also for an unknown name.
      return scale.getInt(column);
   }

   /**
    * Get the designated column's scale.
    * @param name the column name
    * @return the scale
    */
   public int getScale(String name)
   {
      return getScale(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's scale.
    * @param column the column position
    * @param scale the scale
    */
   public void setScale(int column, int scale)
   {
      this.scale.put(column, scale);
   }

   /**
    * Get the designated column's table name.
    * @param column the column position
    * @return the table name
    */
   public String getTableName(int column)
   {
      return tableName.getString(column);
   }

   /**
    * Get the designated column's table name.
    * @param name the column name
    * @return the table name
    */
   public String getTableName(String name)
   {
      return getTableName(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's table name.
    * @param column the column position
    * @param tableName the table name
    */
   public void setTableName(int column, String tableName)
   {
      this.tableName.put(column, tableName);
   }

   /**
    * Get the designated column's catalog name.
    * @param column the column position
    * @return the catalog name
    */
   public String getCatalogName(int column)
   {
      return catalogName.getString(column);
   }

   /**
    * Get the designated column's catalog name.
    * @param name the column name
    * @return the catalog name
    */
   public String getCatalogName(String name)
   {
      return getCatalogName(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's catalog name.
    * @param column the column position
    * @param catalogName the catalog name
    */
   public void setCatalogName(int column, String catalogName)
   {
      this.catalogName.put(column, catalogName);
   }

   /**
    * Get the designated column's sql type.
    * @param column the column position
    * @return sql type or Integer.MAX_VALUE if not set
    */
   public int getColumnType(int column)
   {
      return columnType.getInt(column);
   }

   /**
    * Get the designated column's sql type.
    * @param name the column name
    * @return sql type or Integer.MAX_VALUE if not set
    */
   public int getColumnType(String name)
   {
      return getColumnType(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's sql type.
    * @param column the column position
    * @param columnType the sql type
    */
   public void setColumnType(int column, int columnType)
   {
      this.columnType.put(column, columnType);
   }

   /**
    * Get the designated column's sql type name.
    * @param column the column position
    * @return the type name
    */
   public String getColumnTypeName(int column)
   {
      return columnTypeName.getString(column);
   }

   /**
    * Get the designated column's sql type name.
    * @param name the column name
    * @return the type name
    */
   public String getColumnTypeName(String name)
   {
      return getColumnTypeName(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's sql type name.
    * @param column the column position
    * @param columnTypeName the type name
    */
   public void setColumnTypeName(int column, String columnTypeName)
   {
      this.columnTypeName.put(column, columnTypeName);
   }

   /**
    * Get the designated column's ReadOnly.
    * @param column the column position
    * @return true if the column is read only
    */
   public boolean isReadOnly(int column)
   {
      return readOnly.getBoolean(column);
   }

   /**
    * Get the designated column's ReadOnly.
    * @param name the column name
    * @return true if the column is read only
    */
   public boolean isReadOnly(String name)
   {
      return isReadOnly(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's ReadOnly.
    * @param column the column position
    * @param isReadOnly the read only flag
    */
   public void setReadOnly(int column, boolean isReadOnly)
   {
      this.readOnly.put(column, isReadOnly);
   }

   /**
    * Get the designated column's Writable.
    * @param column the column position
    * @return true if the column is writable
    */
   public boolean isWritable(int column)
   {
      return writable.getBoolean(column);
   }

   /**
    * Get the designated column's Writable.
    * @param name the column name
    * @return true if the column is writable
    */
   public boolean isWritable(String name)
   {
      return isWritable(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's writable.
    * @param column the column position
    * @param isWritable the isWritable column
    */
   public void setWritable(int column, boolean isWritable)
   {
      this.writable.put(column, isWritable);
   }

   /**
    * Get the designated column's DefinitelyWritable.
    * @param column the column position
    * @return true if the column is definitely writable
    */
   public boolean isDefinitelyWritable(int column)
   {
      return definitelyWritable.getBoolean(column);
   }

   /**
    * Get the designated column's DefinitelyWritable.
    * @param name the column name
    * @return true if the column is definitely writable
    */
   public boolean isDefinitelyWritable(String name)
   {
      return isDefinitelyWritable(columnNamesAndPos.getInt(name));
   }

   /**
    * Set the designated column's definitelyWritable.
    * @param column the column position
    * @param isDefinitelyWritable the isDefinitelyWritable column
    */
   public void setDefinitelyWritable(int column, boolean isDefinitelyWritable)
   {
      this.definitelyWritable.put(column, isDefinitelyWritable);
   }

   /**
    * Get the designated column's ColumnClassName.
    * @param column the column position
    * @return the class name
    */
   public String getColumnClassName(int column)
   {    
      return columnClassName.getString(column);
   }

   /**
    * Get the designated column's ColumnClassName.
    * @param name the column name
    * @return the class name
    */
   public String getColumnClassName(String name)
   {
      return getColumnClassName(columnNamesAndPos.getInt(name));
   }


   /**
    * Set the designated column's columnClassName.
    * @param column the column position
    * @param columnClassName the isColumnClassName column
    */
   public void setColumnClassName(int column, String columnClassName)
   {
      this.columnClassName.put(column, columnClassName);
   }

   /**
    * Get the column position.
    * @param name the column name
    * @return the pos or Integer.MAX_VALUE if the column is unknown
    */
   public int getColumnPosition(String name)
   {
      // Ignores case. After setColumnName(3, "Price"), both "PRICE" and "price" return 3, and an
      // unknown name returns Integer.MAX_VALUE.
      return columnNamesAndPos.getInt(name);
   }


   /**
    * Class which contains the key and the value (object) which must be stored.
    */
   private class DataMap
   {
      /**
       * Map which is used to hold entry information.
       */
      private Map<Object, Object> data = new HashMap<Object, Object>();

      /**
       * Constructor.
       */
      public DataMap() {
      }

      /**
       * Adds a boolean value.
       * @param pos pos
       * @param value boolean value
       */
      public void put(int pos, boolean value) {
         // Positions are boxed with Integer.valueOf, so later lookups match by value through
         // Integer.equals, not by object identity.
         data.put(Integer.valueOf(pos), Boolean.valueOf(value));
      }

      /**
       * Adds a int value.
       * @param pos pos
       * @param value int value
       */
      public void put(int pos, int value) {
         data.put(Integer.valueOf(pos), Integer.valueOf(value));
      }

      /**
       * Adds a int value.
       * @param name the name
       * @param value int value
       */
      public void put(String name, int value) {
         // Stores the name exactly as given, but getInt(String) and containKey lower-case their
         // argument. Callers must therefore pass lower-case names, or those lookups miss.
         data.put(name, Integer.valueOf(value));
      }

      /**
       * Adds a String value.
       * @param pos pos
       * @param value String value
       */
      public void put(int pos, String value) {
         data.put(Integer.valueOf(pos), value);
      }


      /**
       * Get the boolean value.
       * @param pos pos
       * @return the value
       */
      public boolean getBoolean(int pos) {
         // A missing entry unboxes null and throws NullPointerException. A non-Boolean entry
         // throws ClassCastException.
         return (Boolean)data.get(Integer.valueOf(pos));
      }

      /**
       * Get the int value.
       * @param pos pos
       * @return the value or Integer.MAX_VALUE if not set
       */
      public int getInt(int pos) {
         // Integer.MAX_VALUE serves as the "not set" result instead of throwing.
         Integer val = (Integer)data.get(Integer.valueOf(pos));
         if (val != null) return val;
         return Integer.MAX_VALUE;
      }

      /**
       * Get the int value; the name is looked up in lower case.
       * @param name the name
       * @return the value or Integer.MAX_VALUE if not set
       */
      public int getInt(String name) {
         // The name must not be null, since it is lower-cased before the lookup.
         Integer val = (Integer)data.get(name.toLowerCase());
         if (val != null) return val;
         return Integer.MAX_VALUE;
      }

      /**
       * Get the String value.
       * @param pos pos
       * @return the value
       */
      public String getString(int pos) {
         // A missing entry makes the toString call throw NullPointerException.
         return ((String)data.get(Integer.valueOf(pos))).toString();
      }

      /**
       * Checks whether the key exists; the key is looked up in lower case.
       * @param key the key
       * @return true if the key exists
       */
      public boolean containKey(String key) {
         // Checked first, because a null key cannot be lower-cased.
         if (key == null) return false;
         return data.containsKey(key.toLowerCase());
      }     
   }
}
