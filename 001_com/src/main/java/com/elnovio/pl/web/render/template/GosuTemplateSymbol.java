/*
 * Stands for one template tag as a read-only Gosu symbol. Each read takes the current render
 * context and value provider from the dynamic symbol table under the two fixed names and runs the
 * tag's handler with them. The value is therefore computed again on every read, and writing
 * throws.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.symbol.DynamicValueSymbol;

/**
 * Special symbol type for resolving Gosu template variables at runtime.
 */
public class GosuTemplateSymbol extends DynamicValueSymbol {
	private TemplateValueHandler _block;
	public static final String RENDER_CONTEXT_SYMBOL = "__renderContext";
	public static final String VALUE_PROVIDER_SYMBOL = "__valueProvider";

	public GosuTemplateSymbol(String name, TemplateValueHandler block) {
		super(name, block.getReturnType(), null);
		_block = block;
	}

	public Object getValue() {
		RenderContext renderContext = (RenderContext) getDynamicSymbolTable().getSymbol(RENDER_CONTEXT_SYMBOL).getValue();
		RenderTemplateValueProvider valueProvider = (RenderTemplateValueProvider) getDynamicSymbolTable().getSymbol(VALUE_PROVIDER_SYMBOL).getValue();
		return _block.handleValue(renderContext, valueProvider);
	}

	public void setValue(Object value) {
		throw new UnsupportedOperationException();
	}

	public boolean isWritable() {
		return false;
	}
}
