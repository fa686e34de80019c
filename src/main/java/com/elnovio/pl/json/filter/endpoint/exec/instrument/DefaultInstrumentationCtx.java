package com.elnovio.pl.json.filter.endpoint.exec.instrument;

import graphql.execution.instrumentation.InstrumentationContext;

/**
 * Instrumentation context that ignores the end of each step.
 */
public class DefaultInstrumentationCtx
    implements InstrumentationContext
{
    /** {@inheritDoc} */
    @Override
    public void onEnd(Object o, Throwable throwable) {
        // do nothing
    }
}
