/*
 * Checks a delegate's metadata file for its name, file type and directory, passing the shared
 * error list to a FileValidator built for the delegate's name; the directory check runs only once
 * the file-type check passes.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFileType;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public class DelegateFileValidator implements PostParseDelegateValidator {
  static final String DELEGATE_ELEMENT_TYPE = "delegate";

  /**
   * Directories the delegate file may sit in, built with the default file system's separator, e.g.
   * metadata/entity on Unix.
   */
  private static final Path[] VALID_PATHS = new Path[]{
          Paths.get("metadata", "entity"), Paths.get("extensions", "entity")
  };

  @Override
  public void validate(@NotNull DelegateDataImpl delegateToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    FileValidator fileValidator = new FileValidator(writableMetadataErrorList, delegateToValidate, delegateToValidate.getName());
    fileValidator.validateFilename(DELEGATE_ELEMENT_TYPE);
    // The directory check is skipped for a file whose type is not ENTITY_BASE.
    if (fileValidator.validateFileType(MetadataConfigFileType.ENTITY_BASE)) {
      fileValidator.validateDirectory("Entity.Metadata.Validation.Delegate.WrongDirectory", VALID_PATHS);
    }
  }
}
