/*
 * Builds a new data structure whose field definitions follow a reference structure, one entry per
 * reference definition in reference order, while keeping the input structure's strict-sort-order
 * flag. enrich pairs each reference definition with an input definition, by position when the
 * reference has strict order or by name lookup otherwise. enrichDataRecordFieldList appends the
 * chosen definition and returns the next input position. When either structure is null, the other
 * one is returned instead of a new structure.
 */
package torvatra.io.bulkservice.enrich.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.enrich.IBulkServiceDataStructureEnricher;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.logger.Logger;

/**
 * Default implementation to enrich data structures.
 *
 */
public class BulkServiceDataStructureEnricherImpl
    implements IBulkServiceDataStructureEnricher
{

    private static final Logger log = Logger.getLogger(BulkServiceDataStructureEnricherImpl.class);

    /**
     * Only controls the debug logging of each step and of the result.
     */
    private boolean verbose;


    public BulkServiceDataStructureEnricherImpl()
    {
        super();
    }


    /**
     * Set the mode to log the enriched result.
     *
     * @param verbose - boolean
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }


    /** {@inheritDoc} */
    public IBulkServiceDataStructure enrich(IBulkServiceDataStructure refDataStructure, IBulkServiceDataStructure inputDataStructure)
    {
        // A null reference means no fitting is done; the input comes back as the same object,
        // which may be null too.
        if (refDataStructure == null)
        {
            // nothing to do
            log.debug("No reference data structure found, keep current.");
            return inputDataStructure;
        }
        // A null input makes the reference itself the result, not a new structure.
        if (inputDataStructure == null)
        {
            // use reference data structure
            log.debug("No input data structure found, take ref.");
            return refDataStructure;
        }

        // Sized to the reference count because each loop pass appends exactly one definition.
        List<IDataFieldDefinition> dataFieldDefinitionList = new ArrayList<IDataFieldDefinition>(refDataStructure.getNumberOfDataFields());
        if (verbose)
        {
            log.debug("Enrich data structure: \n" + inputDataStructure + "\n to \n" + refDataStructure);
            log.increaseHierarchyLevel();
        }

        IDataFieldDefinition dataFieldDefinition;
        IDataFieldDefinition currentDataFieldDefinition;
        int currentDataFieldDefinitionIndex = 0;
        // Position in the input structure; it advances through skipping and through the return
        // value of enrichDataRecordFieldList.
        int readFieldCounter = 0;
        while (currentDataFieldDefinitionIndex < refDataStructure.getNumberOfDataFields())
        {
            dataFieldDefinition = refDataStructure.getDataFieldDefinition(currentDataFieldDefinitionIndex);
            if (verbose)
            {
                log.debug("Check " + dataFieldDefinition);
            }

            currentDataFieldDefinition = null;
            if (refDataStructure.hasStrictSortOrder())
            {
                // get current data field
                if (inputDataStructure.getNumberOfDataFields() > readFieldCounter)
                {
                    // Strict order pairs by position, with the input definition at the current
                    // input position as the candidate.
                    currentDataFieldDefinition = inputDataStructure.getDataFieldDefinition(readFieldCounter);

                    // check for field skip
                    if ((currentDataFieldDefinition != null) && (currentDataFieldDefinition.getFieldName() != null) && (dataFieldDefinition != null))
                    {
                        // This loop stops at the first remaining reference name that differs from
                        // the candidate name and then makes the current reference definition the
                        // candidate; insert stays false only when every remaining reference name
                        // equals the candidate name.
                        boolean insert = false;
                        for (int i = currentDataFieldDefinitionIndex; insert == false && i < refDataStructure.getNumberOfDataFields(); ++i)
                        {
                            if (verbose)
                            {
                                log.debug("Check " + refDataStructure.getDataFieldDefinition(i).getFieldName() + " ?= "
                                    + currentDataFieldDefinition.getFieldName());
                            }
                            if (refDataStructure.getDataFieldDefinition(i).getFieldName().equalsIgnoreCase(currentDataFieldDefinition.getFieldName()) == false)
                            {
                                if (verbose)
                                {
                                    log.debug("Insert " + dataFieldDefinition);
                                }
                                insert = true;
                                currentDataFieldDefinition = dataFieldDefinition;
                            }
                        }
                        if (insert == false)
                        {
                            // skip field, because not contained in the reference data structure
                            while (inputDataStructure.getNumberOfDataFields() > readFieldCounter + 1
                                && currentDataFieldDefinition.getFieldName().equalsIgnoreCase(dataFieldDefinition.getFieldName()) == false)
                            {
                                if (verbose)
                                {
                                    log.debug("Skip " + currentDataFieldDefinition.getFieldName() + " expect " + dataFieldDefinition.getFieldName());
                                }
                                // Skipping stops at the first input definition named like the
                                // current reference definition, or at the last input definition.
                                currentDataFieldDefinition = inputDataStructure.getDataFieldDefinition(++readFieldCounter);
                            }
                        }
                    }
                }
                else
                {
                    // With the input exhausted there is no candidate, so the reference definition
                    // is used.
                    currentDataFieldDefinition = null;
                }
            }
            else
            {
                // not strict
                if (dataFieldDefinition != null)
                {
                    // look up by field name
                    currentDataFieldDefinition = inputDataStructure.getDataFieldDefinition(dataFieldDefinition.getFieldName());
                }
            }

            // enrich field list
            readFieldCounter = enrichDataRecordFieldList(dataFieldDefinitionList, dataFieldDefinition, currentDataFieldDefinition,
                currentDataFieldDefinitionIndex, readFieldCounter);
            ++currentDataFieldDefinitionIndex;
        }

        // The result takes its order flag from the input structure, while the pairing above used
        // the reference structure's flag.
        IBulkServiceDataStructure result = new BulkServiceDataStructureImpl(inputDataStructure.hasStrictSortOrder(), dataFieldDefinitionList);

        if (verbose)
        {
            log.debug("Enriched result: " + result);
            log.decreaseHierarchyLevel();
        }
        return result;
    }


    /**
     * Appends one definition and returns the next input position. A non-null destination is
     * appended in every branch, so the branches differ only in how the position moves: a static
     * destination that differs from the candidate leaves it unchanged, and all other cases advance
     * it by one.
     */
    protected int enrichDataRecordFieldList(List<IDataFieldDefinition> dataRecordFieldDefinitionList, IDataFieldDefinition destDataFieldDefinition,
        IDataFieldDefinition currentDataFieldDefinition, int currentDataFieldIndex, int inputDataRecordFieldIndex)
    {
        if (verbose)
        {
            log.debug("Enrich " + currentDataFieldDefinition + " to " + destDataFieldDefinition + "...");
        }
        if (verbose)
        {
            log.increaseHierarchyLevel();
        }

        int dataRecordFieldIndex = inputDataRecordFieldIndex;
        // When the candidate was replaced by the destination itself, the equals contract makes the
        // two equal, so the else path runs and the position advances even for a static definition.
        if ((destDataFieldDefinition != null) && (destDataFieldDefinition.equals(currentDataFieldDefinition) == false))
        {
            if (destDataFieldDefinition.getStaticData() != null)
            {
                // insert data field with static data, input index unchanged
                if (verbose)
                {
                    log.debug("Insert data field definition " + currentDataFieldIndex);
                }
                // Static definitions consume no input definition, so the input position stays for
                // the next reference definition.
                dataRecordFieldDefinitionList.add(destDataFieldDefinition);

            }
            else if (destDataFieldDefinition.getDefaultData() != null && currentDataFieldDefinition == null)
            {
                // insert data field with default data
                if (verbose)
                {
                    log.debug("Enrich data field definition " + currentDataFieldIndex);
                }
                dataRecordFieldDefinitionList.add(destDataFieldDefinition);
                // increase input index because of match
                ++dataRecordFieldIndex;

            }
            else
            {
                // keep (or override)
                if (verbose)
                {
                    log.debug("Keep data field definition " + currentDataFieldIndex + ":" + destDataFieldDefinition);
                }
                // A differing input definition is dropped in favour of the reference definition.
                dataRecordFieldDefinitionList.add(destDataFieldDefinition);
                // increase input index because of match
                ++dataRecordFieldIndex;
            }

        }
        else
        {
            // keep the same
            dataRecordFieldDefinitionList.add(currentDataFieldDefinition);

            // increase input index because of match
            ++dataRecordFieldIndex;
        }

        if (verbose)
        {
            log.decreaseHierarchyLevel();
        }
        return dataRecordFieldIndex;
    }

}
