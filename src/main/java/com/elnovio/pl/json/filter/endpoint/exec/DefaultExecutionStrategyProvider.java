/*
 * Hands out the default strategy for every operation kind through one shared, eagerly created
 * provider instance.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import graphql.execution.ExecutionStrategy;

public class DefaultExecutionStrategyProvider implements QLStrategyProvider
{

  private static DefaultExecutionStrategyProvider _instance = new DefaultExecutionStrategyProvider();

  public static DefaultExecutionStrategyProvider instance() {
    return _instance;
  }
  /**
   * Each getter builds a fresh strategy, so no strategy instance is shared between engines.
   */
  @Override
  public ExecutionStrategy getQueryStrategy()
  {
    return new DefaultExecutionStrategy();
  }

  @Override
  public ExecutionStrategy getMutationStrategy()
  {
    return new DefaultExecutionStrategy();
  }

  @Override
  public ExecutionStrategy getSubscriptionStrategy()
  {
    return new DefaultExecutionStrategy();
  }
}
