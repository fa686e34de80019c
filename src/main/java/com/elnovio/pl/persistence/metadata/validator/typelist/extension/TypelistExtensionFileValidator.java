package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFileType;
import com.elnovio.pl.persistence.metadata.impl.InternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.FileValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Validates that a typelist extension has the correct file name and type and is in the correct folder.
 * Internal typelist extensions must be in metadata/typelist.
 * External typelist extensions must be in extensions/typelist.
 */
public class TypelistExtensionFileValidator implements PostParseTypelistExtensionValidator {
  /**
   * Passed to FileValidator.validateFilename. It is visible to the rest of the package.
   */
  static final String TYPELIST_EXTENSION_ELEMENT_TYPE = "typelist extension";
  private static final String INTERNAL_MESSAGE_KEY = "Entity.Metadata.Validation.Typelist.InternalExtension.WrongDirectory";
  private static final String EXTERNAL_MESSAGE_KEY = "Entity.Metadata.Validation.Typelist.ExternalExtension.WrongDirectory";
  /**
   * Internal extensions are checked against this folder, external ones against the one below.
   */
  private static final Path INTERNAL_EXTENSION_PATH = Paths.get("metadata", "typelist");
  private static final Path EXTERNAL_EXTENSION_PATH = Paths.get("extensions", "typelist");

  /**
   * Runs the check.
   *
   * @param extensionBeingValidated The typelist extension being checked
   * @param writableMetadataService    The Metadata Service (not used by this check)
   * @param writableMetadataErrorList  List that errors will be added to
   */
  @Override
  public void validate(@NotNull TypelistExtensionDataImpl extensionBeingValidated,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    FileValidator fileValidator = new FileValidator(writableMetadataErrorList, extensionBeingValidated, extensionBeingValidated.getTypelistName());
    // The file-name result is ignored, so a bad name does not stop the later checks.
    fileValidator.validateFilename(TYPELIST_EXTENSION_ELEMENT_TYPE);
    // When the file type check fails, the directory check is skipped, so a file of the wrong type
    // gets no directory error.
    if (!fileValidator.validateFileType(MetadataConfigFileType.TYPELIST_EXTENSION)) {
      return;
    }
    // Any extension that is not internal, including another subclass, is checked against the
    // external folder.
    if (extensionBeingValidated instanceof InternalTypelistExtensionDataImpl) {
      fileValidator.validateDirectory(INTERNAL_MESSAGE_KEY, INTERNAL_EXTENSION_PATH);
    } else {
      fileValidator.validateDirectory(EXTERNAL_MESSAGE_KEY, EXTERNAL_EXTENSION_PATH);
    }
  }
}
