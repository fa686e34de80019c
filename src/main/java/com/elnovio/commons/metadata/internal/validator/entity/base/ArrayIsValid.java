/*
 * Checks each array field declared on an entity against the entity it points to. An array whose
 * target entity is missing, or whose link cannot be resolved, is reported and skips the remaining
 * checks. Otherwise the target must be exportable when both the entity and the array are,
 * versionable when the entity is, and persistent when the entity is. An array without an
 * arrayField is also checked for an ambiguous back-link.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;

import java.util.ArrayList;
import java.util.List;

public class ArrayIsValid implements EntityValidator {
    public void validate(EntityNodeBase entity, ValidatorErrors errors) {
        for (FieldNodeBase field : entity.getDeclaredFields()) {
            if (field instanceof ArrayNode) {
                ArrayNode arrayData = (ArrayNode) field;
                EntityNodeBase arrayEntity = arrayData.getTargetEntity();
                if (arrayEntity == null) {           // array refers to a nonexistent entity
                    errors.addError("The array \"" + arrayData.getColumnName() + "\" on entity \"" +
                            entity.getEntityName() + "\" refers to an array table, \"" + arrayData.getArrayEntity() + "\" that doesn't exist.");
                    continue;
                }
                // Without an explicit arrayField, the back-link has to be found among the target's
                // foreign keys whose entity name matches this entity, ignoring case. A base array
                // ignores foreign keys that are customer extensions, while an extension array
                // counts them all. Two or more matches are reported with their column names, but
                // checking of this array goes on.
                if (arrayData.getArrayField() == null) {
                    //Check if there are more than 1 links to arrayTable
                    List<String> linksPointingBackToUs = new ArrayList<String>();
                    for (FieldNodeBase arrayEntityField : arrayEntity.getFields()) {
                        if (arrayEntityField instanceof ForeignKeyNode) {
                            ForeignKeyNode fk = (ForeignKeyNode) arrayEntityField;
                            String entityName = entity.getEntityName();

                            if (fk.getFKEntity().equalsIgnoreCase(entityName) &&
                                    (arrayData.isCustomerExtension() || !fk.isCustomerExtension())) {
                                linksPointingBackToUs.add(fk.getColumnName());
                            }
                        }
                    }
                    if (linksPointingBackToUs.size() > 1) {
                        errors.addError("The array \"" + arrayData.getColumnName() + "\" on entity \"" +
                                entity.getEntityName() + "\" does not specify an arrayField and it has more than one links pointing back to array table from " + arrayData.getArrayEntity() +
                                ":" + linksPointingBackToUs);
                    }
                }
                // This runs even after an ambiguity error, so one array can receive both messages.
                ILinkNode linkToArray = arrayData.getLink();
                if (linkToArray == null) {   // the key isn't referenced by a foreign key so this array can't be created.
                    errors.addError("The array " + arrayData.getColumnName() + "(arrayField = " + arrayData.getArrayField() + ") on entity " +
                            entity.getEntityName() +
                            " can't be created because the key isn't referenced by a foreign key on " + arrayEntity.getEntityName());
                    continue;
                }

                // An array that is itself not exportable is exempt, even on an exportable entity.
                if (entity.isExportable() && arrayData.isExportable()) {
                    if (!arrayEntity.isExportable()) {
                        errors.addError("The array " + arrayData.getColumnName() + " on entity " + entity.getEntityName() +
                                " is exportable.  That entity the array refers to " + arrayEntity.getEntityName() + " is not exportable");
                    }
                }

                if (entity.getEntityType().isVersionable()) {
                    if (!arrayEntity.getEntityType().isVersionable()) {
                        errors.addError("The array " + arrayData.getColumnName() + " on the versionable entity " + entity.getEntityName() +
                                " refers to the entity " + arrayEntity.getEntityName() + " which is not versionable");
                    }
                }


                if (entity.isPersistent()) {
                    if (!arrayEntity.isPersistent()) {
                        errors.addError("The array \"" + arrayData.getColumnName() + "\" on persistent entity \"" +
                                entity.getEntityName() + "\" refers to a non-persistent entity (\"" + arrayEntity.getEntityName() + "\").  This is not supported.");
                    }
                }
            }
        }
    }
}
