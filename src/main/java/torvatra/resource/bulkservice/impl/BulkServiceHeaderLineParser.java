/*
 * Turns a header record into a data structure definition: each field's data text becomes a column
 * name, and an optional trailing parenthesized part sets the size, or size and scale, in place of
 * the field's own values. Every column is defined with type String, and a null record or a null or
 * empty field list yields null instead of a structure.
 */
package torvatra.resource.bulkservice.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.resource.bulkservice.IBulkServiceHeaderLineParser;
import torvatra.util.StringHelper;
import torvatra.validation.ValidationType;
import torvatra.validation.impl.Validator;

/**
 * Helper class which translates the first line of a input file of the bulk service to an {@link IBulkServiceDataStructure}.
 * 
 */
public class BulkServiceHeaderLineParser implements IBulkServiceHeaderLineParser
{
    /**
     * {@inheritDoc}
     */
    @Override
    public IBulkServiceDataStructure parse(IDataRecord dataRecord) throws BulkServiceException
    {
        if (dataRecord == null || dataRecord.getRecordFieldList() == null || dataRecord.getRecordFieldList().size() == 0)
        {
            return null;
        }
        List<IDataFieldDefinition> definitionFieldList = new ArrayList<IDataFieldDefinition>();

        for (IDataField f : dataRecord.getRecordFieldList())
        {
            // String concatenation turns null data into the text "null" rather than failing.
            String fieldName = ("" + f.getData()).trim();
            long size = f.getSize();
            long scale = f.getScale();
            // check if we have a more given information in the header line...
            int idx = fieldName.indexOf('(');
            // Requiring idx > 0 means a name starting with '(' is kept whole. For "Amount(12,2)",
            // idx is 6, the name becomes "Amount" and rest becomes "12,2".
            if (idx > 0)
            {
                String rest = StringHelper.trimRight(fieldName.substring(idx + 1).trim(), ')');
                fieldName = fieldName.substring(0, idx);
                // Do we have a more valid informations?
                // i.e. header info; size, scale ==> Column(12,2)
                // or; size ==> Column(18)
                idx = rest.indexOf(',');
                // With "12,2" the comma at index 2 splits size 12 from scale 2; "18" has no comma
                // and sets only the size.
                if (idx > 0)
                {
                    String valStr = rest.substring(0, idx);
                    // A part that fails the number check leaves the field's own size or scale in
                    // place.
                    if (ValidationType.VALID.equals(Validator.getInstance().checkNumber(valStr)))
                    {
                        size = Long.parseLong(valStr);
                    }
                    valStr = rest.substring(idx + 1);
                    if (ValidationType.VALID.equals(Validator.getInstance().checkNumber(valStr)))
                    {
                        scale = Long.parseLong(valStr);
                    }
                }
                else if (ValidationType.VALID.equals(Validator.getInstance().checkNumber(rest)))
                {
                    size = Long.parseLong(rest);
                }
            }
            else
            {
                // Without parentheses, a data text shorter than the field's own name, such as an
                // empty cell, is replaced by that name.
                if (fieldName.length() < f.getFieldName().length())
                {
                    fieldName = f.getFieldName();
                }
            }
            definitionFieldList.add(new DataFieldDefinition(fieldName, size, scale, true, String.class));
        }
        return new BulkServiceDataStructureImpl(true, definitionFieldList);
    }
}
