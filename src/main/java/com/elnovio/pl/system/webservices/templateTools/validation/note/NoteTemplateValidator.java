/*
 * Validates note templates by fetching them from the note template source plugin through the given
 * TemplateSourceProvider. SimpleTemplateValidator then resolves each subject and body with the
 * symbols of the setup block. Every fetch goes through the provider again, and a PluginException
 * raised on the way is caught by the base class and reported as an error in its results.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.note;

import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;
import com.elnovio.pl.system.webservices.templateTools.validation.SimpleTemplateValidator;

import gw.document.TemplatePluginUtils;
import gw.i18n.ILocale;
import gw.plugin.note.INoteTemplateDescriptor;

import java.util.Collections;

/**
 * Validates the templates of the INoteTemplateSource plugin.
 */
public class NoteTemplateValidator extends SimpleTemplateValidator<INoteTemplateDescriptor> {
  private final TemplateSourceProvider templateSourceProvider;

  public NoteTemplateValidator(TemplateSourceProvider templateSourceProvider, TemplatePluginUtils.TemplateSetupBlock setupBlock) {
    super(setupBlock);
    this.templateSourceProvider = templateSourceProvider;
  }

  @Override
  protected INoteTemplateDescriptor[] getTemplates(ILocale locale) throws PluginException {
    // The plugin receives an empty, immutable parameter map, so no parameters reach it.
    return templateSourceProvider.getNoteTemplateSource().getNoteTemplates(locale, Collections.<String, Object>emptyMap());
  }

  @Override
  protected INoteTemplateDescriptor getTemplate(ILocale locale, String templateFileName) throws PluginException {
    // A null return is allowed here, and the base class reports it as a template that could not be
    // found.
    return templateSourceProvider.getNoteTemplateSource().getNoteTemplate(locale, templateFileName);
  }

  @Override
  protected String getSubject(INoteTemplateDescriptor template) {
    return template.getSubject();
  }

  @Override
  protected String getBody(INoteTemplateDescriptor template) {
    return template.getBody();
  }
}
