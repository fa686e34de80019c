/*
 * Renders a template chosen by key with a given value provider, offering reload alongside the
 * Startable lifecycle.
 */
package com.elnovio.pl.web.render.template;

import com.elnovio.pl.system.dependency.Startable;

public interface WebTemplateRenderer
  extends Startable {

  public String render( WebTemplateKeys.WebTemplateKey templateKey,
                        RenderTemplateValueProvider valueProvider);

  public void reload();
}
