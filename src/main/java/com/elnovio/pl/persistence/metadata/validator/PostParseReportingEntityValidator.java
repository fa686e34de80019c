/*
 * Contract for an entity check that returns whether the entity passed, unlike
 * PostParseEntityValidator, which lets a caller stop further checks on a false result.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public interface PostParseReportingEntityValidator  {

  boolean validate(@NotNull BaseEntityDataImpl entityData, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList);
}
