package gw.plugin;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * What the email and note template descriptors have in common: the template's logical name and
 * the name of the file it was read from. The template listings show each template as
 * "filename (name)".
 */
public interface ISimpleTemplateDescriptor
{
  /**
   * @return The logical name of the template.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getName();

  /**
   * @return The name of the template file, or <code>null</code> if it is not known.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getFilename();
}
