/*
 * Contract for checking one field override against its field and its owning entity or delegate,
 * plus a helper for reading override flags written as strings.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public interface PostParseFieldOverrideValidator {

  void validate(@NotNull EntityOrDelegateData entityData, @NotNull FieldDataImpl fieldData, @NotNull FieldOverride fieldOverride, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList);

  /**
   * True only for a non-null value that Boolean.valueOf reads as false, meaning anything other
   * than a case-insensitive "true". So "no" gives true and "TRUE" gives false. Null gives false,
   * since an absent value is not explicitly false.
   */
  static boolean overrideValueIsExplicitlyFalse(String boolValue) {
      return boolValue != null && Boolean.FALSE.equals(Boolean.valueOf(boolValue));
  }
}
