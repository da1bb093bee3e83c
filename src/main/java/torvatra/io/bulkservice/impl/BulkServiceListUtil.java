package torvatra.io.bulkservice.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torvatra.io.bulkservice.IBulkService;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.util.KeyValueHolder;

/**
 * Utility class for retrieving information from a {@link List} of {@link IWritableBulkService} and/or
 * {@link IReadableBulkService}.<br>
 *
 * This util class returns either the sum of all total records, or the single value if the list size is 1, or if
 * all resource names are equals, then the maximum value.<br>
 *
 * Because an IBulkService may read data from different resource (e.g. a database the service could read fragmentations
 * with different number of total records), that is the only way to retrieve the total number of records impacted by a
 * multi-resource service.<br>
 */
public final class BulkServiceListUtil
{
    /**
     * The singleton instance
     */
    private static BulkServiceListUtil instance;

    /**
     * Constructor.
     */
    private BulkServiceListUtil()
    {
    }

    /**
     * Get the singleton instance of this class.
     *
     * @return the instance
     */
    public static BulkServiceListUtil getInstance()
    {
        // The class keeps no state, so a single instance serves all callers.
        if (instance == null)
        {
            instance = new BulkServiceListUtil();
        }
        return instance;
    }

    /**
     * Get the total count of all {@link IReadableBulkService} entries.
     *
     * @param serviceList the list of readble bulk services
     * @return the total number of records
     */
    public KeyValueHolder<Long, Boolean> getReadbleBulkServiceListTotalRecords(List<IReadableBulkService> serviceList)
    {
        // Services are grouped by resource name, each group keeps its largest count, and the
        // groups are summed. For example, A:100, A:80 and B:50 give 100 + 50 = 150. A single
        // service is returned as is. A null or empty list gives 0 with an exact flag of true.
        if (serviceList != null && !serviceList.isEmpty())
        {
            if (serviceList.size() == 1)
            {
                return new KeyValueHolder<Long, Boolean>(serviceList.get(0).getTotalRecords(), serviceList.get(0).isTotalRecordsExact());
            }
            else
            {
                // The result is flagged exact only if every service reports an exact count,
                // including services whose count loses to a larger one under the same name.
                Boolean isExactCount = Boolean.TRUE;
                Map<String, Long> countMap = new HashMap<String, Long>();
                for (IReadableBulkService readBulkService : serviceList)
                {
                    // Appending "" turns a null resource name into the key "null", so all services
                    // without a name form one group.
                    String name = readBulkService.getResourceName() + "";
                    Long value = countMap.get(name);
                    if(!readBulkService.isTotalRecordsExact())
                    {
                        isExactCount = Boolean.FALSE;
                    }
                    long result = readBulkService.getTotalRecords();
                    // Services on the same resource are taken to see the same records, so the
                    // maximum is kept rather than the sum.
                    if (value == null || value < result)
                    {
                        value = result;
                    }
                    countMap.put(name, value);
                }
                return new KeyValueHolder<Long, Boolean>(sum(countMap), isExactCount);
            }
        }
        return new KeyValueHolder<Long, Boolean>(0L, Boolean.TRUE);
    }

    /**
     * Get the total count of all {@link IWritableBulkService} entries.
     *
     * @param serviceList the list of writable bulk services
     * @return the total number of records
     */
    public long getWriteableBulkServiceListTotalRecords(List<IWritableBulkService> serviceList)
    {
        if (serviceList != null && !serviceList.isEmpty())
        {
            if (serviceList.size() == 1)
            {
                // Same grouping as the readable variant: the maximum per resource name, then the
                // sum over names. No exactness flag is returned.
                return serviceList.get(0).getTotalRecords();
            }
            else
            {
                Map<String, Long> countMap = new HashMap<String, Long>();
                for (IWritableBulkService writeBulkService : serviceList)
                {
                    String name = writeBulkService.getResourceName() + "";
                    Long value = countMap.get(name);
                    long result = writeBulkService.getTotalRecords();
                    if (value == null || value < result)
                    {
                        value = result;
                    }
                    countMap.put(name, value);
                }
                return sum(countMap);
            }
        }
        return 0;
    }

    /**
     * Get the total count of all {@link IReadableBulkService} entries.
     *
     * @param serviceList the list of readble bulk services
     * @return the total number of header records
     */
    public long getNumberOfHeaderRecords(List<IReadableBulkService> serviceList)
    {
        if (serviceList != null && !serviceList.isEmpty())
        {
            if (serviceList.size() == 1)
            {
                // Header records use the same rule: the maximum per resource name, then the sum
                // over names.
                return serviceList.get(0).getNumberOfHeaderRecords();
            }
            else
            {
                Map<String, Long> countMap = new HashMap<String, Long>();
                for (IReadableBulkService readBulkService : serviceList)
                {
                    String name = readBulkService.getResourceName() + "";
                    Long value = countMap.get(name);
                    long result = readBulkService.getNumberOfHeaderRecords();
                    if (value == null || value < result)
                    {
                        value = result;
                    }
                    countMap.put(name, value);
                }
                return sum(countMap);
            }
        }
        return 0;
    }

    /**
     * Get the total count of all {@link IReadableBulkService} entries.
     *
     * @param serviceList the list of readble bulk services
     * @return the total number of ignored records
     */
    public long getNumberOfIgnoredRecords(List<IReadableBulkService> serviceList)
    {
        if (serviceList != null && !serviceList.isEmpty())
        {
            if (serviceList.size() == 1)
            {
                // Ignored records use the same rule: the maximum per resource name, then the sum
                // over names.
                return serviceList.get(0).getNumberOfIgnoredRecords();
            }
            else
            {
                Map<String, Long> countMap = new HashMap<String, Long>();
                for (IReadableBulkService readBulkService : serviceList)
                {
                    String name = readBulkService.getResourceName() + "";
                    Long value = countMap.get(name);
                    long result = readBulkService.getNumberOfIgnoredRecords();
                    if (value == null || value < result)
                    {
                        value = result;
                    }
                    countMap.put(name, value);
                }
                return sum(countMap);
            }
        }
        return 0;
    }

    /**
     * Get the number of buffered records of all {@link IBulkService} entries.
     *
     * @param serviceList the list of bulk services
     * @return the number of buffered records
     */
    public long getNumberOfBufferedRecords(List<? extends IBulkService> serviceList)
    {
        if (serviceList != null && !serviceList.isEmpty())
        {
            if (serviceList.size() == 1)
            {
                // Buffered records use the same rule. For example, two services on one resource
                // buffering 3 and 7, plus one on another resource buffering 4, give 7 + 4 = 11.
                return serviceList.get(0).getNumberOfBufferedRecords();
            }
            else
            {
                Map<String, Long> countMap = new HashMap<String, Long>();
                for (IBulkService service : serviceList)
                {
                    String name = service.getResourceName() + "";
                    Long value = countMap.get(name);
                    long result = service.getNumberOfBufferedRecords();
                    if (value == null || value < result)
                    {
                        value = result;
                    }
                    countMap.put(name, value);
                }
                return sum(countMap);
            }
        }
        return 0;
    }

    /**
     * Get the record buffer size of all {@link IBulkService} entries.
     *
     * @param serviceList the list of bulk services
     * @return the record buffer size
     */
    public long getRecordBufferSize(List<? extends IBulkService> serviceList)
    {
        if (serviceList != null && !serviceList.isEmpty())
        {
            if (serviceList.size() == 1)
            {
                // Buffer sizes are combined the same way. For example, sizes 10 and 20 on one
                // resource plus 5 on another give 20 + 5 = 25.
                return serviceList.get(0).getRecordBufferSize();
            }
            else
            {
                Map<String, Long> countMap = new HashMap<String, Long>();
                for (IBulkService service : serviceList)
                {
                    String name = service.getResourceName() + "";
                    Long value = countMap.get(name);
                    long result = service.getRecordBufferSize();
                    if (value == null || value < result)
                    {
                        value = result;
                    }
                    countMap.put(name, value);
                }
                return sum(countMap);
            }
        }
        return 0;
    }

    /**
     * Get the complete sum.
     *
     * @param countMap a map with single total counts
     * @return the sum value
     */
    private Long sum(Map<String, Long> countMap)
    {
        // Every value put into the map is a non-null long, so unboxing in this loop cannot fail.
        long result = 0;
        for (Long value : countMap.values())
        {
            result += value;
        }
        return result;
    }
}
