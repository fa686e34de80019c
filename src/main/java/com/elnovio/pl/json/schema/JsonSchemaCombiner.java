/*
 * Merges a schema with the schemas named in its combine list into one new schema. The originating
 * schema is placed first in every list given to firstNonNull and the map combiners, ahead of the
 * combined schemas in combine-list order. Definitions that share a key across schemas are merged
 * into one definition, which in turn merges its properties, items and constraints field by field.
 * A combined schema that fails to load becomes an error issue and is left out, except for a
 * circular-load exception, which propagates to the caller.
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

  public static JsonSchemaImpl processCombines(JsonSchemaImpl schema, JsonValidationResult validationResult, Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    List<String> combines = schema.getCombines();
    // With nothing to combine, the same instance is returned and no new schema is built.
    if (combines.isEmpty()) {
      return schema;
    }
    List<JsonSchemaImpl> schemasToCombine = new ArrayList<>();
    // The originating schema goes first, so its values lead every list that is merged below.
    schemasToCombine.add(schema);
    for (String combine : combines) {
      try {
        schemasToCombine.add(schemaLoader.apply(combine).getBase());
      } catch (JsonDocumentCacheImpl.CircularLoadException e) {
        // A circular load is rethrown unchanged, so it is not recorded as an ordinary combine
        // issue by the catch below.
        throw e;
      } catch (Exception e) {
        // The issue points at the x-gw-combine locations and names the combine, this schema and
        // the cause. The loop then continues with the next combine.
        validationResult.addIssue(new JsonValidationIssue(schema.getLocation().getLocations("x-gw-combine"), JsonValidationIssueSeverity.Error, "Java.Json.Schema.Validation.BadCombineWithReason",
                new Object[]{combine, schema.getFullyQualifiedName(), e.getMessage()}));
      }
    }
    // The merge helpers are instance methods used as method references, so a combiner instance is
    // created for each combine.
    return new JsonSchemaCombiner().combineSchemas(schema, schemasToCombine, schemaLoader);
  }

  private JsonSchemaImpl combineSchemas(JsonSchemaImpl originatingSchema, List<JsonSchemaImpl> schemasToCombine, Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    // Name, version, class, suppressed warnings, combine list and direct imports come only from
    // the originating schema. Imports with the same key keep the first value in the list.
    return JsonSchemaImplFactory.create(originatingSchema.getClass(), createLocation(schemasToCombine), originatingSchema.getName(), originatingSchema.getVersion(),
            firstNonNull(schemasToCombine, JsonSchemaImpl::getTitle),
            firstNonNull(schemasToCombine, JsonSchemaImpl::getDescription),
            firstNonNull(schemasToCombine, JsonSchemaImpl::getXmlNamespace),
            null,
            originatingSchema.getXGwSuppressWarnings(),
            originatingSchema.getCombines(),
            combineMaps(schemasToCombine, JsonBaseImpl::getImportFQNs, values -> values.get(0)),
            originatingSchema.getDirectImports(),
            combineMaps(schemasToCombine, this::getDefinitions, this::combineDefinitions),
            schemaLoader);
  }

  private Map<String, JsonSchemaDefinitionImpl> getDefinitions(JsonSchemaImpl schema) {
    // An unchecked cast, used so that definition maps can be merged as JsonSchemaDefinitionImpl
    // values.
    return (Map<String, JsonSchemaDefinitionImpl>) schema.getDefinitions();
  }

  private JsonSchemaDefinitionImpl combineDefinitions(List<JsonSchemaDefinitionImpl> definitions) {
    // Receives every definition that shares one key. The default property is merged only from
    // definitions that have one, so the result is null when none does.
    return new JsonSchemaDefinitionImpl(
            createLocation(definitions),
            firstNonNull(definitions, JsonBaseTypeImpl::getName),
            firstNonNull(definitions, JsonSchemaDefinitionImpl::getTitle),
            firstNonNull(definitions, JsonSchemaDefinitionImpl::getDescription),
            combineRequiredProperties(definitions),
            combineMaps(definitions, this::getProperties, this::combineProperties),
            combineProperties(definitions.stream()
                    .map(JsonSchemaDefinitionImpl::getDefaultProperty)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList())),
            combineExtensions(definitions.stream().map(JsonSchemaDefinitionImpl::getExtensions).collect(Collectors.toList())),
            combineExtendedSchemas(definitions)
    );
  }

  private Map<String, JsonSchemaPropertyImpl> getProperties(JsonSchemaDefinitionImpl definition) {
    return (Map<String, JsonSchemaPropertyImpl>) definition.getDeclaredProperties();
  }

  private List<String> combineRequiredProperties(List<JsonSchemaDefinitionImpl> definitions) {
    // Required names are concatenated without removing duplicates. For example, ["a"] and
    // ["a","b"] give ["a","a","b"].
    return definitions.stream().flatMap(d -> d.getRequiredPropertyNames().stream()).collect(Collectors.toList());
  }

  private JsonSchemaPropertyImpl combineProperties(List<JsonSchemaPropertyImpl> properties) {
    // An empty list gives null; this happens, for example, when no definition has a default
    // property.
    if (properties.size() == 0) {
      return null;
    }
    return new JsonSchemaPropertyImpl(
            createLocation(properties),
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
            combineExtensions(properties.stream().map(JsonSchemaPropertyImpl::getExtensions).collect(Collectors.toList()))
    );
  }

  private JsonSchemaItemsImpl combineItems(List<JsonSchemaItemsImpl> items) {
    if (items.isEmpty()) {
      return null;
    }
    return new JsonSchemaItemsImpl(
            createLocation(items),
            firstNonNull(items, JsonSchemaItemsImpl::getType),
            firstNonNull(items, JsonSchemaItemsImpl::getFormat),
            firstNonNull(items, JsonSchemaItemsImpl::getXGwType),
            firstNonNull(items, JsonSchemaItemsImpl::getRef),
            combineConstraints(items.stream().map(JsonSchemaItemsImpl::getConstraints).collect(Collectors.toList())),
            combineExtensions(items.stream().map(JsonSchemaItemsImpl::getExtensions).collect(Collectors.toList())));
  }

  private JsonSchemaPropertyConstraints combineConstraints(List<JsonSchemaPropertyConstraints> constraints) {
    // Each constraint is chosen on its own, so the result can take, for example, maximum from one
    // schema and pattern from another.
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

  private List<String> combineExtendedSchemas(List<JsonSchemaDefinitionImpl> definitions) {
    // Extended schemas are concatenated, keeping the first occurrence of each. For example,
    // ["A","B"] and ["B","C"] give ["A","B","C"].
    return definitions.stream()
            .flatMap(d -> d.getExtendedSchemas().stream())
            .distinct()
            .collect(Collectors.toList());
  }

}
