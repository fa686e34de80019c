/*
 * Fetcher bound to one JSON schema property; it writes the requested field names into the parent's
 * source map under the parent type's name and returns that same map.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import graphql.language.Field;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SchemaPropertyDataFetcher implements DataFetcher
{
  private final JsonSchemaPropertyImpl _prop;
  private final GraphQLOutputType _type;

  public SchemaPropertyDataFetcher(JsonSchemaPropertyImpl prop, GraphQLType type)
  {
    _prop = prop;
    _type = GraphQLOutputType.class.cast(type);
  }

  public static SchemaPropertyDataFetcher dataFetcher(JsonSchemaPropertyImpl prop, GraphQLType type) {
    return new SchemaPropertyDataFetcher(prop, type);
  }

  public Object get(DataFetchingEnvironment env) {
    // The source must be a mutable Map: another type throws ClassCastException, and a null source
    // fails at put.
    Map<String, Object> type = env.getSource();
    final List<String> fields = env.getFields().stream().map(Field::getName).collect(Collectors.toList());
    // Changes the parent's map in place; selecting "id" on type "Bean" adds "Bean" mapped to
    // ["id"].
    type.put(env.getParentType().getName(), fields);
    return type;
  }
}
