/*
 * Mutable bean, remotable and fully scriptable, that names one sort key by a path string and a
 * direction flag. A fresh instance has a null path and ascending set to false until the setters
 * are called. No validation is applied to either value.
 */
package gw.plugin.util;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class RemotableSortColumn implements GWRemotable {

  private String sortPath;
  private boolean ascending;

  @Scriptable(ScriptabilityModifier.ALL)
  public java.lang.String getSortPath() {
    return sortPath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSortPath(java.lang.String sortPath) {
    this.sortPath = sortPath;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isAscending() {
    return ascending;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

}
