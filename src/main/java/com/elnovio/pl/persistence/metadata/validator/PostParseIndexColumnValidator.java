/*
 * Contract for checking one column of one index. The owning persistent entity and the index are
 * passed with the column so a check can relate the column to both.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public interface PostParseIndexColumnValidator {

  void validate(@NotNull PersistentEntityDataImpl entityData, @NotNull IndexDataImpl indexData, @NotNull IndexColDataImpl indexColData, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList);
}
