/*
 * Supplies the execution strategy for each operation kind when an engine is built.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import graphql.execution.ExecutionStrategy;

public interface QLStrategyProvider
{
  ExecutionStrategy getQueryStrategy();
  ExecutionStrategy getMutationStrategy();
  ExecutionStrategy getSubscriptionStrategy();
}
