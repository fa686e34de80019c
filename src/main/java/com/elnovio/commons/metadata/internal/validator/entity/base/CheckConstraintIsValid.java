/*
 * Requires every check constraint on a persistent entity to set at least one of predicate and
 * stagingtablepredicate. One error naming the constraint's description is reported only when both
 * are null, so either one alone is enough.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.CheckConstraintNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

public class CheckConstraintIsValid implements EntityValidator {
    public void validate(EntityNodeBase entity, ValidatorErrors errors) {
        if (entity.isPersistent()) {
            for (CheckConstraintNode checkConstraint : entity.getCheckConstraints()) {
                String predicate = checkConstraint.getPredicate();
                if (predicate == null) {
                    // The staging predicate is read only when the main predicate is null.
                    String stagingTablePredicate = checkConstraint.getStagingTablePredicate();
                    if (stagingTablePredicate == null) {
                        errors.addError("Neither the predicate and stagingtablepredicate attributes is set in the check constraint with description \"" + checkConstraint.getDesc() +
                                "\" on entity \"" + entity.getEntityName() + "\" are null.  At least one of them must be specified.");
                    }
                }
            }
        }
    }
}
