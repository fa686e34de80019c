package com.elnovio.pl.metadata.codegen.validation;

import com.elnovio.pl.persistence.metadata.MetadataErrorList;

/**
 * The modules metadata validator interface.
 * Wraps and exposes selected methods of the metadata validator.
 */
public interface Validator {

  /**
   * Validates all entity extensions.
   * Errors and their locations are stored in {@link #getErrorList()}.
   */
  public void validateEntityExtensions();

  /**
   * Validates all extensions of typelists.
   * Errors and their locations are stored in {@link #getErrorList()}.
   */
  public void validateTypelistExtensions();

  /**
   * Validates the extensions of an entity.
   * Errors and their locations are stored in {@link #getErrorList()}.
   * @param entityName name of the entity whose extensions should be validated
   */
  public void validateEntityExtensions(String entityName);

  /**
   * Validates that all extensions extend existing entities.
   * Errors and their locations are stored in {@link #getErrorList()}.
   */
  public void validateExtensionsExtendExistingEntity();

  /**
   * Validates extensions of a typelist.
   * Errors and their locations are stored in {@link #getErrorList()}.
   * @param typelistName name of the typelist whose extensions should be validated
   */
  public void validateTypelistExtensions(String typelistName);

  /**
   * Validates that all extensions extend existing typelists.
   * Errors and their locations are stored in {@link #getErrorList()}.
   */
  public void validateExtensionsExtendExistingTypelist();

  /**
   * Validates all delegates, entities, and typelists.
   * Errors and their locations are stored in {@link #getErrorList()}.
   */
  public void validateAll();

  /**
   * Returns the error list where validation errors are stored.
   * @return the error list containing errors from validating metadata objects
   */
  public MetadataErrorList getErrorList();
}
