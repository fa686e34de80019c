/*
 * Exposes a widget's configuration object, typed by T, alongside the inherited symbol-provider
 * contract.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

public interface IWidget<T> extends PCFThisSymbolProvider {
    public T getConfig();
}
