package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a typelist extension names a typelist known to the metadata service.
 */
public class ExtensionExtendsExistingTypelist implements PostParseTypelistExtensionValidator {

  /**
   * Runs the check.
   *
   * @param extensionBeingValidated The typelist extension being checked
   * @param writableMetadataService    The Metadata Service used to look up the extended typelist
   * @param writableMetadataErrorList  List of errors to which to add errors
   */
  @Override
  public void validate(@NotNull TypelistExtensionDataImpl extensionBeingValidated,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // An extension with no typelist name is skipped rather than reported as extending something
    // nonexistent.
    if (extensionBeingValidated.getTypelistName() == null) {
      return;
    }
    if (writableMetadataService.getTypelist(extensionBeingValidated.getTypelistName()) == null) {
      writableMetadataErrorList.add(extensionBeingValidated, "Entity.Metadata.Validation.TypelistExtensionExtendsNonexistent", extensionBeingValidated.getTypelistName());
    }
  }
}
