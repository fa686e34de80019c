/*
 * Declares a note template descriptor on top of ISimpleTemplateDescriptor, with every accessor
 * marked Scriptable with ScriptabilityModifier.ALL; the three array getters carry multi-valued
 * fields, while the other getters each return one value.
 */
package gw.plugin.note;

import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.plugin.ISimpleTemplateDescriptor;

/**
 * Template data for scripts; only body and locale have setters. Lob types, keywords and required
 * symbols come back as arrays.
 */
public interface INoteTemplateDescriptor extends ISimpleTemplateDescriptor {

  @Scriptable(ScriptabilityModifier.ALL)
  public String getName();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getTopic();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getType();

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getLobTypes();

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getKeywords();

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getRequiredSymbols();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSubject();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getBody();

  /**
   * Paired with getBody, this lets a script replace the template text; the interface sets no rule
   * for null or empty text.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setBody(String body);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFilename(String filename);

  @Scriptable(ScriptabilityModifier.ALL)
  public ILocale getLocale();

  /**
   * Paired with getLocale, this lets a script both read and change the template's locale.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setLocale(ILocale locale);
}
