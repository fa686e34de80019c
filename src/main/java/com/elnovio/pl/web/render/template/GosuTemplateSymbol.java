/*
 * Exposes one tag handler as a read-only, non-local symbol whose value is computed on every read.
 * It looks up the value-provider symbol in the dynamic symbol table and hands that provider to the
 * handler. The declared type is the handler's return type.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.web.symbol.DynamicValueSymbol;

public class GosuTemplateSymbol
  extends DynamicValueSymbol  {

  private TemplateValueHandler _block;
  public static final String RENDER_CONTEXT_SYMBOL = "__renderContext";
  public static final String VALUE_PROVIDER_SYMBOL = "__valueProvider";


  public GosuTemplateSymbol(final String name,
                            TemplateValueHandler block ) {
    super(name, block.getReturnType(), null);
    _block=block;
  }

  public Object getValue() {
      // Relies on a value-provider symbol being in scope, which GosuTemplate.render puts there
      // before executing.
      RenderTemplateValueProvider valueProvider = (RenderTemplateValueProvider) getDynamicSymbolTable().getSymbol(VALUE_PROVIDER_SYMBOL).getValue();
      return _block.handleValue(valueProvider);
  }

  public void setValue(Object value) {
    throw new UnsupportedOperationException();
  }

  public boolean isWritable() {
    return  false;
  }

  public boolean isLocal() {
    return false;
  }
  
}
