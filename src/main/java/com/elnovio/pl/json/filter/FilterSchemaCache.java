/*
 * Contract for looking up GraphQL schemas, query contexts and filters by string keys, and for
 * clearing all of them.
 */
package com.elnovio.pl.json.filter;

import graphql.schema.GraphQLSchema;

import gw.api.json.filter.Filter;

import java.util.Optional;

public interface FilterSchemaCache
{
  GraphQLSchema getQLSchema( String jsonSchemaName );

  Optional<QLCtx> getQLCtx( String query, String filterFQNAndSchemaTNS );

  Filter getFilter( String filterFQN );

  void reset();
}
