package torvatra.io.bulkservice.impl;

import java.io.Serializable;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataStructureComparator;
import torvatra.logger.Logger;

/**
 * Compares the data structures of a read and a write bulk service.<br>
 * 
 *
 */
public class DataStructureComparator
	implements IDataStructureComparator, Serializable
{
    /** The serial version uuid. */
    private static final long serialVersionUID = 912673487058814863L;

    /** The class logger. */
    private static final Logger log = Logger.getLogger(DataStructureComparator.class);

    /** Controls if the field names should be checked or not. */
    private boolean compareFieldName;

    /** Controls if the field size should be checked or not. */
    private boolean compareSize;

    /** Controls if the field scale should be checked or not. */
    private boolean compareScale;

    /** Controls if the field data type should be checked or not. */
    private boolean compareDataType;

    /** Controls if the field data type size should be checked or not. */
    private boolean compareDataTypeSize;

    /** If <code>true</code> the field names are compared ignoring their case. */
    private boolean ignoreCase;

    /**
     * Default constructor, constructs a comparator checking for field names, sizes and scales.
     */
    public DataStructureComparator()
    {
        // The default compares names, sizes and scales case-sensitively, and ignores data types
        // and data type sizes.
        this(true, true, true, false, false, false);
    }

    /**
     * Default constructor.
     * 
     * @param compareFieldName controls if the field names should be checked or not.
     * @param compareSize controls if the field size should be checked or not.
     * @param compareScale controls if the field scale should be checked or not.
     * @param compareDataType controls if the field data type should be checked or not.
     * @param compareDataTypeSize controls if the field data type size should be checked or not.
     * @param ignoreCase if <code>true</code> the field names are compared ignoring their case.
     */
    public DataStructureComparator(boolean compareFieldName, boolean compareSize, boolean compareScale, boolean compareDataType, boolean compareDataTypeSize, boolean ignoreCase)
    {
        super();
        this.compareFieldName = compareFieldName;
        this.compareSize = compareSize;
        this.compareScale = compareScale;
        this.compareDataType = compareDataType;
        this.compareDataTypeSize = compareDataTypeSize;
        this.ignoreCase = ignoreCase;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateDataStructure(IBulkServiceDataStructure readStructure, IBulkServiceDataStructure writeStructure)
    {
        boolean readIsNull = (readStructure == null);
        boolean writeIsNull = (writeStructure == null);

        // A missing definition on either side is reported as valid, because there is nothing to
        // compare.
        if (readIsNull || writeIsNull)
        {
            log.info("The data structure can not be compared because they have no definition (read is null:" + readIsNull + ", write is null:" + writeIsNull + ").");
            // no definitions, can not validate!
            return true;
        }

        boolean valid = true;

        // first determine to loop for each field of the source or for the target
        if (readStructure.hasStrictSortOrder())
        {
            // loop over all read data field
            int readDataFieldCount = readStructure.getNumberOfDataFields();

            for (int i = 0; i < readDataFieldCount; i++)
            {
                IDataFieldDefinition readField = readStructure.getDataFieldDefinition(i);
                IDataFieldDefinition writeField = null;
                // search the field for write
                if (writeStructure.hasStrictSortOrder())
                {
                    // use the same field number
                    writeField = null;

                    // A shorter write structure leaves the field null, which compareFields
                    // accepts.
                    if (writeStructure.getNumberOfDataFields() > i)
                    {
                        writeField = writeStructure.getDataFieldDefinition(i);
                    }
                }
                else
                {
                    // use the field name
                    writeField = writeStructure.getDataFieldDefinition(readField.getFieldName());
                }
                // Every field is compared even after a mismatch, so that each difference is
                // logged.
                if (!compareFields(i, readField, writeField))
                {
                    valid = false;
                }
            }
        }
        else
        {
            // loop over all write data field
            int writeDataFieldCount = writeStructure.getNumberOfDataFields();

            for (int i = 0; i < writeDataFieldCount; i++)
            {
                IDataFieldDefinition writeField = writeStructure.getDataFieldDefinition(i);
                IDataFieldDefinition readField = null;
                // search the field for read
                if (readStructure.hasStrictSortOrder())
                {
                    readField = readStructure.getDataFieldDefinition(i);

                }
                else
                {
                    readField = readStructure.getDataFieldDefinition(writeField.getFieldName());
                }
                // compareFields is called before the && so it is not skipped after an earlier
                // mismatch.
                valid = compareFields(i, readField, writeField) && valid;
            }
        }

        if (!valid)
        {
            log.warn("Incompliant data structure!");
        }
        else
        {
            log.info("Compatible data structures.");
        }

        return valid;
    }

    /**
     * Compare the given fields (only loggin the result).
     * 
     * @param i the number of the field to compare (just logging purposes).
     * @param readField the read data field.
     * @param writeField the write data field.
     * @return <code>true</code> if the fields are compatible.
     */
    protected boolean compareFields(int i, IDataFieldDefinition readField, IDataFieldDefinition writeField)
    {
        // compare the fields
        if ((readField == null) && (writeField == null))
        {
            log.debug("The read and write data field are null (number " + i + " is empty!");
        }
        else
        {
            // A field present on only one side, or on neither, is only logged and counts as
            // compatible; only fields present on both sides can fail.
            if ((readField == null) || (writeField == null))
            {
                log.debug("The data structure on field number " + i + " is empty!");
            }
            else
            {
                // compare the field
                String msg = "data structure on field number " + i + ": (read {" + toString(readField) + "}, write: {" + toString(writeField) + "}";
                if (!compare(readField, writeField))
                {
                    log.debug("Incompatible " + msg);
                    return false;
                }
                else
                {
                    log.debug("Compatible " + msg);
                }
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean compare(IDataFieldDefinition readFieldDataStructure, IDataFieldDefinition writeFieldDataStructure)
    {
        boolean valid = true;

        // Unlike compareFields, a direct compare treats a missing field as incompatible.
        if ((readFieldDataStructure == null) || (writeFieldDataStructure == null))
        {
            return false;
        }
        // compare read and write fields
        if (compareFieldName)
        {
            if (!compareString(readFieldDataStructure.getFieldName(), writeFieldDataStructure.getFieldName()))
            {
                log.info("Different field names: [" + readFieldDataStructure.getFieldName() + "] != [" + writeFieldDataStructure.getFieldName() + "]!");
                valid = false;
            }
        }
        // compare size
        if (readFieldDataStructure.getSize() > 0)
        {
            if (compareSize)
            {
                // Negative values count as 0, so sizes -1 and 0 compare as equal.
                if (prepareValue(readFieldDataStructure.getSize()) != prepareValue(writeFieldDataStructure.getSize()))
                {
                    log.info("Different field size: [" + readFieldDataStructure.getSize() + "] != [" + writeFieldDataStructure.getSize() + "]!");
                    valid = false;
                }
            }

        }
        // compare scale
        if (compareScale)
        {
            // Negative scales count as 0, as for sizes.
            if (prepareValue(readFieldDataStructure.getScale()) != prepareValue(writeFieldDataStructure.getScale()))
            {
                log.info("Different field scale: [" + readFieldDataStructure.getScale() + "] != [" + writeFieldDataStructure.getScale() + "]!");
                valid = false;
            }
        }
        // compare data type size
        if (compareDataTypeSize)
        {
            // Data type sizes are compared as they are, without mapping negative values to 0.
            if (readFieldDataStructure.getDataTypeSize() != writeFieldDataStructure.getDataTypeSize())
            {
                log.info("Different field data type size: [" + readFieldDataStructure.getDataTypeSize() + "] != [" + writeFieldDataStructure.getDataTypeSize() + "]!");
                valid = false;
            }
        }
        // compare data type
        if (compareDataType)
        {
            if (!compareDataObjectType(readFieldDataStructure.getDataObjectType(), writeFieldDataStructure.getDataObjectType()))
            {
                log.info("Different field data type: [" + readFieldDataStructure.getDataObjectType() + "] != [" + writeFieldDataStructure.getDataObjectType() + "]!");
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Replace any negative values with 0.
     * 
     * @param value the value to replace bay 0 if negative.
     * @return the prepared value.
     */
    protected long prepareValue(long value)
    {
        if (value < 0)
        {
            return 0;
        }
        return value;
    }

    /**
     * Compare two string's.
     * 
     * @param str1 string 1.
     * @param str2 string 2.
     * @return true if same.
     */
    protected boolean compareString(String str1, String str2)
    {
        // The reference check also covers both values being null.
        if (str1 == str2)
        {
            return true;
        }
        if ((str1 == null) && (str2 == null))
        {
            return true;
        }
        else
        {
            if ((str1 != null) && (str2 != null))
            {
                if (ignoreCase)
                {
                    return str1.equalsIgnoreCase(str2);
                }
                else
                {
                    return str1.equals(str2);
                }
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Compare two data object types.
     * 
     * @param dataType1 data type 1
     * @param dataType2 data type 2
     * @return <code>true</code> if equal
     */
    protected boolean compareDataObjectType(Class<?> dataType1, Class<?> dataType2)
    {
        if (dataType1 == null && dataType2 == null)
        {
            return true;
        }
        if (dataType1 != null && dataType2 == null)
        {
            return false;
        }
        if (dataType1 == null && dataType2 != null)
        {
            return false;

        }
        // Types are compared by their toString text, such as "class java.lang.String", so
        // same-named classes from different class loaders match.
        return ("" + dataType1).equals(dataType2.toString());
    }

    /**
     * Return a human readable string of this field.
     * 
     * @param field the field.
     * @return the string representation.
     */
    protected String toString(IDataFieldDefinition field)
    {
        // The field must not be null; compareFields calls this only after checking both sides.
        String dataType = "(n/a)";
        if (field.getDataObjectType() != null)
        {
            dataType = field.getDataObjectType().toString();
        }
        return field.getFieldName() + "(" + field.getScale() + ", " + field.getSize() + ") => " + dataType + "(" + field.getDataTypeSize() + ")";
    }

	@Override
	public String toString()
	{
		return "DataStructureComparator [compareFieldName=" + compareFieldName + ", compareSize=" + compareSize
				+ ", compareScale=" + compareScale + ", compareDataType=" + compareDataType + ", compareDataTypeSize="
				+ compareDataTypeSize + ", ignoreCase=" + ignoreCase + "]";
	}
}
