/*
 * Post-parse field check on a field's tag list: each tag must be among the tag names declared in
 * the metadata service, and no tag name may appear twice on the same field. validateField walks
 * the tags in list order and passes each one to both helpers. A set of names seen so far is shared
 * across the loop so that the second helper can spot repeats.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldTagData;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that the tags of a field are declared and are not used more than once on that field.
 */
public final class FieldTagsValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull final FieldDataImpl fieldToValidate, @NotNull final WritableMetadataService writableMetadataService, @NotNull final WritableMetadataErrorList errorList) {

    final List<FieldTagData> fieldTagsToValidate = fieldToValidate.getTags();
    // An empty tag list returns early and skips the lookup of declared tags.
    if (fieldTagsToValidate.isEmpty()) {
      return;
    }

    final String fieldName = fieldToValidate.getName();
    final Set<String> declaredTagNames = writableMetadataService.getFieldTags();
    // The set is created fresh for each call, so duplicates are found only within one field, never
    // across fields.
    final Set<String> usedTagNames = new HashSet<String>();

    // A tag that is both undeclared and repeated gets two separate errors, one from each helper.
    for (final FieldTagData fieldTagData : fieldTagsToValidate) {
      validateFieldTagIsDeclared(fieldTagData, declaredTagNames, fieldName, errorList);
      validateFieldTagIsNotUsedMultipleTimes(usedTagNames, fieldTagData, fieldName, errorList);
    }
  }

  private static void validateFieldTagIsDeclared(@NotNull final FieldTagData fieldTagToValidate, @NotNull final Set<String> declaredFieldTags, @NotNull final String fieldName, @NotNull final WritableMetadataErrorList errorList) {

    final String tagName= fieldTagToValidate.name();
    if (!declaredFieldTags.contains(tagName)) {
      errorList.add(fieldTagToValidate, "Entity.Metadata.Validation.Tag.NotDeclared", fieldName, tagName);
    }
  }

  /**
   * Adds the name to the set the first time it is seen and reports every later occurrence. For
   * tags [a, b, a, a] the set ends as {a, b} and two errors are reported, one for each extra a.
   */
  public static void validateFieldTagIsNotUsedMultipleTimes(@NotNull final Set<String> usedTagNames, @NotNull final FieldTagData fieldTagToValidate, @NotNull final String fieldName, @NotNull final WritableMetadataErrorList errorList) {

    final String tagName = fieldTagToValidate.name();
    if (usedTagNames.contains(tagName)) {
      errorList.add(fieldTagToValidate, "Entity.Metadata.Validation.Tag.UsedMoreThanOnce", fieldName, tagName);
    } else {
      usedTagNames.add(tagName);
    }
  }
}
