/*
 * Checks that a newer version of a mapping stays compatible with an older one, reporting into a
 * comparison object through the hooks of BaseVersionComparator. For each matched pair of mappers,
 * compareTypes compares their schema definitions with a schema comparator, checks that the roots
 * are contravariant, and then hands the pair to the base implementation. compareProperties checks
 * that property paths are covariant. Both entry points reject any mode set other than OUTPUT
 * alone. The remaining overrides supply mapping-specific display keys for the base class's
 * warnings and errors.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.SchemaVersionComparator;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.util.Pair;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class MappingVersionComparator extends BaseVersionComparator {

  /**
   * entry method for kicking off compare of a mapping with all its recursively combined mappings.
   *
   * @param comparisonModes - set of modes to run the comparison in. Valid modes are {@link Mode}.
   * @param mapping - the mapping whose combined (after cascading dominance) set will be compared.
   * @param mappingLoader - function to load combines from their fullyQualified name.
   * @param validationResult - the result object to store results of the comparison in.
   */
  public static void compareMappingWithCombinedMappings(@NotNull EnumSet<Mode>comparisonModes, @NotNull JsonMappingImpl mapping, @NotNull Function<String, JsonMappingImpl> mappingLoader, @NotNull JsonValidationResult validationResult ) {
    // Delegates to the inherited static routine. The loader resolves each combine by fully
    // qualified name so the whole combined set can be compared.
    compareBaseWithCombinedBases(comparisonModes, mapping, mappingLoader, validationResult);
  }

  /**
   * Package-private. The filter, modes and combination flag are kept by the base class, which
   * exposes them as fields that compareTypes reuses for the schema comparator.
   */
  MappingVersionComparator(
      @NotNull EnumSet<Mode> comparisonModes,
      @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter,
      boolean combinationComparison) {
    super(comparisonModes, typeFilter, combinationComparison);
  }

  @Override
  protected void compareTypes(@NotNull BaseVersionComparison comparison, @NotNull JsonBaseTypeImpl newerBaseType, @NotNull JsonBaseTypeImpl olderBaseType) {
    // Validates the modes before the casts below. The casts assume the base class only passes
    // mapper instances here.
    checkMode();
    JsonMapperImpl newerMapper = (JsonMapperImpl) newerBaseType;
    JsonMapperImpl olderMapper = (JsonMapperImpl) olderBaseType;
    // A failed lookup is recorded as an issue and yields null. This skips the schema check but
    // still lets the root and property checks run.
    JsonSchemaDefinitionImpl newerSchemaDefinition = wrappedGetSchemaDefinition(comparison, newerMapper);
    JsonSchemaDefinitionImpl olderSchemaDefinition = wrappedGetSchemaDefinition(comparison, olderMapper);
    if (newerSchemaDefinition != null && olderSchemaDefinition != null) {
      String newMapperName = newerMapper.getName();
      String newerSchemaDefinitionFQN = newerSchemaDefinition.getFullyQualifiedName();
      String olderSchemaDefinitionFQN = olderSchemaDefinition.getFullyQualifiedName();
      // The schema comparator comes from the newer definition's container and gets the same modes,
      // filter and combination flag, so both comparisons follow one set of settings.
      SchemaVersionComparator schemaComparator = newerSchemaDefinition.getContainer().createComparator(_comparisonModes, _typeFilter, _combinationComparison);
      // Each schema issue is re-reported at the newer definition's location under a mapping key.
      // It keeps its severity and embeds its own localized message along with the mapper name and
      // both definition names.
      schemaComparator.compareReferencedTypes(newerSchemaDefinition, olderSchemaDefinition)
                            .getIssues().forEach(i -> comparison.addIssue(newerSchemaDefinition.getLocation().getLocations(), i.getSeverity(), "Java.Json.Mapping.Comparison.IncompatibleSchemaDefinition",
                                                                          newMapperName, newerSchemaDefinitionFQN, olderSchemaDefinitionFQN, i.localizeMessage()));
    }

    // contravariantRoot returns false when the newer root cannot stand in for the older one. The
    // error then names both roots.
    if (!newerMapper.contravariantRoot(olderMapper)) {
      comparison.addError(newerMapper.getLocation().getLocations(), "Java.Json.Mapping.Comparison.IncompatibleRoot", newerMapper.getName(), newerMapper.getRoot(), olderMapper.getRoot());
    }
    // The base comparison runs last and always runs, even when a schema definition failed to load.
    super.compareTypes(comparison, newerMapper, olderMapper);
  }

  private void checkMode() {
    // Passes only when OUTPUT is present and INPUT is absent. For example, {OUTPUT} passes, while
    // {INPUT, OUTPUT} and the empty set both throw.
    if (_comparisonModes.contains(Mode.INPUT) || !_comparisonModes.contains(Mode.OUTPUT)) {
      throw new UnsupportedOperationException("Only OUTPUT mode comparison supported for mappers");
    }
  }

  private JsonSchemaDefinitionImpl wrappedGetSchemaDefinition(@NotNull BaseVersionComparison comparison, @NotNull JsonMapperImpl mapper) {
    try {
      return mapper.getSchemaDefinition();
    } catch (JsonValidationException e) {
      comparison.addJsonValidationException(e);
      return null;
    }
  }

  @Override
  protected void compareProperties(@NotNull JsonBasePropertyImpl newerBaseProperty, @NotNull JsonBasePropertyImpl olderBaseProperty, @NotNull BaseVersionComparison comparison) {
    checkMode();
    JsonMappingPropertyImpl newerProperty = (JsonMappingPropertyImpl) newerBaseProperty;
    JsonMappingPropertyImpl olderProperty = (JsonMappingPropertyImpl) olderBaseProperty;
    // covariantPath returns null when the paths are compatible. Otherwise it returns the newer and
    // older path type names, which feed the error message.
    Pair<String, String> pathTypeNames = newerProperty.covariantPath(olderProperty);
    if (pathTypeNames != null) {
      comparison.addError(newerProperty.getLocation().getLocations(),
          "Java.Json.Mapping.Comparison.IncompatiblePropertyPath",
          newerProperty.getSourceQualifiedName(),
          newerProperty.getPath(), pathTypeNames.getFirst(),
          olderProperty.getPath(), pathTypeNames.getSecond());
    }
  }

  /**
   * This hook and the two after it are invoked by the base class. Each only chooses the
   * mapping-specific display key and its arguments.
   */
  @Override
  protected void addMajorVersionPolicyWarning(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison) {
    comparison.addWarning(location.getLocations(), "Java.Json.Mapping.Comparison.MajorVersionPolicyViolation");
  }

  @Override
  protected void addMissingTypeError(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison, @NotNull String typeName) {
    comparison.addError(location.getLocations(), "Java.Json.Mapping.Comparison.MissingMapper", typeName);
  }

  @Override
  protected void addMissingPropertyError(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison, @NotNull JsonBaseTypeImpl type, @NotNull String missingPropertyName) {
    comparison.addError(location.getLocations(), "Java.Json.Mapping.Comparison.MissingProperty", type.getName(), missingPropertyName);
  }

  @Override
  protected JsonValidationIssue createIssueWithCombinationHeader(@NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity, @NotNull String displayKey, @NotNull Object... args) {
    // The inner message is localized first, then embedded as the last argument of a header naming
    // the newer and older bases being combined.
    String wrappedMessage = DisplayKey.get(displayKey, args);
    return new JsonValidationIssue(locations, severity ,"Java.Json.Mapping.Comparison.CombinationHeader", _newerBase.getFullyQualifiedName(), _olderBase.getFullyQualifiedName(), wrappedMessage);
  }

}
