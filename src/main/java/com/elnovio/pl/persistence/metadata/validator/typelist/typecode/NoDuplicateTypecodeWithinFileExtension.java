/*
 * Runs duplicate-typecode detection with each declaration's file extension as the namespace, so
 * codes must be unique across all files sharing an extension.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist.typecode;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public class NoDuplicateTypecodeWithinFileExtension
{
  /**
   * Held for the instance's life so its map spans every call.
   */
  private final NoDuplicateTypecodeValidator _noDuplicateTypecodeValidator = new NoDuplicateTypecodeValidator();

  public void validate
  (
    @NotNull TypecodeData typecodeToValidate,
    @NotNull WritableMetadataService writableMetadataService,
    @NotNull WritableMetadataErrorList writableMetadataErrorList
  )
  {
    // For a path like "lists/state.ttx" the namespace is ".ttx", dot included; paths with no dot
    // are not checked.
    int index = typecodeToValidate.getDeclLocation().path().lastIndexOf( '.' );
    if( index != -1 )
    {
      String fileExtension = typecodeToValidate.getDeclLocation().path().substring( index );
      _noDuplicateTypecodeValidator.validate( fileExtension, typecodeToValidate, writableMetadataService, writableMetadataErrorList );
    }
  }
}
