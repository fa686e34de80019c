/*
 * Carries the application, platform, schema and configuration version strings of the server.
 * Server code fills them through setters that scripts cannot see, while getters are exposed to
 * scripts.
 */
package gw.api.webservice.systemTools;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class ServerVersion implements Serializable, GWRemotable
{
  private String _appVersion;
  private String _platformVersion;
  private String _schemaVersion;
  private String _configVersion;
  private String _configVersionModified;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getAppVersion()
  {
    return _appVersion;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setAppVersion(String value)
  {
    _appVersion = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getPlatformVersion()
  {
    return _platformVersion;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setPlatformVersion(String value)
  {
    _platformVersion = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSchemaVersion()
  {
    return _schemaVersion;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setSchemaVersion(String value)
  {
    _schemaVersion = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getConfigVersion()
  {
    // The configuration version is chosen in order. The stored value is used if it is non-null.
    // Otherwise, if a modified marker is set, a localized "config modified" message is built with
    // that marker as its argument. If both are null, the result is "".
    return _configVersion != null ? _configVersion :
            _configVersionModified != null ?
            PLDisplayKeys.Java_Config_Modified.localize( new String[]{_configVersionModified} ) : "";
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setConfigVersion(String value)
  {
    _configVersion = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getConfigVersionModified()
  {
    return _configVersionModified;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setConfigVersionModified(String value)
  {
    _configVersionModified = value;
  }

}
