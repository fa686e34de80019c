package com.elnovio.pl.web.render.template;

import java.util.Collection;

/**
 * Supplies the named values a template can use: each tag name maps to the handler that produces
 * its value at render time.
 */
public interface RenderTemplateValueProvider {

  /**
   * Null for a name the provider does not know.
   */
  TemplateValueHandler getBlock(String valueName);

  Collection getAllTags();
}
