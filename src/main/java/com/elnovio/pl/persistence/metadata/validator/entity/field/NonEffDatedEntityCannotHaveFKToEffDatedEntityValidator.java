package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that foreign keys not marked as non-effdated and declared on non-effdated entities do not point to EffDated entities.
 * Rules are enforced for FK columns on an entity and associated delegates.
 */
public class NonEffDatedEntityCannotHaveFKToEffDatedEntityValidator implements PostParseFieldValidator {

    @Override
    public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList) {
        if (!(fieldToValidate instanceof ForeignKeyColumnData)) {
            return;
        }

        // check that we have a FK to an Eff Dated
        ForeignKeyColumnData foreignKey = (ForeignKeyColumnData) fieldToValidate;

        // A foreign key marked non-effdated is exempt, whatever it points to.
        if (foreignKey.isNonEffDated()) {
            return;
        }

        // A null target, or one of any other entity data type, is not checked.
        if (!(foreignKey.getTargetEntity() instanceof BaseEntityDataImpl)) {
            return;
        }

        BaseEntityDataImpl targetEntity = (BaseEntityDataImpl) foreignKey.getTargetEntity();
        // Only keys to eff-dated targets are restricted; a target with a null entity type counts
        // as not eff-dated.
        if ((targetEntity.getEntityType() == null) || !targetEntity.getEntityType().isEffDated()) {
            return;
        }

        EntityData declaringType = foreignKey.getDeclaringType();
        // The key is declared either on an entity or on a delegate, and each source has its own
        // rule and error key.
        if (declaringType instanceof BaseEntityDataImpl) {
            // FK declared on an entity
            // check that the declaringEntity is also EffDated (or an EffDatedBranch)
            BaseEntityDataImpl sourceEntity = ((BaseEntityDataImpl) declaringType);
            EntityTypeEnum entityType = sourceEntity.getEntityType();
            // On the source side a null entity type is a violation, unlike on the target side; an
            // eff-dated branch source is accepted.
            if ((entityType == null) || (!entityType.isEffDated() && !entityType.isEffDatedBranch())) {
                // sourceEntity should be effDated. Add the error.
                errorList.add(fieldToValidate, "Entity.Metadata.Validation.FKFromNonEffDatedEntityToEffDatedEntity", fieldToValidate.getName(), targetEntity.getName(), declaringType.getName());
            }
        }
        else {
            DelegateData delegate = foreignKey.getDelegate();
            // If the delegate is not a DelegateDataImpl, no error is raised.
            if (delegate instanceof DelegateDataImpl) {
                // FK column declared on a delegate
                // sourceDelegate must be required EffDated (or an EffDatedBranch)
                DelegateDataImpl sourceDelegateImpl = (DelegateDataImpl) delegate;
                EntityTypeEnum requiresType = sourceDelegateImpl.getRequiresType();
                // The delegate's required type decides, not the delegate itself; a null required
                // type is a violation.
                if ((requiresType == null) || (!requiresType.isEffDated() && !requiresType.isEffDatedBranch())) {
                    // sourceDelegate should be required effDated. Add the error.
                    errorList.add(fieldToValidate, "Entity.Metadata.Validation.FKFromNonRequiredEffDatedDelegateToEffDatedEntity", foreignKey.getName(), targetEntity.getName(), sourceDelegateImpl.getName());
                }
            }
        }
    }
}
