package torvatra.io.bulkservice.impl;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.util.memory.MemoryUtil;

/**
 * Helps to calculate the memory usage of any data record, field or fault record.
 * 
 *
 */
public final class DataRecordMemory
{
    /** The instance. */
    private static DataRecordMemory instance;

    /**
     * Default constructor.
     */
    private DataRecordMemory()
    {
    }

    /**
     * Get the instance for this helper.
     * 
     * @return the instance.
     */
    static public DataRecordMemory getInstance()
    {
        // The instance is created lazily without locking, so concurrent first calls can create
        // separate instances; the class holds no state.
        if (instance == null)
        {
            instance = new DataRecordMemory();
        }
        return instance;
    }
    
    /**
     * Return the memory usage of the given record.
     * 
     * @param record the record to measure (if null nothing is done).
     * @return the memory usage of the given record.
     */
    public long memoryUsageOf(IDataRecord record)
    {
    	// A record's usage is the sum of its fields' data only; the record and field objects are
    	// not counted. A null record or field list gives 0.
    	long result = 0;
    	
    	if (record == null)
    	{
    		return result;
    	}

    	if (record.getRecordFieldList() != null)
    	{
			for (IDataField field : record.getRecordFieldList())
			{
				result += memoryUsageOf(field);
			}
    	}
    	
    	return result;
    }

    /**
     * Return the memory usage of the given field.
     * 
     * @param field the field to measure (if null nothing is done).
     * @return the memory usage of the given field.
     */
    public long memoryUsageOf(IDataField field)
    {
    	if (field == null)
    	{
    		return 0;
    	}
    	
    	// Only the value returned by getData is measured.
    	long result = MemoryUtil.getInstance().memoryUsageOf(field.getData());
    	
    	return result;
    }
    

    /**
     * Return the memory usage of the given IFailedDataRecord.
     * 
     * @param field the IFailedDataRecord to measure (if null nothing is done).
     * @return the memory usage of the given IFailedDataRecord.
     */
    public long memoryUsageOf(IFailedDataRecord field)
    {
    	if (field == null)
    	{
    		return 0;
    	}
    	
    	// Only the wrapped failed record is measured, not the rest of the failure entry.
    	long result = MemoryUtil.getInstance().memoryUsageOf(field.getFailedDataRecord());
    	
    	return result;
    }
    
}
