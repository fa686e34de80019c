/*
 * Contract for each check in EntityValidatorSet's array: it inspects one entity and returns
 * nothing, so it can never stop the checks that follow it.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public interface PostParseEntityValidator {

  void validate(@NotNull BaseEntityDataImpl entityData, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList);
}
