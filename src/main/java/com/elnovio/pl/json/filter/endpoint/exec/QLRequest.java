/*
 * Gathers everything one execution needs from a context, filling in defaults where the caller
 * passes null.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import com.elnovio.pl.json.filter.QLCtx;
import com.elnovio.pl.json.filter.endpoint.exec.instrument.DefaultInstrumentation;

import graphql.execution.instrumentation.Instrumentation;
import graphql.schema.GraphQLSchema;

import java.util.HashMap;
import java.util.Map;

public class QLRequest
{
  final QLCtx ctx;
  final QLStrategyProvider strategy;
  final GraphQLSchema schema;
  final Instrumentation instrumentation;
  final String query;
  final String operationName;
  final Map<String, Object> variables;

  public static QLRequest createRequest(QLCtx ctx) {
    // The nulls select the shared default strategy provider and a new DefaultInstrumentation.
    return new QLRequest(ctx, null, null);
  }

  public QLRequest(QLCtx ctx, QLStrategyProvider provider, Instrumentation instrumentation)
  {
    strategy = provider != null ? provider : DefaultExecutionStrategyProvider.instance();
    // ctx must not be null; this is its first dereference.
    schema = ctx.getSchema();
    this.instrumentation = instrumentation != null ? instrumentation : new DefaultInstrumentation();
    this.ctx = ctx;
    // A missing query or operation name stays null, while missing variables become an empty
    // mutable map, so the engine never receives null variables.
    query = ctx.getQuery().orElse(null);
    operationName = ctx.getOperationName().orElse(null);
    variables = ctx.getVariables().orElse(new HashMap<>());
  }

}
