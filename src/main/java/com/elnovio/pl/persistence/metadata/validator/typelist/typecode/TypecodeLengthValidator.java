/*
 * Reports typecodes whose code is longer than the fixed maximum, passing the code and the limit to
 * the error list.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist.typecode;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypecodeValidator;

import org.jetbrains.annotations.NotNull;

public class TypecodeLengthValidator extends PostParseTypecodeValidator
{
  /**
   * Maximum allowed length of a typecode.
   */
  final static int MAX_TYPECODE_LENGTH = 50;

  @Override
  public void validate
  (
    @NotNull String owningTypelistName,
    @NotNull TypecodeData typecodeToValidate,
    @NotNull WritableMetadataService writableMetadataService,
    @NotNull WritableMetadataErrorList writableMetadataErrorList
  )
  {
    // A missing code cannot be measured, so no error is raised here.
    if( typecodeToValidate.getCode() == null )
    {
      return;
    }
    // Length is counted in Java chars of the code as declared: a 50-char code passes, a 51-char
    // one is reported.
    if( typecodeToValidate.getCode().length() > MAX_TYPECODE_LENGTH )
    {
      writableMetadataErrorList.add( typecodeToValidate, "Entity.Metadata.Validation.TypecodeTooLong", typecodeToValidate.getCode(), MAX_TYPECODE_LENGTH );
    }
  }
}
