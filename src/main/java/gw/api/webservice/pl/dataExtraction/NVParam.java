/*
 * Holds one name/value pair of strings passed to data extraction.
 */
package gw.api.webservice.pl.dataExtraction;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class NVParam implements GWRemotable
{
  /**
   * makeParameters in DataExtractionAPIImpl uses this name as the map key, so a later pair with
   * the same name replaces an earlier one.
   */
  private String _paramName;
  private String _paramValue;

  @Scriptable (ScriptabilityModifier.HIDDEN)
  public NVParam()
  {
  }

  @Scriptable (ScriptabilityModifier.HIDDEN)
  public NVParam(String name, String value)
  {
    _paramName = name;
    _paramValue = value;
  }

  @Scriptable (ScriptabilityModifier.ALL)
  public void setParamName(String paramName)
  {
    _paramName = paramName;
  }

  @Scriptable (ScriptabilityModifier.ALL)
  public String getParamName()
  {
    return _paramName;
  }

  @Scriptable (ScriptabilityModifier.ALL)
  public void setParamValue(String paramValue)
  {
    _paramValue = paramValue;
  }

  @Scriptable (ScriptabilityModifier.ALL)
  public String getParamValue()
  {
    return _paramValue;
  }
}
