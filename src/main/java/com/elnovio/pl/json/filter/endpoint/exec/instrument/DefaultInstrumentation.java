/*
 * Hooks into graphql-java query execution and writes the start of each phase (execution, parsing,
 * validation, strategy, field, field fetch and data fetch) to the debug log, each under its own
 * marker, with the phase parameters as the message. Every begin method returns the single shared
 * context held in ctx, whose onEnd does nothing, so the end of a phase is neither logged nor
 * timed. Data fetchers and execution results pass through unchanged, so the begin methods only
 * observe and do not alter query results.
 */
package com.elnovio.pl.json.filter.endpoint.exec.instrument;

import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import graphql.ExecutionResult;
import graphql.execution.instrumentation.Instrumentation;
import graphql.execution.instrumentation.InstrumentationContext;
import graphql.execution.instrumentation.InstrumentationState;
import graphql.execution.instrumentation.parameters.InstrumentationDataFetchParameters;
import graphql.execution.instrumentation.parameters.InstrumentationExecutionParameters;
import graphql.execution.instrumentation.parameters.InstrumentationExecutionStrategyParameters;
import graphql.execution.instrumentation.parameters.InstrumentationFieldFetchParameters;
import graphql.execution.instrumentation.parameters.InstrumentationFieldParameters;
import graphql.execution.instrumentation.parameters.InstrumentationValidationParameters;
import graphql.execution.instrumentation.tracing.TracingSupport;
import graphql.language.Document;
import graphql.schema.DataFetcher;
import graphql.validation.ValidationError;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Instrumentation that logs each execution step at debug level.
 */
public class DefaultInstrumentation
    implements Instrumentation
{
    static final Logger log = PLLoggerCategory.JSON_FILTER_INSTRUMENTATION;
    /**
     * Each marker tags one phase, so log output can be filtered per phase while all entries share
     * the one logger category above.
     */
    static final Marker BEGIN_EXECUTION = PLLoggingMarker.marker("beginExecution");
    static final Marker BEGIN_EXECUTION_STRATEGY = PLLoggingMarker.marker("beginExecutionStrategy");
    static final Marker BEGIN_PARSE = PLLoggingMarker.marker("beginParse");
    static final Marker BEGIN_VALIDATION = PLLoggingMarker.marker("beginValidation");
    static final Marker BEGIN_DATA_FETCH = PLLoggingMarker.marker("beginDataFetch");
    static final Marker BEGIN_FIELD = PLLoggingMarker.marker("beginField");
    static final Marker BEGIN_FIELD_FETCH = PLLoggingMarker.marker("beginFieldFetch");

    /**
     * One raw-typed context is returned for every phase and every execution; this works because
     * its onEnd ignores both the result and any throwable, so no per-call state is kept.
     */
    final InstrumentationContext ctx = new DefaultInstrumentationCtx();

    /** {@inheritDoc} */
    @Override
    public InstrumentationState createState() {
        // A fresh TracingSupport is created on each call, but nothing in this class reads the
        // state back, so it gathers no tracing output here.
        return new TracingSupport();
    }

    /** {@inheritDoc} */
    @Override
    public InstrumentationContext<ExecutionResult> beginExecution(InstrumentationExecutionParameters parameters) {
        // With the {} placeholder, SLF4J only renders the parameters to text when debug is enabled
        // for this logger, so disabled logging skips the toString cost.
        log.debug(BEGIN_EXECUTION, "{}", parameters);
        return ctx;
    }

    /** {@inheritDoc} */
    @Override
    public InstrumentationContext<Document> beginParse(InstrumentationExecutionParameters parameters) {
        log.debug(BEGIN_PARSE, "{}", parameters);
        return ctx;
    }

    /** {@inheritDoc} */
    @Override
    public InstrumentationContext<List<ValidationError>> beginValidation(InstrumentationValidationParameters parameters) {
        log.debug(BEGIN_VALIDATION, "{}", parameters);
        return ctx;
    }

    /** {@inheritDoc} */
    @Override
    public InstrumentationContext<ExecutionResult> beginDataFetch(InstrumentationDataFetchParameters parameters) {
        log.debug(BEGIN_DATA_FETCH, "{}", parameters);
        return ctx;
    }

    /** {@inheritDoc} */
    @Override
    public InstrumentationContext<CompletableFuture<ExecutionResult>> beginExecutionStrategy(InstrumentationExecutionStrategyParameters parameters) {
        log.debug(BEGIN_EXECUTION_STRATEGY, "{}", parameters);
        return ctx;
    }

    /** {@inheritDoc} */
    @Override
    public InstrumentationContext<ExecutionResult> beginField(InstrumentationFieldParameters parameters) {
        log.debug(BEGIN_FIELD, "{}", parameters);
        return ctx;
    }

    /** {@inheritDoc} */
    @Override
    public InstrumentationContext<Object> beginFieldFetch(InstrumentationFieldFetchParameters parameters) {
        log.debug(BEGIN_FIELD_FETCH, "{}", parameters);
        return ctx;
    }

    /** {@inheritDoc} */
    @Override
    public DataFetcher<?> instrumentDataFetcher(DataFetcher<?> dataFetcher, InstrumentationFieldFetchParameters parameters) {
        // Returning the fetcher itself leaves field resolution unwrapped, so individual fetches
        // are not timed or logged beyond the beginFieldFetch entry.
        return dataFetcher;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<ExecutionResult> instrumentExecutionResult(ExecutionResult executionResult, InstrumentationExecutionParameters parameters) {
        // The result is wrapped in an already completed future, so it reaches the caller unchanged
        // and without any asynchronous step.
        return CompletableFuture.completedFuture(executionResult);
    }
}
