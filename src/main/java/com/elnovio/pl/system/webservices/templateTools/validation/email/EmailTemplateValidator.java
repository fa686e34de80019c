/*
 * Validates email templates by fetching them from the email template source plugin through the
 * given TemplateSourceProvider. SimpleTemplateValidator then resolves each subject and body with
 * the symbols of the setup block. Each fetch asks the provider again, and a PluginException from
 * the provider or the plugin is caught by the base class and reported as an error in its results.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.email;

import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;
import com.elnovio.pl.system.webservices.templateTools.validation.SimpleTemplateValidator;

import gw.document.TemplatePluginUtils;
import gw.i18n.ILocale;
import gw.plugin.email.IEmailTemplateDescriptor;

import java.util.Collections;

/**
 * Validates the templates of the IEmailTemplateSource plugin.
 */
public class EmailTemplateValidator extends SimpleTemplateValidator<IEmailTemplateDescriptor> {
  private final TemplateSourceProvider templateSourceProvider;

  public EmailTemplateValidator(TemplateSourceProvider templateSourceProvider, TemplatePluginUtils.TemplateSetupBlock setupBlock) {
    super(setupBlock);
    this.templateSourceProvider = templateSourceProvider;
  }

  @Override
  protected IEmailTemplateDescriptor[] getTemplates(ILocale locale) throws PluginException {
    // An empty, immutable parameter map is passed, so no parameters are passed to the plugin.
    return templateSourceProvider.getEmailTemplateSource().getEmailTemplates(locale, Collections.<String, Object>emptyMap());
  }

  @Override
  protected IEmailTemplateDescriptor getTemplate(ILocale locale, String templateFileName) throws PluginException {
    // The result may be null, and the base class then reports the template as not found.
    return templateSourceProvider.getEmailTemplateSource().getEmailTemplate(locale, templateFileName);
  }

  @Override
  protected String getSubject(IEmailTemplateDescriptor template) {
    return template.getSubject();
  }

  @Override
  protected String getBody(IEmailTemplateDescriptor template) {
    return template.getBody();
  }
}
