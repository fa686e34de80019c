/*
 * Checks each override declared in an entity or delegate extension against the field it targets
 * and against earlier overrides of the same field. validate first checks the override's type
 * against the field and stops on a mismatch. Otherwise it checks whether the extended type permits
 * the override, compares attribute values and tags with what was recorded before, runs the mixin
 * checks, then dispatches to a kind-specific validator. Two maps on the instance, keyed by entity
 * or delegate name and then field name, carry earlier overrides and tags from call to call. One
 * instance must therefore see every extension of a type for the consistency checks to mean
 * anything.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.HistogramCreatingField;
import com.elnovio.pl.persistence.metadata.NullableField;
import com.elnovio.pl.persistence.metadata.ValidationTriggerField;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayOverride;
import com.elnovio.pl.persistence.metadata.impl.ColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyOverride;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.FieldTagData;
import com.elnovio.pl.persistence.metadata.impl.HistogramCreatingFieldOverride;
import com.elnovio.pl.persistence.metadata.impl.NullableFieldOverride;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneOverride;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.ValidationTriggerFieldOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldOverrideValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.FieldTagsValidator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Stateful validator for overrides that have been declared in entity or delegate extensions.
 * <p>
 * The following validations will be performed on each field override <i>individually</i>:
 * <ul>
 *     <li>Override type must be compatible with overridden field type</li>
 *     <li>Once a field has been overridden, all subsequent overrides must specify the same values of each
 *     attribute</li>
 * </ul>
 */
public final class FieldOverrideValidator implements PostParseFieldOverrideValidator {

  /**
   * Overrides that reached the end of validate, grouped by entity or delegate name and then by
   * overridden field name, in the order they were seen; later overrides of the same field are
   * compared against these lists.
   */
  private final Map<String, ListMultimap<String, FieldOverride>> _entityOrDelegateNameToFieldOverridesMap = new HashMap<>();
  /**
   * Known tags per entity or delegate and field, keyed by tag name; each field's inner map is
   * seeded with the field's own tags on first use, and the first value seen for a tag name stays
   * as the reference for later overrides.
   */
  private final Map<String, Map<String, Map<String, FieldTagData>>> _entityOrDelegateNameToFieldTagsMap = new HashMap<>();

  @Override
  public void validate(
      @NotNull EntityOrDelegateData extendedEntityOrDelegate,
      @NotNull FieldDataImpl overriddenField,
      @NotNull FieldOverride overrideToValidate,
      @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    String extendedEntityOrDelegateName = extendedEntityOrDelegate.getName();
    String overriddenFieldName = overriddenField.getName();
    DeclLocation overriddenFieldDeclLocation = overriddenField.getDeclLocation();

    // computeIfAbsent creates the per-type multimap the first time a name is seen, so all later
    // calls for the same entity or delegate share it.
    ListMultimap<String, FieldOverride> fieldNameToOverridesMultimap = _entityOrDelegateNameToFieldOverridesMap.computeIfAbsent(
        extendedEntityOrDelegateName,
        k -> ArrayListMultimap.create()
    );

    // Guava's ArrayListMultimap.get returns a view that is empty, never null, for an unseen field;
    // the current override is added only at the end of validate, so it is never compared against
    // itself.
    List<FieldOverride> previousOverrides = fieldNameToOverridesMultimap.get(overriddenFieldName);

    // Because of this early return, an override of the wrong type is never recorded, so it cannot
    // make later overrides of the field look inconsistent.
    if (!validateOverrideType(overriddenField, overriddenFieldName, overrideToValidate, writableMetadataErrorList)) {
      //If the overridden field and the override are not compatible, the additional validations below are skipped
      return;
    }

    // Errors from this check and the ones after it are only collected; none of them stops the
    // remaining steps.
    validateFieldOverrideIsAllowed(
        extendedEntityOrDelegate,
        overriddenFieldName,
        overrideToValidate,
        writableMetadataErrorList);

    validateOverrideAttributesAreConsistent(
        overriddenFieldName,
        overrideToValidate,
        previousOverrides,
        writableMetadataErrorList);

    validateOverrideTags(
        extendedEntityOrDelegateName,
        overriddenField,
        overriddenFieldName,
        overrideToValidate,
        writableMetadataErrorList);

    // Mixin checks run whichever branch of the dispatch below later handles the pair.
    validateMixinOverrides(
        overriddenField,
        overriddenFieldName,
        overriddenFieldDeclLocation,
        overrideToValidate,
        writableMetadataErrorList);

    // Only the first pair where both the field and the override have the matching implementation
    // class runs. Passing validateOverrideType does not guarantee a match here, because that check
    // uses the override's declared field class rather than this fixed list of pairs.
    if (overriddenField instanceof EntityColumnDataImpl && overrideToValidate instanceof ColumnOverride) {
      ColumnOverrideValidator.validate(
          extendedEntityOrDelegate,
          (EntityColumnDataImpl) overriddenField,
          overriddenFieldName,
          overriddenFieldDeclLocation,
          (ColumnOverride) overrideToValidate,
          previousOverrides,
          writableMetadataService,
          writableMetadataErrorList);
    }
    else if (overriddenField instanceof ArrayDataImpl && overrideToValidate instanceof ArrayOverride) {
      ArrayOverrideValidator.validate();
    }
    else if (overriddenField instanceof EdgeForeignKeyDataImpl && overrideToValidate instanceof EdgeForeignKeyOverride) {
      EdgeForeignKeyOverrideValidator.validate(
          (EdgeForeignKeyDataImpl) overriddenField,
          overriddenFieldName,
          overriddenFieldDeclLocation,
          (EdgeForeignKeyOverride) overrideToValidate,
          writableMetadataErrorList);
    }
    else if (overriddenField instanceof OneToOneDataImpl && overrideToValidate instanceof OneToOneOverride) {
      OneToOneOverrideValidator.validate();
    }
    else {
      // Any other combination ends validation with an IllegalStateException instead of a metadata
      // error.
      throwExceptionForMissingOverrideConsistencyValidator(overrideToValidate);
      return; // exit early: the following line doesn't make sense for an invalid override
    }

    // Recording last keeps previousOverrides limited to earlier overrides during the checks above;
    // later calls for the same entity and field will compare against this one.
    fieldNameToOverridesMultimap.put(overriddenFieldName, overrideToValidate);
  }

  /**
   * Returns true when the field is an instance of the class the override declares it can target.
   * For example, an override whose field class is EntityColumnDataImpl passes for any
   * EntityColumnDataImpl field. On false it has already added the IncompatibleOverrideType error
   * with both element names and the field's declaration location.
   */
  private boolean validateOverrideType(
      @NotNull FieldDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull FieldOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (overrideToValidate.getOverrideFieldClass().isInstance(overriddenField)) {
      // compatible types
      return true;
    }
    writableMetadataErrorList.add(
        overrideToValidate,
        "Entity.Metadata.Validation.Field.Override.IncompatibleOverrideType",
        overriddenFieldName,
        overrideToValidate.getOverrideElementName(),
        overriddenField.getFieldElementName(),
        overriddenField.getDeclLocation());
    return false;
  }

  /**
   * When the extended type is not extendable, adds NotAllowedOnNonExtendableEntity for any
   * override that is not a ScalarColumnOverride; it only reports and does not stop the later
   * checks.
   */
  private void validateFieldOverrideIsAllowed(
      @NotNull EntityOrDelegateData extendedEntityOrDelegate,
      @NotNull String overriddenFieldName,
      @NotNull FieldOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (extendedEntityOrDelegate.isExtendable()) {
      // all overrides are allowed on extendable entities
      return;
    }
    if (!(overrideToValidate instanceof ScalarColumnOverride)) {
      // non-extendable entities support scalar column overrides only
      writableMetadataErrorList.add(
          overrideToValidate,
          "Entity.Metadata.Validation.Field.Override.NotAllowedOnNonExtendableEntity",
          overrideToValidate.getOverrideElementName(),
          overriddenFieldName,
          extendedEntityOrDelegate.getName());
    }
  }

  /**
   * Compares each attribute of the new override with the same attribute in every earlier override
   * of the field. An earlier override that does not set the attribute is skipped, and each earlier
   * one with a different value adds its own error, so one attribute can produce several errors.
   * For example, if one earlier override set an attribute to true and this one sets it to false,
   * the error gives false, true and that earlier override's location.
   */
  private void validateOverrideAttributesAreConsistent(
      @NotNull String overriddenFieldName,
      @NotNull FieldOverride overrideToValidate,
      @NotNull List<FieldOverride> previousOverrides,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    for (Map.Entry<String, String> overrideAttribute : overrideToValidate.attributes()) {
      String overrideAttributeName = overrideAttribute.getKey();
      String overrideAttributeValue = overrideAttribute.getValue();
      for (FieldOverride previousOverride : previousOverrides) {
        String previousOverrideAttributeValue = previousOverride.getAttributeValue(overrideAttributeName);
        if (previousOverrideAttributeValue == null) {
          // the previous override does not override this attribute
          continue;
        }
        if (!previousOverrideAttributeValue.equals(overrideAttributeValue)) {
          writableMetadataErrorList.add(
              overrideToValidate,
              "Entity.Metadata.Validation.Field.Override.InconsistentAttributeValue",
              overriddenFieldName,
              overrideAttributeName,
              overrideAttributeValue,
              previousOverrideAttributeValue,
              previousOverride.getDeclLocation());
        }
      }
    }
  }

  /**
   * Checks the override's tags for repeats within this override and for agreement with tags
   * already known for the field, then records them.
   */
  private void validateOverrideTags(
      @NotNull String extendedEntityOrDelegateName,
      @NotNull FieldDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull FieldOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    List<FieldTagData> overrideTags = overrideToValidate.getTags();

    // An override without tags leaves the tag map untouched, so the field's own tags are not
    // seeded until a tagged override arrives.
    if (overrideTags.isEmpty()) {
      return;
    }

    Map<String, Map<String, FieldTagData>> fieldTagsMap = _entityOrDelegateNameToFieldTagsMap.computeIfAbsent(
        extendedEntityOrDelegateName,
        k -> new HashMap<>()
    );

    Map<String, FieldTagData> previousTagsMap = fieldTagsMap.get(overriddenFieldName);
    // On the first tagged override of this field, the map is seeded with the field's declared tags
    // so that overrides are checked against them; putIfAbsent keeps the first of any repeated tag
    // name.
    if (previousTagsMap == null) {
      previousTagsMap = new HashMap<>();
      fieldTagsMap.put(overriddenFieldName, previousTagsMap);
      for (FieldTagData overriddenFieldTag : overriddenField.getTags()) {
        previousTagsMap.putIfAbsent(overriddenFieldTag.name(), overriddenFieldTag);
      }
    }

    // The set is new for each override, so the repeat check covers only this override's tag list;
    // agreement with other overrides goes through previousTagsMap.
    Set<String> usedTagNames = new HashSet<>();
    for (FieldTagData overrideTagToValidate : overrideTags) {

      FieldTagsValidator.validateFieldTagIsNotUsedMultipleTimes(
          usedTagNames,
          overrideTagToValidate,
          overriddenFieldName,
          writableMetadataErrorList);

      validateTagValuesAreConsistent(
          overrideTagToValidate,
          previousTagsMap,
          overriddenFieldName,
          writableMetadataErrorList);

      // putIfAbsent keeps the earliest value as the reference. If the field declares tag x with
      // value a and this override gives b, an error is added and a stays, so a later override that
      // also gives b is flagged again.
      previousTagsMap.putIfAbsent(overrideTagToValidate.name(), overrideTagToValidate);
    }
  }

  /**
   * Objects.equals treats two null tag values as equal, while a null and a non-null value differ.
   * The error gives the new value, the expected value and where the reference tag was declared.
   */
  private void validateTagValuesAreConsistent(
      @NotNull FieldTagData overrideTagToValidate,
      @NotNull Map<String, FieldTagData> previousTagsMap,
      @NotNull String overriddenFieldName,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    String tagName = overrideTagToValidate.name();

    FieldTagData previousTag = previousTagsMap.get(tagName);
    if (previousTag == null) {
      // no previous tags named [tagName]
      return;
    }

    String expectedTagValue = previousTag.value();
    String actualTagValue = overrideTagToValidate.value();

    if (!Objects.equals(actualTagValue, expectedTagValue)) {
      writableMetadataErrorList.add(
          overrideTagToValidate,
          "Entity.Metadata.Validation.Tag.InconsistentValue",
          overriddenFieldName,
          tagName,
          actualTagValue,
          expectedTagValue,
          previousTag.getDeclLocation());
    }
  }

  /**
   * The three checks are independent ifs, not a chain, so a field implementing several of these
   * mixin interfaces gets every matching check. Each check also needs the override to implement
   * the matching override interface.
   */
  private void validateMixinOverrides(
      @NotNull FieldDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull DeclLocation overriddenFieldDeclLocation,
      @NotNull FieldOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    if (overriddenField instanceof HistogramCreatingField && overrideToValidate instanceof HistogramCreatingFieldOverride) {
      HistogramCreatingFieldOverrideValidator.validate();
    }

    if (overriddenField instanceof NullableField && overrideToValidate instanceof NullableFieldOverride) {
      NullableFieldOverrideValidator.validate(
          (NullableField) overriddenField,
          overriddenFieldName,
          overriddenFieldDeclLocation,
          (NullableFieldOverride) overrideToValidate,
          writableMetadataErrorList);
    }

    if (overriddenField instanceof ValidationTriggerField && overrideToValidate instanceof ValidationTriggerFieldOverride) {
      ValidationTriggerFieldOverrideValidator.validate();
    }
  }

  /**
   * Always throws an IllegalStateException naming the override's runtime class; it never returns
   * normally.
   */
  static void throwExceptionForMissingOverrideConsistencyValidator(@NotNull FieldOverride overrideToValidate) {
    throw new IllegalStateException("No consistency validator found for " + overrideToValidate.getClass().getName());
  }
}
