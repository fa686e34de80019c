/*
 * Checks one scalar column override from an entity extension against the field it overrides and
 * against the earlier overrides of that field. Each problem is added as a keyed error to the
 * shared error list, and checking goes on after it. The entry point runs a fixed series of
 * separate checks: data type compatibility, what a non-extendable target permits, localization,
 * linguistic search and column parameters. Several checks cast every entry of previousOverrides to
 * ScalarColumnOverride, so callers must pass only scalar overrides there. One override can
 * therefore produce several errors.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.LocalizationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnParametersValidator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ScalarColumnOverrideValidator {

  /**
   * Column parameters an override may set even when the extended entity or delegate is not
   * extendable. validateOverrideIsAllowed reports any other parameter name on such an override.
   */
  static final Set<String> COLUMN_PARAMETER_NAMES_THAT_CAN_IGNORE_EXTENDABLE = ImmutableSet.of(
      "logicalSize",
      "validator"
  );


  private ScalarColumnOverrideValidator() {
  }


  /**
   * Every check runs even after an earlier one has reported an error, so errors add up, and the
   * call order only sets the order in which they are added. previousOverrides is read as the
   * earlier overrides of the same field, and the localization and column parameter checks compare
   * against it.
   */
  static void validate(
      @NotNull EntityOrDelegateData extendedEntityOrDelegate,
      @NotNull ScalarColumnDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull DeclLocation overriddenFieldDeclLocation,
      @NotNull ScalarColumnOverride overrideToValidate,
      @NotNull List<FieldOverride> previousOverrides,
      @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    validateOverrideCreateHistogram();
    validateOverrideDataType(overriddenField, overriddenFieldName, overrideToValidate, writableMetadataService, writableMetadataErrorList);
    validateOverrideIsAllowed(extendedEntityOrDelegate, overriddenFieldName, overrideToValidate, writableMetadataErrorList);
    validateOverrideLocalization(extendedEntityOrDelegate, overriddenField, overriddenFieldName, overrideToValidate, previousOverrides, writableMetadataErrorList);
    validateOverrideSupportsLinguisticSearch(overriddenField, overriddenFieldName, overriddenFieldDeclLocation, overrideToValidate, writableMetadataErrorList);
    validateOverrideColumnParameters(overriddenFieldName, overrideToValidate, previousOverrides, writableMetadataErrorList);
  }

  private static void validateOverrideDataType(
      @NotNull ScalarColumnDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull ScalarColumnOverride overrideToValidate,
      @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    // With no data type on the override there is no type change to check.
    String overrideDataTypeName = overrideToValidate.getDataTypeName();
    if (overrideDataTypeName == null) {
      return;
    }

    String overriddenDataTypeName = overriddenField.getDataTypeName();
    DataTypeDefinition overriddenDataTypeDefinition = writableMetadataService.getDataType(overriddenDataTypeName);
    DataTypeDefinition overrideDataTypeDefinition = writableMetadataService.getDataType(overrideDataTypeName);

    // Two types are compatible when their value type names match, so differently named definitions
    // sharing one value type pass. If the metadata service knows either type name, but not both,
    // this check adds nothing.
    if (overriddenDataTypeDefinition != null
        && overrideDataTypeDefinition != null
        && !Objects.equals(overrideDataTypeDefinition.getValueTypeName(), overriddenDataTypeDefinition.getValueTypeName())) {

      writableMetadataErrorList.add(
          overrideToValidate,
          "Entity.Metadata.Validation.Field.Override.IncompatibleDataType",
          overriddenFieldName,
          overrideDataTypeName,
          overriddenDataTypeName,
          overriddenField.getDeclLocation()
      );
    }
  }

  private static void validateOverrideIsAllowed(
      @NotNull EntityOrDelegateData extendedEntityOrDelegate,
      @NotNull String overriddenFieldName,
      @NotNull ScalarColumnOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    // None of the restrictions below apply to an extendable target.
    if (extendedEntityOrDelegate.isExtendable()) {
      return;
    }

    if (overrideToValidate.hasAttributes()) {
      writableMetadataErrorList.add(
          overrideToValidate,
          "Entity.Metadata.Validation.Field.Override.AttributesNotAllowedOnNonExtendableEntity",
          overriddenFieldName,
          extendedEntityOrDelegate.getName()
      );
    }

    // This error is attached to the localization element rather than to the override, so its
    // location is the localization's own declaration.
    LocalizationDataImpl overrideLocalization = overrideToValidate.getLocalization();
    if (overrideLocalization != null) {
      writableMetadataErrorList.add(
          overrideLocalization,
          "Entity.Metadata.Validation.Field.Override.LocalizationNotAllowedOnNonExtendableEntity", overriddenFieldName, extendedEntityOrDelegate.getName()
      );
    }

    if (overrideToValidate.hasTags()) {
      writableMetadataErrorList.add(
          overrideToValidate,
          "Entity.Metadata.Validation.Field.Override.TagsNotAllowedOnNonExtendableEntity",
          overriddenFieldName,
          extendedEntityOrDelegate.getName()
      );
    }

    // Each disallowed parameter gets its own error. For example, an override with logicalSize,
    // validator and one other parameter yields exactly one error, for the other parameter.
    for (ColumnParameterData overrideColumnParameter : overrideToValidate.getColumnParameters()) {
      String overrideColumnParameterName = overrideColumnParameter.name();
      if (!COLUMN_PARAMETER_NAMES_THAT_CAN_IGNORE_EXTENDABLE.contains(overrideColumnParameterName)) {
        writableMetadataErrorList.add(
            overrideColumnParameter,
            "Entity.Metadata.Validation.Field.Override.ColumnParameterNotAllowedOnNonExtendableEntity",
            overrideColumnParameterName,
            overriddenFieldName,
            extendedEntityOrDelegate.getName()
        );
      }
    }
  }

  // Performs no checks at present.
  private static void validateOverrideCreateHistogram() {
  }

  private static void validateOverrideLocalization(
      @NotNull EntityOrDelegateData extendedEntityOrDelegate,
      @NotNull ScalarColumnDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull ScalarColumnOverride overrideToValidate,
      @NotNull List<FieldOverride> previousOverrides,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    // validateOverrideIsAllowed also inspects the localization, so on a non-extendable target one
    // localization can draw an error from each method.
    LocalizationDataImpl overrideLocalization = overrideToValidate.getLocalization();
    if (overrideLocalization == null) {
      return;
    }

    validateFieldIsNotAlreadyLocalized(overriddenField, overriddenFieldName, overrideLocalization, previousOverrides, writableMetadataErrorList);
    // The effective-dated check needs the entity type of EntityDataImpl, so a target of any other
    // type skips it.
    if (extendedEntityOrDelegate instanceof EntityDataImpl) {
      validateOverrideLocalizationIsNotUniqueOnEffectiveDatedEntity((EntityDataImpl) extendedEntityOrDelegate, overriddenFieldName, overrideLocalization, writableMetadataErrorList);
    }
  }

  private static void validateFieldIsNotAlreadyLocalized(
      @NotNull ScalarColumnDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull LocalizationDataImpl overrideLocalization,
      @NotNull List<FieldOverride> previousOverrides,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    // A localization on the base field is checked first and ends the method, so each call adds at
    // most one LocalizationAlreadyDefined error.
    LocalizationDataImpl overriddenFieldLocalization = overriddenField.getLocalization();
    if (overriddenFieldLocalization != null) {
      addLocalizationAlreadyDefinedError(overriddenFieldName, overrideLocalization, writableMetadataErrorList, overriddenFieldLocalization);
      return;
    }

    // The loop stops at the first earlier override that has a localization, so the error cites
    // that override's location. The cast requires every previous override to be a
    // ScalarColumnOverride, and any other type throws ClassCastException.
    for (FieldOverride previousOverride : previousOverrides) {
      LocalizationDataImpl previousOverrideLocalization = ((ScalarColumnOverride) previousOverride).getLocalization();
      if (previousOverrideLocalization != null) {
        addLocalizationAlreadyDefinedError(overriddenFieldName, overrideLocalization, writableMetadataErrorList, previousOverrideLocalization);
        return;
      }
    }
  }

  /**
   * The last argument is the existing localization whose location the error cites. Whatever its
   * name says, callers pass either the field's own localization or one from a previous override.
   */
  private static void addLocalizationAlreadyDefinedError(@NotNull String overriddenFieldName, LocalizationDataImpl overrideLocalization,
                                                         @NotNull WritableMetadataErrorList writableMetadataErrorList, LocalizationDataImpl overriddenFieldLocalization) {
    writableMetadataErrorList.add(overrideLocalization, "Entity.Metadata.Validation.Field.Override.LocalizationAlreadyDefined", overriddenFieldName, overriddenFieldLocalization.getDeclLocation());
  }

  private static void validateOverrideLocalizationIsNotUniqueOnEffectiveDatedEntity(
      @NotNull EntityDataImpl extendedEntity,
      @NotNull String overriddenFieldName,
      @NotNull LocalizationDataImpl overrideLocalization,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    // Both conditions must hold. A unique localization on an effective-dated entity is rejected,
    // while a non-unique localization, or any localization on an entity that is not
    // effective-dated, passes.
    if (extendedEntity.getEntityType().isEffDated() && overrideLocalization.isUnique()) {
      writableMetadataErrorList.add(
          overrideLocalization,
          "Entity.Metadata.Validation.Field.Override.CreatesUniqueLocalizationOnEffectiveDatedEntity",
          overriddenFieldName,
          extendedEntity.getName()
      );
    }
  }

  private static void validateOverrideSupportsLinguisticSearch(
      @NotNull ScalarColumnDataImpl overriddenField,
      @NotNull String overriddenFieldName,
      @NotNull DeclLocation overriddenFieldDeclLocation,
      @NotNull ScalarColumnOverride overrideToValidate,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    // Only an explicit false on an override of a field that supports linguistic search is an
    // error. An absent setting passes, and so does turning the feature on. The error cites the
    // declaration location the caller supplied for the field.
    if (overrideToValidate.getSupportsLinguisticSearch().isPresent()
        && overriddenField.supportsLinguisticSearch()
        && !overrideToValidate.supportsLinguisticSearch()) {

      writableMetadataErrorList.add(
          overrideToValidate,
          "Entity.Metadata.Validation.Field.Override.DoesNotSupportLinguisticSearchButFieldSupportsLinguisticSearch",
          overriddenFieldName,
          overriddenFieldDeclLocation
      );
    }
  }

  private static void validateOverrideColumnParameters(
      @NotNull String overriddenFieldName,
      @NotNull ScalarColumnOverride overrideToValidate,
      @NotNull List<FieldOverride> previousOverrides,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    List<ColumnParameterData> overrideColumnParameters = overrideToValidate.getColumnParameters();
    if (overrideColumnParameters.isEmpty()) {
      return;
    }

    // The same set is passed to the helper for every parameter so that it can spot a name repeated
    // within this one override.
    Set<String> usedColumnParameterNames = new HashSet<>();
    for (ColumnParameterData overrideColumnParameterToValidate : overrideColumnParameters) {
      ColumnParametersValidator.validateColumnParameterIsNotUsedMultipleTimes(
          usedColumnParameterNames,
          overrideColumnParameterToValidate,
          overriddenFieldName,
          writableMetadataErrorList
      );

      // This runs for each parameter, including one just reported as a duplicate.
      validateOverrideColumnParameterValuesAreConsistent(overrideColumnParameterToValidate, overriddenFieldName, previousOverrides, writableMetadataErrorList);
    }
  }

  private static void validateOverrideColumnParameterValuesAreConsistent(
      @NotNull ColumnParameterData overrideColumnParameterToValidate,
      @NotNull String overriddenFieldName,
      @NotNull List<FieldOverride> previousOverrides,
      @NotNull WritableMetadataErrorList writableMetadataErrorList
  ) {
    // The map is rebuilt for every parameter checked. Because putIfAbsent keeps the first entry
    // for each name, the earliest previous override that set a name is the one compared against.
    Map<String, ColumnParameterData> previousOverrideColumnParametersMap = new HashMap<>();
    for (FieldOverride previousOverride : previousOverrides) {
      for (ColumnParameterData previousOverrideColumnParameter : ((ScalarColumnOverride) previousOverride).getColumnParameters()) {
        previousOverrideColumnParametersMap.putIfAbsent(previousOverrideColumnParameter.name(), previousOverrideColumnParameter);
      }
    }

    String columnParameterName = overrideColumnParameterToValidate.name();
    ColumnParameterData previousOverrideColumnParameter = previousOverrideColumnParametersMap.get(columnParameterName);
    // A parameter that no previous override set may take any value.
    if (previousOverrideColumnParameter == null) {
      return;
    }

    String expectedColumnParameterValue = previousOverrideColumnParameter.value();
    String actualColumnParameterValue = overrideColumnParameterToValidate.value();
    // Objects.equals treats two nulls as equal. Example: a previous override set logicalSize to
    // 100 and this one sets 200, which gives one error with 200 as actual, 100 as expected and the
    // earlier declaration's location.
    if (!Objects.equals(actualColumnParameterValue, expectedColumnParameterValue)) {
      writableMetadataErrorList.add(
          overrideColumnParameterToValidate,
          "Entity.Metadata.Validation.Field.Override.InconsistentColumnParameterValue",
          overriddenFieldName,
          columnParameterName,
          actualColumnParameterValue,
          expectedColumnParameterValue,
          previousOverrideColumnParameter.getDeclLocation()
      );
    }
  }

}
