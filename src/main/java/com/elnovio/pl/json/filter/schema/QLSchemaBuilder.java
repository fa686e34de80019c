package com.elnovio.pl.json.filter.schema;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.filter.QLUtils;
import com.elnovio.pl.json.filter.endpoint.exec.SchemaDefinitionDataFetcher;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLSchema;
import graphql.schema.GraphQLType;
import graphql.schema.GraphQLTypeReference;

import gw.api.json.JsonLocation;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Class for converting a {@link JsonSchemaImpl} object into a {@link GraphQLSchema} that can be
 * used with the graphql.GraphQL api.
 *
 */
public class QLSchemaBuilder
{
  /**
   * Same as calling the constructor, which converts every definition.
   */
  public static QLSchemaBuilder schemaBuilder(JsonSchemaImpl jsonSchema) {
    return new QLSchemaBuilder(jsonSchema);
  }

  public QLSchemaBuilder(JsonSchemaImpl jsonSchema) {
    _jsonSchema = jsonSchema;
    // Every top-level definition is built eagerly, so both build methods find each one already in
    // _types.
    _jsonSchema.getDefinitions().values().stream().forEach(this::addTypeToSchema);
  }

  /**
   * Builds each definition at most once, and repeat calls return the cached type. Building the
   * fields can queue more definitions through graphQLType.
   */
  private GraphQLType addTypeToSchema(JsonSchemaDefinitionImpl jsType) {
    if (_types.containsKey(jsType)) {
      return _types.get(jsType);
    }

    // build the list of GraphQLFieldDefinition explicitly, along with custom data fetchers
    List<GraphQLFieldDefinition> fields = jsType.getNamedProperties().entrySet().stream()
      .map((prop) -> buildField(prop.getKey(), prop.getValue()))
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
    String typeName = QLUtils.toGraphQLName(jsType.getName());
    String ns = (jsType.getContainer() != null)
      ? jsType.getContainer().getFullyQualifiedName()
      : jsType.getFullyQualifiedName();
    GraphQLObjectType type =
      GraphQLObjectType.newObject().name(typeName)
        .description(ns)
        .fields(fields)
        .build();
    // Removing the definition from the queue after caching it stops the drain loops from building
    // it again. This holds even when it referred to itself while its fields were being built.
    _types.put(jsType, type);
    _queue.remove(jsType);
    return type;
  }

  /**
   * Returns a QL Type for the given JsonSchemaDefinition
   */
  protected final GraphQLOutputType graphQLType(JsonSchemaDefinitionImpl jsType) {
    // Returns a reference by name instead of the built type, so self and mutual references don't
    // recurse here. The referenced type must end up in the schema's type set for the reference to
    // resolve.
    if (!_types.containsKey(jsType)) {
      _queue.add(jsType);
    }

    String typeName = QLUtils.toGraphQLName(jsType.getName());
    return new GraphQLTypeReference(typeName);
  }

  /**
   * Returns a field for the given JsonSchemaProperty.
   */
  private GraphQLFieldDefinition buildField(String name, JsonSchemaPropertyImpl jsProp) {
    JsonSchemaPropertyImpl.JsonSchemaPropertyType type = jsProp.getJsonSchemaPropertyType();
    String safeName = QLUtils.toGraphQLName(name);
    switch (type) {
      case object: {
        JsonSchemaDefinitionImpl jsType = jsProp.getRequiredReferencedDefinition();
        if (Objects.nonNull(jsType)) {
          GraphQLOutputType outputType = convertFieldType(jsType);
          return GraphQLFieldDefinition.newFieldDefinition()
            .dataFetcher(SchemaDefinitionDataFetcher.dataFetcher(jsType, outputType))
            .name(safeName)
            .type(outputType)
            .build();
        }
        // Object properties without a referenced definition are left out of the type, because the
        // caller filters out nulls.
        return null;
      }
      case scalar:
      case scalarArray: {
        GraphQLOutputType outputType = (GraphQLOutputType)QLScalarConverter.convertScalarPropertyToQLScalar(jsProp);
        return GraphQLFieldDefinition.newFieldDefinition().name(safeName)
          .description(name)
          .type(outputType)
          .build();
      }
      case objectArray:
        JsonSchemaDefinitionImpl jsType = jsProp.getItems().getRequiredReferencedDefinition();
        GraphQLOutputType outputType = GraphQLList.list(convertFieldType(jsType));
        return GraphQLFieldDefinition.newFieldDefinition()
          .dataFetcher(SchemaDefinitionDataFetcher.dataFetcher(jsType, outputType))
          .name(safeName)
          .type(outputType)
          .build();
      case ambiguous: {
        // ambiguous properties are skipped
        return null;
      }
      default:
        throw new IllegalStateException("unknown json property type: " + type);
    }
  }

  private GraphQLOutputType convertFieldType(JsonSchemaDefinitionImpl jsType) {
    return graphQLType(jsType);
  }

  /**
   * Returns a GraphQL based on a top-level JSON schema type with the provided name
   */
  public final GraphQLSchema build(String jsTypeName) {
    Optional<? extends JsonSchemaDefinitionImpl>
      jsType = _jsonSchema.getDefinitions().values().stream()
      .filter((t) -> t.getName().equals(jsTypeName))
      .findFirst();
    // Throws NoSuchElementException when no definition has the given name. If several definitions
    // share the name, the first in definition order wins.
    return build(jsType.get());
  }

  /**
   * Returns a GraphQLSchema based on this builder's JSON schema with top-level
   * fields for all top-level JSON Schema types in the schema.
   */
  public final GraphQLSchema buildRoot() {
    // Top-level query contains all top level types
    List<GraphQLFieldDefinition> fields = _jsonSchema.getDefinitions().values()
      .stream()
      .map(this::addTypeToSchema)
      .map((t) -> {
        return GraphQLFieldDefinition.newFieldDefinition()
          .name(QLUtils.toGraphQLName(t.getName()))
          .description(t.getName())
          .type((GraphQLOutputType)t)
          .build();
      })
      .collect(Collectors.toList());

    // Clear the queue
    while (!_queue.isEmpty()) {
      // Building a type can queue new ones, so the loop runs until the queue is empty instead of
      // iterating a snapshot.
      addTypeToSchema(_queue.iterator().next());
    }

    // Types ordered by name
    Set<GraphQLType> types = new TreeSet<>(Comparator.comparing(GraphQLType::getName));
    // The set compares by name alone, so of two types with the same GraphQL name only the first
    // one added is kept.
    types.addAll(_types.values());
    GraphQLObjectType queryType =
      GraphQLObjectType.newObject().name(QLUtils.toGraphQLName(_jsonSchema.getName()))
        .description(_jsonSchema.getFullyQualifiedName())
        .fields(fields)
        .build();
    return GraphQLSchema.newSchema()
      .query(queryType)
      .build(ImmutableSet.copyOf(types));
  }

  /**
   * Returns a GraphQLSchema based on the JsonSchema type passed in.  If the type isn't valid
   * for this JsonSchema, then an exception is thrown.
   */
  public final GraphQLSchema build(JsonSchemaDefinitionImpl jsDefinition) {
    if (!_jsonSchema.getDefinitions().containsValue(jsDefinition)) {
      throw new JsonValidationException(JsonLocation.UNKNOWN,
        "Java.Json.Filter.Query.NoSuchType",
        _jsonSchema.getFullyQualifiedName(),
        jsDefinition.getFullyQualifiedName());
    }
    // Clear the queue
    while (!_queue.isEmpty()) {
      addTypeToSchema(_queue.iterator().next());
    }
    // Types are ordered by simple name
    Set<GraphQLType> types = new TreeSet<>(Comparator.comparing(GraphQLType::getName));
    types.addAll(_types.values());
    // The membership check above and the eager build in the constructor mean this type is present.
    GraphQLType queryType = Objects.requireNonNull(_types.get(jsDefinition));
    return GraphQLSchema.newSchema()
      .query((GraphQLObjectType)queryType)
      .build(ImmutableSet.copyOf(types));
  }

  private final JsonSchemaImpl _jsonSchema;
  // TreeMap keyed off fully qualified name for a deterministic order
  private final Map<JsonSchemaDefinitionImpl, GraphQLType> _types =
    new TreeMap<>((o1, o2) -> o1.getFullyQualifiedName().compareTo(o2.getFullyQualifiedName()));
  /**
   * Insertion order keeps the drain order of pending definitions stable between runs.
   */
  private final Set<JsonSchemaDefinitionImpl> _queue = new LinkedHashSet<>();
}
