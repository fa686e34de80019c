/*
 * Checks each "implements delegate" declaration, whether it sits on an entity that can hold
 * delegates or on a delegate itself. Both entry points reduce to a type plus a list of
 * declarations and hand them to validateImplementedDelegateDeclarations, which looks each delegate
 * up by name in the metadata service. A missing delegate gives a not-found error. A found delegate
 * that declares a required type gives a mismatch error when the declaring type does not satisfy
 * it. Errors attach to each declaration, so one entity can produce several.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainingEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseDelegateValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Ensures that all interface delegates which are implemented are legal implementations. Specifically, checks that:
 * <ol>
 * <li/>Interface delegate exists
 * <li/>Root type of the delegate is compatible with the current entity.
 * </ol>
 *
 */
public class ImplementedDelegateValidator implements PostParseEntityValidator, PostParseDelegateValidator {

    @Override
    public void validate(
            final @NotNull BaseEntityDataImpl entityToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        // Only entities that can contain delegates are checked.
        if (!(entityToValidate instanceof DelegateContainingEntityDataImpl)) {
            return;
        }

        final DelegateContainingEntityDataImpl delegateContainingEntityData =
                (DelegateContainingEntityDataImpl) entityToValidate;

        // getEffectiveEntityType uses the entity's own type for persistent entities and treats
        // non-persistent ones as versionable.
        validateImplementedDelegateDeclarations(
                getEffectiveEntityType(delegateContainingEntityData),
                delegateContainingEntityData.getImplementsDelegateDeclarations(),
                writableMetadataService, writableMetadataErrorList);

    }

    @Override
    public void validate(
            final @NotNull DelegateDataImpl delegateToValidate,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        // For a delegate, its own required type stands in for the implementor's type when checking
        // the delegates it implements.
        validateImplementedDelegateDeclarations(
                delegateToValidate.getRequiresType(),
                delegateToValidate.getImplementsDelegateDeclarations(),
                writableMetadataService, writableMetadataErrorList);
    }

    private void validateImplementedDelegateDeclarations(
            final @NotNull EntityTypeEnum entityType,
            final @NotNull List<ImplementsEntityDataImpl> implementsDelegateDeclarations,
            final @NotNull WritableMetadataService writableMetadataService,
            final @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        for (ImplementsEntityDataImpl implementsDelegateDeclaration : implementsDelegateDeclarations) {
            // The lookup result is cast to DelegateDataImpl, and a null result passes through the
            // cast and is handled on the next line.
            final DelegateDataImpl implementedDelegate = (DelegateDataImpl)
                    writableMetadataService.getDelegate(implementsDelegateDeclaration.getDelegateName());
            if (implementedDelegate == null) {
                writableMetadataErrorList.add(
                        implementsDelegateDeclaration,
                        "Entity.Metadata.Validation.ImplementedDelegate.NotFound",
                        implementsDelegateDeclaration.getDelegateName());

            } else if (implementedDelegate.getRequiresType() != null
                    && !implementorHasRequiredType(implementedDelegate.getRequiresType(), entityType)) {
                // Reached only when the delegate declares a required type, so a delegate without
                // one accepts any implementor. The arguments are the implementor's type, the
                // delegate name and the required type.
                writableMetadataErrorList.add(
                        implementsDelegateDeclaration,
                        "Entity.Metadata.Validation.ImplementedDelegate.BaseTypeDoesNotMatch",
                        entityType, implementsDelegateDeclaration.getDelegateName(),
                        implementedDelegate.getRequiresType());
            }
        }
    }

    /**
     * Maps the delegate's required type to a test on the implementor's type. Most cases ask the
     * same-named isX question of effectiveType, l10ncontainer never matches, and nonkeyable always
     * does. Example: a delegate requiring editable accepts an implementor exactly when its type's
     * isEditable returns true.
     */
    private boolean implementorHasRequiredType(EntityTypeEnum requiredType, EntityTypeEnum effectiveType) {
        switch (requiredType) {
            case editable:
                return effectiveType.isEditable();
            case effdated:
                return effectiveType.isEffDated();
            case effdatedbranch:
                return effectiveType.isEffDatedBranch();
            case effdatedcontainer:
                return effectiveType.isEffDatedContainer();
            case joinarray:
                return effectiveType.isJoinArray();
            case keyable:
                return effectiveType.isKeyable();
            case l10ncontainer:
                return false;
            case nonkeyable:
                return true;
            case retireable:
                return effectiveType.isRetireable();
            case versionable:
                return effectiveType.isVersionable();
            // Any enum constant not listed above throws an AssertionError carrying that constant,
            // so a value without a case here breaks validation of any delegate that requires it.
            default:
                throw new AssertionError(requiredType);
        }
    }

    /**
     * Example: a non-persistent entity implementing a delegate that requires retireable passes
     * only if EntityTypeEnum.versionable.isRetireable() is true, whatever the entity's declared
     * type.
     */
    private EntityTypeEnum getEffectiveEntityType(DelegateContainingEntityDataImpl entity) {
        return entity.isPersistent() ? entity.getEntityType() : EntityTypeEnum.versionable;
    }
}
