package com.elnovio.pl.web.render.template;

/**
 * A loaded template that is rendered against a value provider on each call.
 */
public interface WebTemplate {

  /**
   *
   * @param valueProvider
   * @return the template merged with the parameterized values
   */
  public String render( RenderTemplateValueProvider valueProvider);

  /**
   *
   * @return the expected class used as a value provider for this template
   */
  public Class getValueProviderClass();

}
