/*
 * Reports a typelist whose name differs from the name of the file it was loaded from, with the
 * file's extension dropped.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.internal.validator.TypelistValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.io.File;

/**
 * The name of the typelist should be the same as the name of the file
 */
public class TypelistFileNameIsValid implements TypelistValidator {
  @Override
  public void validate(TypelistNode typelist, ValidatorErrors errors) {
    String typelistName = typelist.getName();
    String fileName = getBaseFileName(typelist);
    if (fileName != null && !typelistName.equals(fileName)) {
      errors.addError("Name mismatch between the file " + fileName + " and the typelist " + typelistName);
    }
  }

  private String getBaseFileName(TypelistNode typelistNode) {
    // With no location or no file there is nothing to compare, and validate skips the check.
    if (typelistNode.getLocation() == null) {
      return null;
    }
    File file = typelistNode.getLocation().getFile();
    if (file == null) {
      return null;
    }
    String fileName = file.getName();
    // Drops the last four characters: Color.xml has length 9, and substring(0, 5) gives Color.
    return fileName.substring(0, fileName.length() - 4);
  }

}
