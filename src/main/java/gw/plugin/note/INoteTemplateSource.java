/*
 * Declares a lookup plugin for note template descriptors: array overloads filter by symbol, topic
 * type, template type and lobTypes, or by locale and a raw symbol Map, and single overloads find
 * one by name or by locale and id.
 */
package gw.plugin.note;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.Map;

@PublishInGosu
public interface INoteTemplateSource extends InternalPlugin {

  @Scriptable
  public INoteTemplateDescriptor[] getNoteTemplates(String symbol, String topicType, String templateType, String[] lobTypes);

  @Scriptable
  public INoteTemplateDescriptor[] getNoteTemplates(ILocale locale, Map symbols);

  @Scriptable
  public INoteTemplateDescriptor getNoteTemplate(String noteTemplate);

  @Scriptable
  public INoteTemplateDescriptor getNoteTemplate(ILocale locale, String id);
}
