/*
 * Carries a table import outcome back to web service callers: the error count and load command ID
 * are set only by the two-argument constructor, while the error message can be set afterwards and
 * starts null. The no-argument constructor leaves the count at 0 and both strings null. Both
 * constructors are hidden from scripts, while all getters and the setter are exposed.
 */
package gw.api.webservice.tableImport;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class TableImportResult
    implements Serializable, GWRemotable {

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TableImportResult(int numErrors, String loadCommandID) {
    this._numErrors = numErrors;
    this._loadCommandID = loadCommandID;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TableImportResult() {
  }

  private int _numErrors;
  private String _strErrorMessage = null;
  private String _loadCommandID;

  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumErrors() {
    return _numErrors;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getLoadCommandID() {
    return _loadCommandID;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getStrErrorMessage() {
    return _strErrorMessage;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setStrErrorMessage(String strErrorMessage) {
    this._strErrorMessage = strErrorMessage;
  }
}
