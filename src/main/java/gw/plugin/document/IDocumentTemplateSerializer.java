/*
 * Declares a plugin contract that reads an IDocumentTemplateDescriptor from an InputStream, writes
 * one to an OutputStream, and produces a descriptor for a given ILocale.
 */
package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.InputStream;
import java.io.OutputStream;

@PublishInGosu
public interface IDocumentTemplateSerializer extends InternalPlugin
{
  @Scriptable
  public IDocumentTemplateDescriptor read(InputStream stream);

  @Scriptable
  public void write(OutputStream stream, IDocumentTemplateDescriptor descriptor);

  @Scriptable
  public IDocumentTemplateDescriptor localize(ILocale locale, IDocumentTemplateDescriptor descriptor);

}
