/*
 * Merges a schema with every schema named in its combine list into one new JsonSchemaImpl. The
 * originating schema goes first in the list, and each scalar attribute is picked by firstNonNull
 * over that list, so list order decides which source supplies a value. Definitions and properties
 * that share a key are merged in turn through their properties, items and constraints. A combined
 * schema that fails to load is recorded as an error and skipped, except for a circular load, which
 * propagates.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonDocumentCacheImpl;
import com.elnovio.pl.json.base.JsonDocumentCombiner;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JsonSchemaCombiner extends JsonDocumentCombiner {

  /**
   * With no combines the same instance is returned, so no copy is made.
   */
  public static JsonSchemaImpl processCombines(JsonSchemaImpl pSchema, JsonValidationResult validationResult, Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    List<String> combines = pSchema.getCombines();
    if (combines.isEmpty()) {
      return pSchema;
    }
    List<JsonSchemaImpl> schemasToCombine = new ArrayList<>();
    // Putting the originating schema first gives it priority in every firstNonNull choice below.
    schemasToCombine.add(pSchema);
    for (String combine : combines) {
      // CircularLoadException is rethrown before the generic catch, which would otherwise turn it
      // into an ordinary combine error and hide the cycle.
      try {
        schemasToCombine.add(schemaLoader.apply(combine).getBase());
      } catch (JsonDocumentCacheImpl.CircularLoadException circular) {
        // rethrow circular dependency error.
        throw circular;
      } catch (Exception e) {
        // The issue points at the x-gw-combine property of the originating schema and names the
        // failing combine, this schema and the cause; the loop goes on, so the remaining combines
        // are still merged.
        validationResult.addIssue(new JsonValidationIssue(
            pSchema.getLocation().getPropertyLocations("x-gw-combine"),
            JsonValidationIssueSeverity.Error,
            "Java.Json.Schema.Validation.BadCombineWithReason",
            combine,
            pSchema.getFullyQualifiedName(),
            e.getMessage()
        ));
      }
    }
    // An instance is needed because the merge helpers are passed as method references to inherited
    // instance methods.
    return new JsonSchemaCombiner().combineSchemas(pSchema, schemasToCombine, schemaLoader);
  }

  private JsonSchemaImpl combineSchemas(JsonSchemaImpl originatingSchema, List<JsonSchemaImpl> schemasToCombine, Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    // Name, version, combine list and direct imports come only from the originating schema. For
    // import aliases found in several schemas the first list entry wins: if the originating schema
    // and a combined one both define an alias, the originating schema's target is kept.
    return new JsonSchemaImpl(createLocation(schemasToCombine), originatingSchema.getName(), originatingSchema.getVersion(),
        firstNonNull(schemasToCombine, JsonSchemaImpl::getTitle),
        firstNonNull(schemasToCombine, JsonSchemaImpl::getDescription),
        firstNonNull(schemasToCombine, JsonSchemaImpl::getXmlNamespace),
        null, originatingSchema.getCombines(),
        combineMaps(schemasToCombine, JsonBaseImpl::getImportFQNs, list -> list.get(0)),
        originatingSchema.getDirectImports(), combineMaps(schemasToCombine, this::getDefinitions, this::combineDefinitions), schemaLoader);
  }

  @SuppressWarnings({"unchecked", "RedundantCast"})
  private Map<String, JsonSchemaDefinitionImpl> getDefinitions(JsonSchemaImpl schema) {
    // The unchecked cast narrows the map's value type so combineMaps can pass lists of
    // JsonSchemaDefinitionImpl to combineDefinitions.
    return (Map<String, JsonSchemaDefinitionImpl>) schema.getDefinitions();
  }

  private JsonSchemaDefinitionImpl combineDefinitions(List<JsonSchemaDefinitionImpl> definitions) {
    // Definitions merged here are those sharing a key across schemas, in the same source order as
    // the schema list.
    return new JsonSchemaDefinitionImpl(createLocation(definitions),
        firstNonNull(definitions, JsonBaseTypeImpl::getName),
        firstNonNull(definitions, JsonSchemaDefinitionImpl::getTitle),
        firstNonNull(definitions, JsonSchemaDefinitionImpl::getDescription),
        combineRequiredProperties(definitions),
        combineMaps(definitions, this::getProperties, this::combineProperties),
        combineProperties(definitions.stream().map(JsonSchemaDefinitionImpl::getDefaultProperty)
            .filter(Objects::nonNull).collect(Collectors.toList())),
        combineExtensions(definitions.stream().map(JsonSchemaDefinitionImpl::getExtensions).collect(Collectors.toList())));
  }

  @SuppressWarnings({"unchecked", "RedundantCast"})
  private Map<String, JsonSchemaPropertyImpl> getProperties(JsonSchemaDefinitionImpl definition) {
    return (Map<String, JsonSchemaPropertyImpl>) definition.getNamedProperties();
  }

  private List<String> combineRequiredProperties(List<JsonSchemaDefinitionImpl> definitions) {
    // Required names are concatenated with duplicates kept: ["a"] and ["a","b"] give
    // ["a","a","b"].
    return definitions.stream().flatMap(d -> d.getRequiredPropertyNames().stream()).collect(Collectors.toList());
  }

  private JsonSchemaPropertyImpl combineProperties(List<JsonSchemaPropertyImpl> properties) {
    // Returns null for an empty list, which happens when none of the definitions has a default
    // property.
    if(properties.size() == 0) {
      return null;
    }
    // Constraints and extensions are merged over all properties, while items are merged only from
    // properties that have them.
    return new JsonSchemaPropertyImpl(createLocation(properties),
        firstNonNull(properties, JsonBasePropertyImpl::getName),
        firstNonNull(properties, JsonSchemaPropertyImpl::getOriginalReferenceString),
        firstNonNull(properties, JsonSchemaPropertyImpl::getType),
        firstNonNull(properties, JsonSchemaPropertyImpl::getFormat),
        firstNonNull(properties, JsonSchemaPropertyImpl::getXGwType),
        firstNonNull(properties, JsonSchemaPropertyImpl::getTitle),
        firstNonNull(properties, JsonSchemaPropertyImpl::getDescription),
        firstNonNull(properties, JsonSchemaPropertyImpl::getRawDefaultValue),
        combineConstraints(properties.stream().map(JsonSchemaPropertyImpl::getConstraints).collect(Collectors.toList())),
        combineItems(properties.stream().map(JsonSchemaPropertyImpl::getItems).filter(Objects::nonNull).collect(Collectors.toList())),
        combineExtensions(properties.stream().map(JsonSchemaPropertyImpl::getExtensions).collect(Collectors.toList())));
  }

  private JsonSchemaItemsImpl combineItems(List<JsonSchemaItemsImpl> items) {
    // Null when no merged property had items, so the result is not an array of unknown items.
    if(items.isEmpty()) {
      return null;
    }
    return new JsonSchemaItemsImpl(createLocation(items),
        firstNonNull(items, JsonSchemaItemsImpl::getType),
        firstNonNull(items, JsonSchemaItemsImpl::getFormat),
        firstNonNull(items, JsonSchemaItemsImpl::getXGwType),
        firstNonNull(items, JsonSchemaItemsImpl::getRef),
        combineConstraints(items.stream().map(JsonSchemaItemsImpl::getConstraints).collect(Collectors.toList())),
        combineExtensions(items.stream().map(JsonSchemaItemsImpl::getExtensions).collect(Collectors.toList())));
  }

  private JsonSchemaPropertyConstraints combineConstraints(List<JsonSchemaPropertyConstraints> constraints) {
    // Each constraint field is chosen on its own by firstNonNull, so a merged property can take
    // its maximum from one source and its minimum from another.
    return new JsonSchemaPropertyConstraints(
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getExclusiveMaximum),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getExclusiveMinimum),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getMaxItems),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getMaxLength),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getMaximum),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getMinLength),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getMinItems),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getMinimum),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getMultipleOf),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getPattern),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getUniqueItems),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getReadOnly),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::isXmlAttribute),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getXmlName),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getEnumValues),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getXGwNullable),
        firstNonNull(constraints, JsonSchemaPropertyConstraints::getExportEnumeration)
    );
  }
}
