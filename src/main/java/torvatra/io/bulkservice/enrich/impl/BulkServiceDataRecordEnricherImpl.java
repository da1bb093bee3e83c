/*
 * Fits a data record to a reference data structure, producing a new record with exactly one field
 * per reference field definition, in reference order. enrich walks the definitions and picks a
 * matching input field for each one: by position, skipping unknown fields, when the structure has
 * strict sort order, or by lowercased name otherwise. enrichDataRecordFieldList then appends a
 * static, default, input or placeholder field and returns how far the input position advances.
 * Static and default values pass through interpreteValue, which swaps marker values for the record
 * number, a running counter, the 1-based field position or the current time. The reference
 * structure must be set before enrich, and the counter keeps rising across records until
 * resetCounter is called.
 */
package torvatra.io.bulkservice.enrich.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.enrich.IBulkServiceDataRecordEnricher;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.util.NaturalOrderMap;

/**
 * Enricher for data records. Enriches missing data fields (with optional empty values or default values).
 *
 */
public class BulkServiceDataRecordEnricherImpl<T>
    implements IBulkServiceDataRecordEnricher<T>
{

    private static final Logger log = Logger.getLogger(BulkServiceDataRecordEnricherImpl.class);
    /**
     * Reference structure that defines the output fields; while it is null, enrich returns each
     * record unchanged.
     */
    private IBulkServiceDataStructure dataStructure;
    /**
     * Value handed out by the counter marker in interpreteValue; it keeps rising across enrich
     * calls and starts at 1 after construction or resetCounter.
     */
    private long counter;
    private boolean verbose;


    public BulkServiceDataRecordEnricherImpl()
    {
        resetCounter();
        verbose = false;
    }


    /**
     * Get flag if verbose information will be logged.
     *
     * @return boolean
     */
    public boolean isVerbose()
    {
        return verbose;
    }


    /**
     * Set flag to log verbose information.
     *
     * @param verbose - boolean
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }


    /** {@inheritDoc} */
    public IBulkServiceDataStructure getReferenceDataStructure()
    {
        return dataStructure;
    }


    /** {@inheritDoc} */
    public void setReferenceDataStructure(IBulkServiceDataStructure dataStructure)
    {
        this.dataStructure = dataStructure;
    }


    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public T enrich(T record)
        throws BulkServiceException
    {
        // Without a reference structure there is nothing to fit against, so the input is returned
        // as is, and null records are returned as is too.
        if (record == null || dataStructure == null)
        {
            // do nothing
            return record;
        }
        // Only IDataRecord instances can be enriched; any other T passes through untouched.
        if (IDataRecord.class.isAssignableFrom(record.getClass()) == false)
        {
            return record;
        }

        IDataRecord dataRecord = (IDataRecord)record;
        if (verbose)
        {
            log.debug("Enrich data record " + dataRecord.getRecordNumber());
            log.increaseHierarchyLevel();
        }

        // The name map is only built for loose ordering, where fields are matched by name instead
        // of by position.
        Map<String, IDataField> dsMap = null;
        if (dataStructure.hasStrictSortOrder() == false)
        {
            dsMap = prepareDataFieldMap(dataRecord.getRecordFieldList());
        }

        // Sized to the reference count because each loop pass appends exactly one field, so the
        // result has one field per reference definition.
        List<IDataField> dataRecordFieldList = new ArrayList<IDataField>(dataStructure.getNumberOfDataFields());
        int currentDataFieldIndex = 0;
        // Position in the input field list; it only moves forward, through the skipping below and
        // through the value returned by enrichDataRecordFieldList.
        int dataRecordFieldCounter = 0;
        while (currentDataFieldIndex < dataStructure.getNumberOfDataFields())
        {
            IDataFieldDefinition dataFieldDefinition = dataStructure.getDataFieldDefinition(currentDataFieldIndex);

            IDataField dataField = null;
            if (dataStructure.hasStrictSortOrder())
            {
                // get current data field
                if (dataRecord.getRecordFieldList().size() > dataRecordFieldCounter)
                {
                    // In strict order the input field at the current input position is the
                    // candidate, and fields whose names are not among the remaining reference
                    // names get skipped. Example: reference [a, b, c] and input [a, x, b]; a
                    // matches at index 0; for b the candidate x is unknown, so the skip loop moves
                    // on to b at input position 2; for c the input is exhausted, so the field is
                    // null and the record counts as empty there.
                    dataField = dataRecord.getRecordFieldList().get(dataRecordFieldCounter);

                    // check for field skip
                    if ((dataField != null) && (dataField.getFieldName() != null) && (dataFieldDefinition != null))
                    {
                        boolean insert = false;
                        // The loop stops at the first reference name from the current index onward
                        // that equals the input field name case-insensitively. Insert stays false only
                        // when no remaining reference name equals the input name.
                        for (int i = currentDataFieldIndex; insert == false && i < dataStructure.getNumberOfDataFields(); ++i)
                        {
                            if (verbose)
                            {
                                log.debug("Check " + dataStructure.getDataFieldDefinition(i).getFieldName() + " ?= " + dataField.getFieldName());
                            }
                            if (dataStructure.getDataFieldDefinition(i).getFieldName().equalsIgnoreCase(dataField.getFieldName()))
                            {
                                if (verbose)
                                {
                                    log.debug("Insert " + dataFieldDefinition);
                                }
                                insert = true;
                            }
                        }
                        if (insert == false)
                        {
                            // skip field, because not contained in the reference data structure
                            while (dataRecord.getRecordFieldList().size() > dataRecordFieldCounter + 1
                                && dataField.getFieldName().equalsIgnoreCase(dataFieldDefinition.getFieldName()) == false)
                            {
                                if (verbose)
                                {
                                    log.debug("Skip " + dataField.getFieldName());
                                }
                                // Skipping stops at the first input field named like the current
                                // definition, or at the last input field even if its name differs.
                                dataField = dataRecord.getRecordFieldList().get(++dataRecordFieldCounter);
                            }
                        }
                    }
                }
                else
                {
                    // With the input exhausted the definition gets no input field and is filled
                    // from static, default or placeholder data.
                    dataField = null;
                }
            }
            else
            {
                // not strict
                dataField = dsMap.get(dataFieldDefinition.getFieldName().toLowerCase());
            }

            // The emptiness flag uses the input position after any skipping, because arguments are
            // evaluated before the counter is reassigned; true means no input field is left at
            // this position.
            dataRecordFieldCounter = enrichDataRecordFieldList(dataRecord.getRecordNumber(), dataRecordFieldList, dataFieldDefinition, dataField,
                currentDataFieldIndex, dataRecordFieldCounter, dataRecord.getRecordFieldList() == null
                    || dataRecordFieldCounter >= dataRecord.getRecordFieldList().size());
            ++currentDataFieldIndex;
        }

        // A new DataRecord keeps the input record number and holds the newly built field list.
        DataRecord result = new DataRecord(dataRecord.getRecordNumber(), dataRecordFieldList);
        if (verbose)
        {
            log.debug("Enriched result: " + result);
            log.decreaseHierarchyLevel();
        }
        return (T)result;
    }


    /**
     * Appends exactly one field for the destination definition and returns the next input
     * position. The position stays the same after a static field, since static data consumes no
     * input field, and moves one further in every other case.
     */
    protected int enrichDataRecordFieldList(long recordNumber, List<IDataField> dataRecordFieldList, IDataFieldDefinition destDataFieldDefinition,
        IDataField currentDataField, int currentDataFieldIndex, int inputDataRecordFieldIndex, boolean isEmptyDataRecord)
    {
        if (verbose)
        {
            log.debug("Enrich " + currentDataField + " to " + destDataFieldDefinition + "...");
            log.increaseHierarchyLevel();
        }

        int dataRecordFieldIndex = inputDataRecordFieldIndex;
        if (destDataFieldDefinition != null)
        {
            // Static data wins over any input value and over the default.
            if (destDataFieldDefinition.getStaticData() != null)
            {
                // insert data field with static data
                if (verbose)
                {
                    log.debug("Insert data field " + currentDataFieldIndex + " in record " + recordNumber);
                }
                dataRecordFieldList.add(new DataField(destDataFieldDefinition, interpreteValue(recordNumber, currentDataFieldIndex, destDataFieldDefinition
                    .getStaticData())));

            }
            else if (destDataFieldDefinition.getDefaultData() != null
                && (currentDataField == null || currentDataField.getData() == null))
            {
                // insert data field with default data
                if (verbose)
                {
                    log.debug("Enrich data field " + currentDataFieldIndex + " of record " + recordNumber + " with default value.");
                }
                // Default data only applies when the input field is missing or carries no data; an
                // input field with data falls through to the next branch.
                dataRecordFieldList.add(new DataField(destDataFieldDefinition, interpreteValue(recordNumber, currentDataFieldIndex, destDataFieldDefinition
                    .getDefaultData())));

                // increase input index too
                ++dataRecordFieldIndex;

            }
            else
            {
                if (currentDataField != null)
                {
                    // The input field object itself is added, keeping its own definition rather
                    // than the destination one.
                    dataRecordFieldList.add(currentDataField);

                }
                else if (isEmptyDataRecord)
                {
                    // When no input field is left at this position, the shared EMPTY_DATAFIELD
                    // constant is used instead of a field bound to the destination definition.
                    dataRecordFieldList.add(DataField.EMPTY_DATAFIELD);
                }
                else if (currentDataField == null)
                {
                    // Otherwise a missing input field becomes a field with the destination
                    // definition and null data.
                    dataRecordFieldList.add(new DataField(destDataFieldDefinition, null));
                }

                // increase input index too
                ++dataRecordFieldIndex;
            }

        }
        else
        {
            // Without a destination definition the input field, possibly null, is copied through.
            dataRecordFieldList.add(currentDataField);

            // increase input index too, because of match
            ++dataRecordFieldIndex;
        }

        if (verbose)
        {
            log.decreaseHierarchyLevel();
        }
        return dataRecordFieldIndex;
    }


    /**
     * Reset the internal counter.
     *
     */
    public void resetCounter()
    {
        counter = 1;
    }


    /**
     * Only String values are inspected. A value that equals, ignoring case, the string form of the
     * static data of one of the DataFieldDefinition marker constants is replaced, and all other
     * values are returned unchanged.
     */
    protected Object interpreteValue(Long recordNumber, int fieldNumber, Object value)
    {
        if (value == null)
        {
            return value;
        }

        if (String.class.isAssignableFrom(value.getClass()))
        {
            String v = (String)value;
            if (("" + DataFieldDefinition.RECORDNUMBER_DATAFIELD.getStaticData()).equalsIgnoreCase(v))
            {
                return recordNumber;
            }
            else if (("" + DataFieldDefinition.COUNTER_DATAFIELD.getStaticData()).equalsIgnoreCase(v))
            {
                // Post-increment: the first counter marker after resetCounter yields 1, the next
                // yields 2, across all records.
                return counter++;
            }
            else if (("" + DataFieldDefinition.FIELD_COUNTER_DATAFIELD.getStaticData()).equalsIgnoreCase(v))
            {
                // fieldNumber is the 0-based reference index, so the first field yields 1.
                return fieldNumber + 1;
            }
            else if (("" + DataFieldDefinition.TIMESTAMP_DATAFIELD.getStaticData()).equalsIgnoreCase(v))
            {
                // A new Date is created per call, so each field gets the time of its own
                // enrichment.
                return new Date();
            }
        }

        return value;
    }


    protected Map<String, IDataField> prepareDataFieldMap(List<IDataField> recordFieldList)
    {
        // Keys are lowercased names, so the lookup in enrich, which lowercases the definition
        // name, matches case-insensitively; a field without a name is stored under a null key.
        Map<String, IDataField> map = new NaturalOrderMap<String, IDataField>();
        for (IDataField dataField : recordFieldList)
        {
            String fieldName = dataField.getFieldName();
            if (fieldName != null)
            {
                fieldName = fieldName.toLowerCase();
            }
            // Under the Map contract a later field with the same lowercased name replaces the
            // earlier one, so the last duplicate wins.
            map.put(fieldName, dataField);
        }
        return map;
    }

}
