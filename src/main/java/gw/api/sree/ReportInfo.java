/*
 * Read-only description of a report or folder for scripts: name, description, full path, and boxed
 * Boolean flags for folder, visible and document report.
 */
package gw.api.sree;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface ReportInfo {
  @Scriptable(ScriptabilityModifier.ALL)
  public String getName();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getDescription();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getFullPath();

  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean isFolder();

  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean isVisible();

  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean isDocumentReport();
}
