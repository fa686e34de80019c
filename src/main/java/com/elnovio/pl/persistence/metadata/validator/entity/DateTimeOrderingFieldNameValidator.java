/*
 * Checks that each date-time ordering on a persistent entity or a delegate names two columns that
 * the same owner declares among its fields. Both validate overloads pass the owner's fields and
 * orderings to one private helper. The helper builds the set of declared column names once, then
 * checks every ordering against it. Problems are added to the shared error list rather than
 * thrown.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DateTimeOrderingDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseDelegateValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class DateTimeOrderingFieldNameValidator implements PostParseEntityValidator, PostParseDelegateValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Only PersistentEntityDataImpl exposes date-time orderings, so any other entity kind is
    // skipped without error.
    if (entityToValidate instanceof PersistentEntityDataImpl) {
      validateDateTimeOrderings(entityToValidate.getFields(), ((PersistentEntityDataImpl)entityToValidate).getDateTimeOrderings(), writableMetadataErrorList);
    }
  }

  @Override
  public void validate(@NotNull DelegateDataImpl delegateData, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    validateDateTimeOrderings(delegateData.getFields(), delegateData.getDateTimeOrderings(), writableMetadataErrorList);
  }

  /**
   * An empty ordering list adds nothing, whatever the fields are.
   */
  private void validateDateTimeOrderings(@NotNull List<FieldData> fields, @NotNull List<DateTimeOrderingDataImpl> dateTimeOrderings, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // Only EntityColumnDataImpl fields contribute names, so an ordering that names any other kind
    // of field is reported as nonexistent. The set merges duplicate column names and matches names
    // exactly, with case counting.
    Set<String> columnNameSet = fields.stream().filter(EntityColumnDataImpl.class::isInstance).map(EntityColumnDataImpl.class::cast)
      .map(EntityColumnDataImpl::getColumnName).collect(Collectors.toSet());

    for (DateTimeOrderingDataImpl dateTimeOrderingData : dateTimeOrderings) {
      // The two checks are independent, so an ordering can add up to two errors, each with the
      // missing name as its argument. Example: with columns {A, B}, the ordering (A, C) adds one
      // error for C, and (C, D) adds two.
      if (!columnNameSet.contains(dateTimeOrderingData.getFirstColumnName())) {
        writableMetadataErrorList.add(dateTimeOrderingData, "Entity.Metadata.Validation.DateTimeOrderingNonexistentColumn", dateTimeOrderingData.getFirstColumnName());
      }
      if (!columnNameSet.contains(dateTimeOrderingData.getSecondColumnName())) {
        writableMetadataErrorList.add(dateTimeOrderingData, "Entity.Metadata.Validation.DateTimeOrderingNonexistentColumn", dateTimeOrderingData.getSecondColumnName());
      }
    }
  }
}
