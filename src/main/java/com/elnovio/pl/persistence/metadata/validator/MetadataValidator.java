/*
 * Drives validation of all metadata the service holds, with one public method per kind: delegates,
 * typelists, entities, entity extensions and typelist extensions. Each method builds its validator
 * sets fresh, walks the service's collections and hands every item, the service and the shared
 * error list to those sets, so all findings accumulate in one error list. Entity fields are
 * checked only for entities whose entity check passed. Both extension methods first check that
 * each extension targets something that exists before running the per-target validator sets.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.entity.extension.EntityOrDelegateExtensionValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.extension.ExtensionExtendsExistingTypelist;
import com.elnovio.pl.persistence.metadata.validator.typelist.typecode.NoDuplicateTypecodeWithinFileExtension;

import org.jetbrains.annotations.NotNull;

/**
 * Validates the entities, delegates, typelists and their extensions tracked by the metadata service.
 */
public class MetadataValidator {

  /**
   * Supplies the collections walked here and is passed to every validator so they can look up
   * other metadata.
   */
  @NotNull
  private final WritableMetadataService _writableMetadataService;
  /**
   * Every validator invoked here appends to this one list, and nothing in this class reads it.
   */
  @NotNull
  private final WritableMetadataErrorList _writableMetadataErrorList;

  public MetadataValidator(@NotNull WritableMetadataService writableMetadataService,
                           @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    _writableMetadataService = writableMetadataService;
    _writableMetadataErrorList = writableMetadataErrorList;
  }

  /**
   * Both the delegate set and the delegate field set run for every delegate, with no gating
   * between them. The cast assumes the service returns DelegateDataImpl instances, and any other
   * DelegateData would throw ClassCastException.
   */
  public void validateDelegates() {
    DelegateValidatorSet delegateValidatorSet = new DelegateValidatorSet();
    DelegateFieldValidatorSet fieldValidatorSet = new DelegateFieldValidatorSet ();

    for (DelegateData delegateData : _writableMetadataService.getAllDelegates()) {
      delegateValidatorSet.validate((DelegateDataImpl)delegateData, _writableMetadataService, _writableMetadataErrorList);
      fieldValidatorSet.validate(delegateData, _writableMetadataService, _writableMetadataErrorList);
    }
  }

  /**
   * Each typelist is validated first, then each of its typecodes. The typelist's name is passed
   * along because the typecode validator takes it separately.
   */
  public void validateTypelists() {
    TypelistValidatorSet typelistValidatorSet = new TypelistValidatorSet();
    TypecodeValidator typecodeValidator = new TypecodeValidator();

    for (TypelistData typelistData : _writableMetadataService.getAllTypelists()) {
      typelistValidatorSet.validate((TypelistDataImpl)typelistData, _writableMetadataService, _writableMetadataErrorList);

      for (TypecodeData typecodeData : typelistData.getTypecodes()) {
        typecodeValidator.validate(typelistData.getName(), (TypecodeDataImpl)typecodeData, _writableMetadataService, _writableMetadataErrorList);
      }
    }
  }

  /**
   * One EntityValidatorSet is reused for all entities, and its boolean result decides whether
   * EntityFieldValidatorSet runs for that entity.
   */
  public void validateEntities() {
    EntityValidatorSet entityValidatorSet = new EntityValidatorSet();
    EntityFieldValidatorSet fieldsValidator = new EntityFieldValidatorSet();

    for (EntityData entityData : _writableMetadataService.getAllEntities()) {
      // Fields are only validated when the entity itself passed validation
      if (entityValidatorSet.validate((BaseEntityDataImpl)entityData, _writableMetadataService, _writableMetadataErrorList)) {
        fieldsValidator.validate((BaseEntityDataImpl)entityData, _writableMetadataService, _writableMetadataErrorList);
      }
    }
  }

  /**
   * The existence check covers all extensions. After it, extensions are fetched by the name of
   * each entity and then of each delegate, so an extension whose target name matches no entity or
   * delegate is seen only by the existence check.
   */
  public void validateEntityExtensions() {
    validateExtensionsExtendExistingEntity();

    EntityOrDelegateExtensionValidatorSet entityOrDelegateExtensionValidatorSet = new EntityOrDelegateExtensionValidatorSet();

    for (EntityData entityData : _writableMetadataService.getAllEntities()) {
      validateEntityOrDelegateExtensions(entityData.getName(), entityOrDelegateExtensionValidatorSet);
    }

    for (DelegateData delegateData : _writableMetadataService.getAllDelegates()) {
      validateEntityOrDelegateExtensions(delegateData.getName(), entityOrDelegateExtensionValidatorSet);
    }
  }

  public void validateExtensionsExtendExistingEntity() {
    EntityOrDelegateExtensionValidator entityOrDelegateExtensionValidator = new EntityOrDelegateExtensionValidator();

    for (ExtensionDataImpl extensionData : _writableMetadataService.getAllEntityExtensions()) {
      entityOrDelegateExtensionValidator.validate(extensionData, _writableMetadataService, _writableMetadataErrorList);
    }
  }

  public void validateTypelistExtensions() {
    validateExtensionsExtendExistingTypelist();

    TypelistExtensionValidatorSet typelistExtensionValidatorSet = new TypelistExtensionValidatorSet();

    for (String typelistName : _writableMetadataService.getAllTypelistNames()) {
      validateTypelistExtensions(typelistName, typelistExtensionValidatorSet);
    }
  }

  /**
   * Runs over every typelist extension, ahead of the per-typelist checks when called from
   * validateTypelistExtensions.
   */
  public void validateExtensionsExtendExistingTypelist() {
    ExtensionExtendsExistingTypelist existingExtensionValidator = new ExtensionExtendsExistingTypelist();

    for (TypelistExtensionDataImpl typelistExtensionData : _writableMetadataService.getAllTypelistExtensions()) {
      existingExtensionValidator.validate(typelistExtensionData, _writableMetadataService, _writableMetadataErrorList);
    }
  }

  /**
   * A new duplicate-typecode validator is created per call, so one instance serves all extensions
   * of this one typelist name. Each extension passes through the set before its typecodes are
   * checked.
   */
  public void validateTypelistExtensions(String typelistName, TypelistExtensionValidatorSet typelistExtensionValidatorSet) {
    NoDuplicateTypecodeWithinFileExtension noDupeTypecodeValidator = new NoDuplicateTypecodeWithinFileExtension();

    for (TypelistExtensionDataImpl extensionData : _writableMetadataService.getTypelistExtensions(typelistName)) {
      typelistExtensionValidatorSet.validate(extensionData, _writableMetadataService, _writableMetadataErrorList);

      for (TypecodeData typecodeData : extensionData.getTypecodes()) {
        noDupeTypecodeValidator.validate(typecodeData, _writableMetadataService, _writableMetadataErrorList);
      }
    }
  }

  /**
   * Validates only the extensions the service returns for this name. The set instance is supplied
   * by the caller and shared across names.
   */
  public void validateEntityOrDelegateExtensions(@NotNull String entityOrDelegateName, @NotNull EntityOrDelegateExtensionValidatorSet entityOrDelegateExtensionValidatorSet) {
    for (ExtensionDataImpl extensionData : _writableMetadataService.getEntityExtensions(entityOrDelegateName)) {
      entityOrDelegateExtensionValidatorSet.validate(extensionData, _writableMetadataService, _writableMetadataErrorList);
    }
  }

}
