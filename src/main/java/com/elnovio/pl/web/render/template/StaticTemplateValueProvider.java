package com.elnovio.pl.web.render.template;

/**
 * The value provider of templates that need no page or request values: it offers only the
 * version tags, which are the same for every render. One instance is shared.
 */
public class StaticTemplateValueProvider extends AbstractTemplateValueProvider {

  private static final StaticTemplateValueProvider INSTANCE = new StaticTemplateValueProvider();

  public static StaticTemplateValueProvider getInstance() {
    return INSTANCE;
  }

  private StaticTemplateValueProvider() {
    registerAppVersionTag();
    registerPlatformVersionTag();
    registerCustomerVersionTag();
  }
}
