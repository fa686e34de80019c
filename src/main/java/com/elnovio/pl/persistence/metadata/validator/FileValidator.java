/*
 * Checks how a metadata object's declaring file is named, placed and typed, and reports each
 * mismatch to the error list under a message key. The constructor binds one object, its error list
 * and its expected name. Each check then returns early for generated declarations, which are never
 * inspected for a file.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFileType;
import com.elnovio.pl.persistence.metadata.MetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class FileValidator {

  @NotNull
  private final WritableMetadataErrorList _writableMetadataErrorList;
  @NotNull
  private final MetadataObject _metadataObjectToCheck;
  @NotNull
  private final String _metadataObjectToCheckNameAttribute;

  public FileValidator(@NotNull WritableMetadataErrorList writableMetadataErrorList, @NotNull MetadataObject metadataObjectToCheck, @Nullable String metadataObjectToCheckNameAttribute) {
    _writableMetadataErrorList = writableMetadataErrorList;
    _metadataObjectToCheck = metadataObjectToCheck;
    // A null name becomes "None", so the filename check then compares the file-derived name
    // against that literal.
    _metadataObjectToCheckNameAttribute = metadataObjectToCheckNameAttribute != null ? metadataObjectToCheckNameAttribute : "None";
  }

  public void validateFilename(@NotNull String elementType) {
    if (_metadataObjectToCheck.getDeclLocation().isGenerated()) {
      return;
    }
    String path = _metadataObjectToCheck.getDeclLocation().path();
    String metadataObjectName = new MetadataConfigFile(_metadataObjectToCheck.getDeclLocation().path()).metadataObjectName();

    // The comparison ignores case, so a file-derived name "Claim" matches a name attribute
    // "claim". The error carries the path, the element type and the expected name.
    if (!metadataObjectName.equalsIgnoreCase(_metadataObjectToCheckNameAttribute)) {
      _writableMetadataErrorList.add(_metadataObjectToCheck, "Entity.Metadata.Validation.IllegalFileName", path, elementType, _metadataObjectToCheckNameAttribute);
    }
  }

  /**
   * Returns false only when the type read from the file's path differs from the given content
   * type. Generated declarations count as valid.
   */
  public boolean validateFileType(@NotNull MetadataConfigFileType fileContentType) {
    if (_metadataObjectToCheck.getDeclLocation().isGenerated()) {
      return true;
    }
    MetadataConfigFile metadataConfigFile = new MetadataConfigFile(_metadataObjectToCheck.getDeclLocation().path());
    MetadataConfigFileType expectedFileType = metadataConfigFile.type();
    if (fileContentType != expectedFileType) {
      _writableMetadataErrorList.add(_metadataObjectToCheck, "Entity.Metadata.Validation.BadFileType", expectedFileType, fileContentType);
      return false;
    }
    return true;
  }

  public void validateDirectory(@NotNull @PropertyKey(resourceBundle = "entity-metadata") String messageKey, @NotNull Path... validPaths) {
    if (_metadataObjectToCheck.getDeclLocation().isGenerated()) {
      return;
    }

    // The parent directory's text must end with the text of one of the valid paths; for example,
    // parent /cfg/meta/entity passes for valid path meta/entity. A path with no parent, or an
    // empty validPaths, always falls through to the error.
    Path parentPath = Paths.get(_metadataObjectToCheck.getDeclLocation().path()).getParent();
    if (parentPath != null) {
      for (Path validPath : validPaths) {
        if (parentPath.toString().endsWith(validPath.toString())) {
          return;
        }
      }
    }
    _writableMetadataErrorList.add(_metadataObjectToCheck, messageKey);
  }
}
