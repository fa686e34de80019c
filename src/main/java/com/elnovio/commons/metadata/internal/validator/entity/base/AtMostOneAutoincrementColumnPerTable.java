/*
 * Reports a persistent entity that declares more than one autoincrement column, and lists those
 * columns. Only declared fields are counted, and a column counts when its autoincrement setting is
 * non-null, whatever its value. For example, two such columns A and B give the message "has 2
 * autoincrement columns. [A, B]".
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import java.util.ArrayList;
import java.util.List;

public class AtMostOneAutoincrementColumnPerTable implements EntityValidator {
    public void validate(EntityNodeBase entity, ValidatorErrors errors) {
        if (entity.isPersistent()) {
            List<String> autoincrementColumnNames = new ArrayList<String>();
            for (FieldNodeBase fieldData : entity.getDeclaredFields()) {
                if (fieldData instanceof ColumnNode) {
                    ColumnNode columnData = (ColumnNode) fieldData;
                    if (columnData.getAutoIncrement() != null) {
                        autoincrementColumnNames.add(columnData.getColumnName());
                    }
                }
            }
            if (autoincrementColumnNames.size() > 1) {
                errors.addError("Tables are allowed to have at most 1 autoincrement column.  " + entity.getEntityName() + " has " + autoincrementColumnNames.size() + " autoincrement columns. " + autoincrementColumnNames.toString());
            }
        }
    }
}
