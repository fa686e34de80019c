/*
 * Supplies the execution strategy used for queries, mutations and subscriptions. It extends
 * graphql-java's serial strategy, which resolves top-level fields one after another, starting each
 * only after the previous one completes. Every override here passes its arguments straight to the
 * superclass, so behaviour is exactly the library's. The overrides mark where field fetching,
 * value completion, type resolution and non-null handling could be changed, and code placed in any
 * of them runs inside the library's recursive resolve, fetch and complete cycle.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import graphql.ExecutionResult;
import graphql.execution.AsyncSerialExecutionStrategy;
import graphql.execution.ExecutionContext;
import graphql.execution.ExecutionStrategy;
import graphql.execution.ExecutionStrategyParameters;
import graphql.execution.ExecutionTypeInfo;
import graphql.execution.NonNullableFieldWasNullException;
import graphql.execution.TypeResolutionParameters;
import graphql.language.Field;
import graphql.schema.GraphQLEnumType;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

public class DefaultExecutionStrategy extends AsyncSerialExecutionStrategy
{

  /**
   * Returns a new instance on each call; the class holds no fields of its own, so separate
   * instances behave alike.
   */
  public static ExecutionStrategy strategy() {
    return new DefaultExecutionStrategy();
  }

  /**
   * Entry point the library calls for an operation's top-level selection set; the serial ordering
   * of root fields happens in the superclass.
   */
  @Override
  public CompletableFuture<ExecutionResult> execute(ExecutionContext ec, ExecutionStrategyParameters parameters) throws NonNullableFieldWasNullException
  {
    return super.execute(ec, parameters);
  }

  /**
   * The returned callback gathers the per-field results into the overall result, keyed by the
   * given field names.
   */
  @Override
  protected BiConsumer<List<ExecutionResult>, Throwable> handleResults(ExecutionContext executionContext, List<String> fieldNames, CompletableFuture<ExecutionResult> overallResult)
  {
    return super.handleResults(executionContext, fieldNames, overallResult);
  }

  /**
   * A field is resolved by fetching it and then completing the fetched value, so changing either
   * override affects every field in the tree.
   */
  @Override
  protected CompletableFuture<ExecutionResult> resolveField(ExecutionContext executionContext, ExecutionStrategyParameters parameters)
  {
    return super.resolveField(executionContext, parameters);
  }

  @Override
  protected CompletableFuture<Object> fetchField(ExecutionContext executionContext, ExecutionStrategyParameters parameters)
  {
    return super.fetchField(executionContext, parameters);
  }

  @Override
  protected CompletableFuture<ExecutionResult> completeField(ExecutionContext executionContext, ExecutionStrategyParameters parameters, Object fetchedValue)
  {
    return super.completeField(executionContext, parameters, fetchedValue);
  }

  /**
   * Completion dispatches on the field's type to the enum, scalar, list or object paths below,
   * recursing for nested objects.
   */
  @Override
  protected CompletableFuture<ExecutionResult> completeValue(ExecutionContext executionContext, ExecutionStrategyParameters parameters) throws NonNullableFieldWasNullException
  {
    return super.completeValue(executionContext, parameters);
  }

  /**
   * Interface and union fields pick their concrete object type here before completion continues.
   */
  @Override
  protected GraphQLObjectType resolveTypeForInterface(TypeResolutionParameters params)
  {
    return super.resolveTypeForInterface(params);
  }

  @Override
  protected GraphQLObjectType resolveTypeForUnion(TypeResolutionParameters params)
  {
    return super.resolveTypeForUnion(params);
  }

  @Override
  protected CompletableFuture<ExecutionResult> completeValueForEnum(ExecutionContext executionContext, ExecutionStrategyParameters parameters, GraphQLEnumType enumType, Object result)
  {
    return super.completeValueForEnum(executionContext, parameters, enumType, result);
  }

  @Override
  protected CompletableFuture<ExecutionResult> completeValueForScalar(ExecutionContext executionContext, ExecutionStrategyParameters parameters, GraphQLScalarType scalarType, Object result)
  {
    return super.completeValueForScalar(executionContext, parameters, scalarType, result);
  }

  @Override
  protected CompletableFuture<ExecutionResult> completeValueForList(ExecutionContext executionContext, ExecutionStrategyParameters parameters, Iterable<Object> iterableValues)
  {
    return super.completeValueForList(executionContext, parameters, iterableValues);
  }

  @Override
  protected GraphQLFieldDefinition getFieldDef(ExecutionContext executionContext, ExecutionStrategyParameters parameters, Field field)
  {
    return super.getFieldDef(executionContext, parameters, field);
  }

  @Override
  protected GraphQLFieldDefinition getFieldDef(GraphQLSchema schema, GraphQLObjectType parentType, Field field)
  {
    return super.getFieldDef(schema, parentType, field);
  }

  /**
   * These hooks decide how a null in a non-null field propagates, which sets the parent that
   * becomes null in the response.
   */
  @Override
  protected void assertNonNullFieldPrecondition(NonNullableFieldWasNullException e) throws NonNullableFieldWasNullException
  {
    super.assertNonNullFieldPrecondition(e);
  }

  @Override
  protected void assertNonNullFieldPrecondition(NonNullableFieldWasNullException e, CompletableFuture<?> completableFuture) throws NonNullableFieldWasNullException
  {
    super.assertNonNullFieldPrecondition(e, completableFuture);
  }

  @Override
  protected void handleNonNullException(ExecutionContext executionContext, CompletableFuture<ExecutionResult> result, Throwable e)
  {
    super.handleNonNullException(executionContext, result, e);
  }

  @Override
  protected ExecutionTypeInfo fieldTypeInfo(ExecutionStrategyParameters parameters, GraphQLFieldDefinition fieldDefinition)
  {
    return super.fieldTypeInfo(parameters, fieldDefinition);
  }
}
