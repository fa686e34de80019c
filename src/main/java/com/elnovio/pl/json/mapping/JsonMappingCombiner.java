/*
 * Merges a mapping with the mappings listed in its combines into a new JsonMappingImpl. Each
 * combine is loaded through the supplied loader; any failure except a circular load becomes an
 * error issue and that combine is skipped. Mappers are merged by name, and within a mapper,
 * properties are merged by name and additional-properties entries are merged together. For each
 * field, the value is picked from the list of contributing objects, which always starts with the
 * originating mapping.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonDocumentCacheImpl;
import com.elnovio.pl.json.base.JsonDocumentCombiner;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JsonMappingCombiner extends JsonDocumentCombiner {

  public static JsonMappingImpl processCombines(JsonMappingImpl mapping,
                                                JsonValidationResult validationResult,
                                                Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                                                Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    List<String> combines = mapping.getCombines();
    // With no combines, the same instance is returned unchanged rather than a copy.
    if (combines.isEmpty()) {
      return mapping;
    }

    List<JsonMappingImpl> mappingsToCombine = new ArrayList<>();
    // The originating mapping goes first in the list, so every first-value choice made over the
    // list sees its values before those of the combined mappings.
    mappingsToCombine.add(mapping);

    for (String combine : combines) {
      try {
        mappingsToCombine.add(mappingLoader.apply(combine).getBase());
      } catch (JsonDocumentCacheImpl.CircularLoadException e) {
        throw e;
      } catch (Exception e) {
        // Any other failure becomes an error at the "combine" location, naming the combine, this
        // mapping and the cause. Merging continues without that combine.
        validationResult.addIssue(new JsonValidationIssue(mapping.getLocation().getLocations("combine"), JsonValidationIssueSeverity.Error,
                                                          "Java.Json.Mapping.Validation.BadCombineWithReason",
                                                          new Object[]{combine, mapping.getFullyQualifiedName(), e.getMessage()}));
      }
    }

    return new JsonMappingCombiner().combineMappings(mapping, mappingsToCombine, mappingLoader, schemaLoader);
  }

  private JsonMappingImpl combineMappings(JsonMappingImpl originatingMapping, List<JsonMappingImpl> mappingsToCombine,
                                          Function<String, ? extends JsonMappingWithValidation> mappingLoader,
                                          Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    // The name, version, suppressed warnings, combines list and direct imports come from the
    // originating mapping alone. The target schema name and the mappers draw on every mapping in
    // the list.
    return new JsonMappingImpl(createLocation(mappingsToCombine),
                               firstNonNull(mappingsToCombine, JsonMappingImpl::getTargetSchemaName),
                               originatingMapping.getName(),
                               originatingMapping.getVersion(),
                               originatingMapping.getXGwSuppressWarnings(),
                               originatingMapping.getCombines(),
                               combineMaps(mappingsToCombine, JsonBaseImpl::getImportFQNs, values -> values.get(0)),
                               originatingMapping.getDirectImports(),
                               combineMaps(mappingsToCombine, this::getMappers, this::combineMappers),
                               mappingLoader,
                               schemaLoader);
  }

  @SuppressWarnings({"UnusedDeclaration", "unchecked"})
  private Map<String, JsonMapperImpl> getMappers(JsonMappingImpl mapping) {
    return (Map<String, JsonMapperImpl>) mapping.getMappers();
  }

  private JsonMapperImpl combineMappers(List<JsonMapperImpl> mappers) {
    // Each scalar field takes the first non-null value across the same-named mappers.
    // Additional-properties entries are gathered only from the mappers that have one.
    return new JsonMapperImpl(firstNonNull(mappers, JsonBaseTypeImpl::getName),
                              createLocation(mappers),
                              firstNonNull(mappers, JsonMapperImpl::getSchemaDefinitionName),
                              firstNonNull(mappers, JsonMapperImpl::getRoot),
                              combineMaps(mappers, this::getProperties, this::combineProperties),
                              combineProperties(mappers.stream()
                                .map(JsonMapperImpl::getAdditionalPropertiesProperty)
                                .filter( Objects::nonNull )
                                .collect( Collectors.toList() )));
  }

  @SuppressWarnings({"UnusedDeclaration", "unchecked"})
  private Map<String, JsonMappingPropertyImpl> getProperties(JsonMapperImpl mapper) {
    return (Map<String, JsonMappingPropertyImpl>) mapper.getDeclaredProperties();
  }

  private JsonMappingPropertyImpl combineProperties(List<JsonMappingPropertyImpl> properties) {
    // Returns null when none of the mappers had an additional-properties entry, so the combined
    // mapper gets none either.
    if (properties.isEmpty()) {
      return null;
    }

    return new JsonMappingPropertyImpl(firstNonNull(properties, JsonBasePropertyImpl::getName),
                                       createLocation(properties),
                                       firstNonNull(properties, JsonMappingPropertyImpl::getPath),
                                       firstNonNull(properties, JsonBasePropertyImpl::getReferencedTypeString),
                                       firstNonNull(properties, JsonMappingPropertyImpl::getPredicate),
                                       firstNonNull(properties, JsonMappingPropertyImpl::getPropertyKey),
                                       firstNonNull(properties, JsonMappingPropertyImpl::getPropertyValue),
                                       properties.get(0).isAdditionalPropertiesProperty() );
  }

}
