/*
 * Declares a plugin contract for looking up document templates by String, either as a raw
 * InputStream or as an IDocumentTemplateDescriptor, and for listing descriptors from a Date, a Map
 * and an int.
 */
package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

@PublishInGosu
public interface IDocumentTemplateSource extends InternalPlugin
{
  /**
   * Deprecated; an overload that adds an ILocale argument follows it.
   */
  @Scriptable
  @Deprecated
  public InputStream getTemplateAsStream(String s) throws IOException;

  @Scriptable
  public InputStream getTemplateAsStream(String s, ILocale locale) throws IOException;

  @Scriptable
  @Deprecated
  public IDocumentTemplateDescriptor getDocumentTemplate(String s);

  @Scriptable
  public IDocumentTemplateDescriptor getDocumentTemplate(String s, ILocale locale);

  @Scriptable
  public IDocumentTemplateDescriptor[] getDocumentTemplates(Date date, Map map, int i);
}
