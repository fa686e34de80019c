/*
 * Base for handlers whose value comes from getValue alone: handleValue ignores the provider it
 * receives, and the declared return type is fixed at construction.
 */
package com.elnovio.pl.web.render.template;

import gw.lang.reflect.IType;

public abstract class SimpleTemplateValueHandler
  implements TemplateValueHandler {

  private final IType returnType;

  protected SimpleTemplateValueHandler(IType returnType) {
    this.returnType = returnType;
  }

  public final Object handleValue(RenderTemplateValueProvider valueProvider) {
    return getValue();
  }

  protected abstract String getValue();

  public final IType getReturnType() {
    return returnType;
  }
}
