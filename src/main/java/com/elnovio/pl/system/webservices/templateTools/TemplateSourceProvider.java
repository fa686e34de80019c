/*
 * Fetches the document, email and note template source plugins by name from the plugin
 * configuration that PLDependencies returns, and casts each one to its interface.
 */
package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.email.IEmailTemplateSource;
import gw.plugin.note.INoteTemplateSource;

/**
 * Looks up the template source plugins on each call.
 */
public class TemplateSourceProvider {

  /**
   * The name passed must match the interface of the cast, because a plugin registered under this
   * name with another type fails here with a ClassCastException.
   */
  public IDocumentTemplateSource getDocumentTemplateSource() throws PluginException {
    return (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
  }

  public IEmailTemplateSource getEmailTemplateSource() throws PluginException {
    return (IEmailTemplateSource) PLDependencies.getPluginConfig().getPlugin("IEmailTemplateSource");
  }

  public INoteTemplateSource getNoteTemplateSource() throws PluginException {
    return (INoteTemplateSource) PLDependencies.getPluginConfig().getPlugin("INoteTemplateSource");
  }
}
