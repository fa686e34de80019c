/*
 * Wraps one template search hit: populateFromDescriptor fills it from a descriptor, and
 * loadDescriptor, visible to UI script, yields a descriptor back alongside its locale.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.plugin.document.IDocumentTemplateDescriptor;

@gw.lang.PublishInGosu()
public interface DocumentTemplateSearchResultsBase extends com.elnovio.pl.domain.document.gen.DocumentTemplateSearchResultsBaseStubI
{

  public void populateFromDescriptor(IDocumentTemplateDescriptor descriptor);

  public GWLocale getLocale();
  @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.UI)
  public IDocumentTemplateDescriptor loadDescriptor();

}
