/*
 * Computes a tag's value from a provider and declares that value's type.
 */
package com.elnovio.pl.web.render.template;

import gw.lang.reflect.IType;

public interface TemplateValueHandler {

  public Object handleValue(RenderTemplateValueProvider valueProvider);

  public IType getReturnType();
}
