/*
 * Fetcher bound to one JSON schema definition; each call returns a new map whose single key is the
 * definition's name, mapped to null.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLType;

import java.util.HashMap;
import java.util.Map;

public class SchemaDefinitionDataFetcher implements DataFetcher
{
  private final JsonSchemaDefinitionImpl _jsType;
  private final GraphQLOutputType _type;

  public SchemaDefinitionDataFetcher(JsonSchemaDefinitionImpl jsType, GraphQLType type)
  {
    _jsType = jsType;
    // A non-null type that is not an output type throws ClassCastException here, so a wrong type
    // fails at construction.
    _type = GraphQLOutputType.class.cast(type);
  }

  public static SchemaDefinitionDataFetcher dataFetcher(JsonSchemaDefinitionImpl jsType, GraphQLType type) {
    return new SchemaDefinitionDataFetcher(jsType, type);
  }

  public Object get(DataFetchingEnvironment env) {
    // A fresh map per call keeps results from being shared between fields.
    Map<String, Object> type = new HashMap<>();
    /*
     * todo invoke logic to get this data
     */
    type.put(_jsType.getName(), null);
    return type;
  }
}
