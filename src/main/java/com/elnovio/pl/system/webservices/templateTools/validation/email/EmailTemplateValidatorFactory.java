package com.elnovio.pl.system.webservices.templateTools.validation.email;

import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;

import gw.document.TemplatePluginUtils;

/**
 * Makes the validators of email templates; each validator resolves the templates with the symbols
 * its setup block declares.
 */
public class EmailTemplateValidatorFactory {
  TemplateSourceProvider templateSourceProvider = new TemplateSourceProvider();

  public EmailTemplateValidator createEmailTemplateValidator(TemplatePluginUtils.TemplateSetupBlock setupBlock) {
    return new EmailTemplateValidator(templateSourceProvider, setupBlock);
  }
}
