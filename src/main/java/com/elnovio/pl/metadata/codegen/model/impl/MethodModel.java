package com.elnovio.pl.metadata.codegen.model.impl;

import com.elnovio.codegen.declarations.CGMethodBase;

/**
 * Data structure for storing method declarations and where they came from.
 */
class MethodModel {
    /**
     * The declaration can still be changed after construction. MethodMap edits its modifiers and
     * annotations while resolving conflicts.
     */
    private final CGMethodBase<?> _method;
    private final MethodSource _source;

    /**
     * Private constructor. Use {@link #newInstance} to create an instance.
     */
    private MethodModel(CGMethodBase<?> method, MethodSource source) {
        _method = method;
        _source = source;
    }

    /**
     * Creates a new instance.
     *
     * @param method The function.
     * @param source The source for the method.
     * @return The new instance.
     */
    public static MethodModel newInstance(CGMethodBase<?> method, MethodSource source) {
        return new MethodModel(method, source);
    }

    public CGMethodBase<?> getMethod() {
        return _method;
    }

    public MethodSource getSource() {
        return _source;
    }
}
