/*
 * Adapts the Validator interface onto a MetadataValidator built in the constructor from the given
 * service and error list. Most methods forward one call; the per-name methods also pass a
 * validator set held in a field. validateAll runs delegates, typelists, then entities.
 * getErrorList returns the list handed to the constructor.
 */
package com.elnovio.pl.metadata.codegen.validation.impl;

import com.elnovio.pl.metadata.codegen.validation.Validator;
import com.elnovio.pl.persistence.metadata.MetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.EntityOrDelegateExtensionValidatorSet;
import com.elnovio.pl.persistence.metadata.validator.MetadataValidator;
import com.elnovio.pl.persistence.metadata.validator.TypelistExtensionValidatorSet;

import org.jetbrains.annotations.NotNull;

/**
 * A modules metadata validation proxy that merely forwards the request to a real metadata validator.
 */
public class ValidatorImpl implements Validator {

  /**
   * Created once per instance and reused by every call of validateEntityExtensions(String).
   */
  private final EntityOrDelegateExtensionValidatorSet _entityOrDelegateExtensionValidatorSet = new EntityOrDelegateExtensionValidatorSet();
  /**
   * Created once per instance and reused by every call of validateTypelistExtensions(String).
   */
  private final TypelistExtensionValidatorSet _typelistExtensionValidatorSet = new TypelistExtensionValidatorSet();

  @NotNull
  private final MetadataValidator _metadataValidator;
  @NotNull
  private final MetadataErrorList _metadataErrorList;

  public ValidatorImpl(@NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // The same object is passed to the MetadataValidator below, so getErrorList returns the list
    // that validator was given.
    _metadataErrorList = writableMetadataErrorList;
    _metadataValidator = new MetadataValidator(writableMetadataService, writableMetadataErrorList);
  }

  @Override
  public void validateEntityExtensions() {
    _metadataValidator.validateEntityExtensions();
  }

  @Override
  public void validateTypelistExtensions() {
    _metadataValidator.validateTypelistExtensions();
  }

  @Override
  public void validateEntityExtensions(String entityName) {
    // Unlike the no-argument overload, this forwards to the entity-or-delegate method together
    // with the shared set.
    _metadataValidator.validateEntityOrDelegateExtensions(entityName, _entityOrDelegateExtensionValidatorSet);
  }

  @Override
  public void validateExtensionsExtendExistingEntity() {
    _metadataValidator.validateExtensionsExtendExistingEntity();
  }

  @Override
  public void validateTypelistExtensions(String typelistName) {
    _metadataValidator.validateTypelistExtensions(typelistName, _typelistExtensionValidatorSet);
  }

  @Override
  public void validateExtensionsExtendExistingTypelist() {
    _metadataValidator.validateExtensionsExtendExistingTypelist();
  }

  @Override
  public void validateAll() {
    // Runs the three passes in this fixed order; nothing here checks for errors between passes, so
    // every pass runs.
    _metadataValidator.validateDelegates();
    _metadataValidator.validateTypelists();
    _metadataValidator.validateEntities();
  }

  @Override
  public MetadataErrorList getErrorList() {
    return _metadataErrorList;
  }
}
