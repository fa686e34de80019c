/*
 * Plugs a graphql-java execution strategy into the filter endpoint by extending
 * AsyncSerialExecutionStrategy, which resolves the fields of a selection one after another rather
 * than concurrently. Every override hands its arguments unchanged to the superclass and returns
 * the superclass result, so execution, field fetching, value completion, type resolution and null
 * handling all behave exactly as in the library. The class keeps no state of its own, so instances
 * can be created freely through the static factory.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import graphql.ExecutionResult;
import graphql.execution.AsyncSerialExecutionStrategy;
import graphql.execution.ExecutionContext;
import graphql.execution.ExecutionStepInfo;
import graphql.execution.ExecutionStrategy;
import graphql.execution.ExecutionStrategyParameters;
import graphql.execution.FieldValueInfo;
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

public class DefaultExecutionStrategy extends AsyncSerialExecutionStrategy {

  /**
   * Returns a new instance on each call; since the class has no fields, separate instances share
   * nothing and behave identically.
   */
  public static ExecutionStrategy strategy() {
    return new DefaultExecutionStrategy();
  }

  /**
   * Entry point for running a selection set; the returned future completes with the merged result
   * of all fields, resolved serially by the superclass.
   */
  @Override
  public CompletableFuture<ExecutionResult> execute(ExecutionContext ec, ExecutionStrategyParameters parameters) throws NonNullableFieldWasNullException {
    return super.execute(ec, parameters);
  }

  /**
   * The consumer built here receives the per-field results (or a failure) and uses them to
   * complete overallResult, so changing it changes how field results are gathered into one
   * response.
   */
  @Override
  protected BiConsumer<List<ExecutionResult>, Throwable> handleResults(ExecutionContext executionContext, List<String> fieldNames, CompletableFuture<ExecutionResult> overallResult) {
    return super.handleResults(executionContext, fieldNames, overallResult);
  }

  /**
   * Resolves one field by fetching its raw value and then completing it; both steps go through the
   * fetchField and completeField overrides below.
   */
  @Override
  protected CompletableFuture<ExecutionResult> resolveField(ExecutionContext executionContext, ExecutionStrategyParameters parameters) {
    return super.resolveField(executionContext, parameters);
  }

  @Override
  protected CompletableFuture<Object> fetchField(ExecutionContext executionContext, ExecutionStrategyParameters parameters) {
    return super.fetchField(executionContext, parameters);
  }

  /**
   * Completion turns the fetched raw value into a typed result, dispatching to the enum, scalar,
   * list or object handling according to the field type.
   */
  @Override
  protected FieldValueInfo completeField(ExecutionContext executionContext, ExecutionStrategyParameters parameters, Object fetchedValue) {
    return super.completeField(executionContext, parameters, fetchedValue);
  }

  @Override
  protected FieldValueInfo completeValue(ExecutionContext executionContext, ExecutionStrategyParameters parameters) throws NonNullableFieldWasNullException {
    return super.completeValue(executionContext, parameters);
  }

  /**
   * Interface and union fields need the concrete object type chosen at runtime before their
   * sub-selection can be completed.
   */
  @Override
  protected GraphQLObjectType resolveTypeForInterface(TypeResolutionParameters params) {
    return super.resolveTypeForInterface(params);
  }

  @Override
  protected GraphQLObjectType resolveTypeForUnion(TypeResolutionParameters params) {
    return super.resolveTypeForUnion(params);
  }

  @Override
  protected CompletableFuture<ExecutionResult> completeValueForEnum(ExecutionContext executionContext, ExecutionStrategyParameters parameters, GraphQLEnumType enumType, Object result) {
    return super.completeValueForEnum(executionContext, parameters, enumType, result);
  }

  @Override
  protected CompletableFuture<ExecutionResult> completeValueForScalar(ExecutionContext executionContext, ExecutionStrategyParameters parameters, GraphQLScalarType scalarType, Object result) {
    return super.completeValueForScalar(executionContext, parameters, scalarType, result);
  }

  @Override
  protected FieldValueInfo completeValueForList(ExecutionContext executionContext, ExecutionStrategyParameters parameters, Iterable<Object> iterableValues) {
    return super.completeValueForList(executionContext, parameters, iterableValues);
  }

  /**
   * Two overloads look up a field definition, one from the execution context and parameters, the
   * other directly from a schema and parent type.
   */
  @Override
  protected GraphQLFieldDefinition getFieldDef(ExecutionContext executionContext, ExecutionStrategyParameters parameters, Field field) {
    return super.getFieldDef(executionContext, parameters, field);
  }

  @Override
  protected GraphQLFieldDefinition getFieldDef(GraphQLSchema schema, GraphQLObjectType parentType, Field field) {
    return super.getFieldDef(schema, parentType, field);
  }

  /**
   * Both overloads decide what happens when a non-null field resolves to null; the second also
   * receives the future tied to the failing field.
   */
  @Override
  protected void assertNonNullFieldPrecondition(NonNullableFieldWasNullException e) throws NonNullableFieldWasNullException {
    super.assertNonNullFieldPrecondition(e);
  }

  @Override
  protected void assertNonNullFieldPrecondition(NonNullableFieldWasNullException e, CompletableFuture<?> completableFuture) throws NonNullableFieldWasNullException {
    super.assertNonNullFieldPrecondition(e, completableFuture);
  }

  @Override
  protected ExecutionResult handleNonNullException(ExecutionContext executionContext, CompletableFuture<ExecutionResult> result, Throwable e) {
    return super.handleNonNullException(executionContext, result, e);
  }

  /**
   * Builds the step info for a field, which records its type and place in the result tree for
   * later completion steps.
   */
  @Override
  protected ExecutionStepInfo createExecutionStepInfo(ExecutionContext executionContext, ExecutionStrategyParameters parameters, GraphQLFieldDefinition fieldDefinition) {
    return super.createExecutionStepInfo(executionContext, parameters, fieldDefinition);
  }
}
