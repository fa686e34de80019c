/*
 * Runs one request: builds an execution input from the request's query, operation name, context
 * and variables, builds a new GraphQL engine from its schema, strategies and instrumentation, and
 * executes it synchronously.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;

public class QLEngine
{
  public static QLResult execute(QLRequest req) {
    try {
      final ExecutionInput input = input(req);
      final ExecutionResult result = query(req).execute(input);
      return new QLResult(req.ctx, result);
    } catch (Exception e) {
      // Any failure, including one while building the input or the engine, is rethrown wrapped in
      // QLException.
      throw new QLException(e);
    }
  }

  private static ExecutionInput input(QLRequest req)
  {
    return ExecutionInput
      .newExecutionInput()
      .query(req.query)
      .operationName(req.operationName)
      .context(req.ctx)
      .variables(req.variables)
      .build();
  }

  private static GraphQL query(QLRequest request) {
    return GraphQL
      .newGraphQL(request.schema)
      .preparsedDocumentProvider(request.ctx.getCache())
      .queryExecutionStrategy(request.strategy.getQueryStrategy())
      .mutationExecutionStrategy(request.strategy.getMutationStrategy())
      .subscriptionExecutionStrategy(request.strategy.getSubscriptionStrategy())
      .instrumentation(request.instrumentation)
      .build();
  }

}
