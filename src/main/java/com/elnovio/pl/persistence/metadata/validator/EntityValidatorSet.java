/*
 * Runs every post-parse check on one entity declaration and tells the caller whether deeper checks
 * are worth doing. Two checks act as gates: the view primary-entity check runs first, then the
 * cyclic-hierarchy check. A false result from either ends validation at once. When both pass, each
 * validator in the fixed array runs in array order and reports problems only by adding to the
 * shared error list. The boolean result therefore means the two gates passed, not that no errors
 * were recorded, and MetadataValidator uses it to decide whether to validate the entity's fields.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.entity.BranchesFieldDeclaredByEffDatedContainerValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.CheckConstraintsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.ColumnNamesAreUniqueValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.CyclicGraphValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.CyclicHierarchyValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.DateTimeOrderingFieldNameValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedBranchContainerFieldDeclaredValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedBranchContainerFieldExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedBranchContainerFieldIsFKValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedBranchTypeExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedBranchTypeIsEffDatedBranchValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedContainerBranchFieldExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedContainerBranchFieldIsArrayValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedContainerBranchFieldIsEffDatedValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedContainerDeclaresBranchesFieldValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedContainerDeclaresTableRegistryValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedContainerFieldDeclaredOnEffDatedBranchValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedContainerFieldPointsToContainerValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedDeclaresBranchTypeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EffDatedTableRegistryDeclaredOnlyByEffDatedContainerValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EntityFileValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EntityIndexesValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EntityIsNotAbstractAndFinalValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.EntityTableNameValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.FieldNamesAreUniqueValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.ImplementedDelegateValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.IndexCannotContainDenormColumnWithIDValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.IndexIsNotDuplicateValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.IndexMaxNameLengthValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.IndexNameIsUniqueValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.IndexSupportsValueSwappingValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.NoDuplicateEntityTableNamesValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.NoDuplicateRemoveIndexValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.RemoveIndexRefersToExistingIndexValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.RemoveIndexRefersToPerfIndexValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.SubtypeDoesNotHaveSelfAsSupertypeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.SubtypeHasSupertypeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.SubviewValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.SupertypeIsNotFinalValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.TypelistTablenameAttribValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.ValidateTypekeyColumnNameValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.ViewEntityPrimaryEntityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SubtypeColumnsAreCompatibleValidator;

import org.jetbrains.annotations.NotNull;

public class EntityValidatorSet {

  /**
   * Held apart from the array because its boolean result is needed to stop validation. It runs
   * second, after the view primary-entity check.
   */
  private final CyclicHierarchyValidator _cyclicHierarchyValidator = new CyclicHierarchyValidator();
  /**
   * Runs first of all checks and is held apart from the array for the same reason, since a false
   * result skips every later check for the entity.
   */
  private final ViewEntityPrimaryEntityValidator _viewEntityPrimaryEntityValidator = new ViewEntityPrimaryEntityValidator();

  /**
   * Each instance is created once per EntityValidatorSet and reused for every entity validated
   * through it, so MetadataValidator.validateEntities shares one set of these validators across
   * all entities in its loop. These validators return nothing, so one that records an error never
   * stops the rest. Adding a check means adding an instance here, and its position fixes when it
   * runs relative to the others.
   */
  private final PostParseEntityValidator[] _validators = new PostParseEntityValidator[]{
    new BranchesFieldDeclaredByEffDatedContainerValidator(),
    new CheckConstraintsValidator(),
    new ColumnNamesAreUniqueValidator(),
    new CyclicGraphValidator(),
    new DateTimeOrderingFieldNameValidator(),
    new ImplementedDelegateValidator(),
    new EffDatedBranchContainerFieldDeclaredValidator(),
    new EffDatedBranchContainerFieldExistsValidator(),
    new EffDatedBranchContainerFieldIsFKValidator(),
    new EffDatedBranchTypeExistsValidator(),
    new EffDatedBranchTypeIsEffDatedBranchValidator(),
    new EffDatedContainerBranchFieldExistsValidator(),
    new EffDatedContainerBranchFieldIsArrayValidator(),
    new EffDatedContainerBranchFieldIsEffDatedValidator(),
    new EffDatedContainerDeclaresBranchesFieldValidator(),
    new EffDatedContainerDeclaresTableRegistryValidator(),
    new EffDatedContainerFieldDeclaredOnEffDatedBranchValidator(),
    new EffDatedContainerFieldPointsToContainerValidator(),
    new EffDatedDeclaresBranchTypeValidator(),
    new EffDatedTableRegistryDeclaredOnlyByEffDatedContainerValidator(),
    new EntityFileValidator(),
    new EntityIndexesValidator(),
    new EntityIsNotAbstractAndFinalValidator(),
    new EntityTableNameValidator(),
    new FieldNamesAreUniqueValidator(),
    new IndexCannotContainDenormColumnWithIDValidator(),
    new IndexIsNotDuplicateValidator(),
    new IndexMaxNameLengthValidator(),
    new IndexNameIsUniqueValidator(),
    new IndexSupportsValueSwappingValidator(),
    new NoDuplicateEntityTableNamesValidator(),
    new NoDuplicateRemoveIndexValidator(),
    new RemoveIndexRefersToExistingIndexValidator(),
    new RemoveIndexRefersToPerfIndexValidator(),
    new SubtypeColumnsAreCompatibleValidator(),
    new SubtypeDoesNotHaveSelfAsSupertypeValidator(),
    new SubtypeHasSupertypeValidator(),
    new SubviewValidator(),
    new SupertypeIsNotFinalValidator(),
    new TypelistTablenameAttribValidator(),
    new ValidateTypekeyColumnNameValidator(),
  };

  /**
   * Validates that this entity has been declared properly.
   */
  public boolean validate(@NotNull BaseEntityDataImpl entityToValidate,
      @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    // A false result returns before the cyclic-hierarchy check and the array run, so the entity's
    // fields are not validated either. Any errors this check recorded stay in the error list.
    if (!_viewEntityPrimaryEntityValidator.validate(entityToValidate, writableMetadataService, writableMetadataErrorList)) {
      return false;
    }

    // Reached only when the view primary-entity check passed. Stopping here keeps the array
    // validators from ever seeing an entity that failed this check.
    if (!_cyclicHierarchyValidator.validate(entityToValidate, writableMetadataService, writableMetadataErrorList)) {
      return false;
    }

    // Every validator runs even if earlier ones added errors, so a single entity can collect
    // several independent errors in one pass.
    for (PostParseEntityValidator validator : _validators) {
      validator.validate(entityToValidate, writableMetadataService, writableMetadataErrorList);
    }

    // Returns true even when array validators recorded errors, so callers that need the error
    // state must read the error list.
    return true;
  }
}
