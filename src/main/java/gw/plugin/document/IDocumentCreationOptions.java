/*
 * Lets a caller list option IDs, show each one's display name, then create a document for a chosen
 * ID.
 */
package gw.plugin.document;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface IDocumentCreationOptions {

  @Scriptable(ScriptabilityModifier.ALL)
  int[] getOptionIds();

  @Scriptable(ScriptabilityModifier.ALL)
  String getOptionDisplayName(int optionId);

  @Scriptable(ScriptabilityModifier.ALL)
  void createDocument(int optionId);
}
