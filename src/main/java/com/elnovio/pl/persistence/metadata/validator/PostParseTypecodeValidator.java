/*
 * Base for a check on one typecode. The typelist name is passed separately, and problems go only
 * to the error list.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public abstract class PostParseTypecodeValidator {

  public abstract void validate(@NotNull String typelistName, @NotNull TypecodeData typecodeData, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList);
}
