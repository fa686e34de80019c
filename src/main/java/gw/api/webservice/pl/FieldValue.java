/*
 * Holds a name, a value and an identifier as strings for remote transfer. Getters are exposed to
 * scripts.
 */
package gw.api.webservice.pl;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class FieldValue implements GWRemotable
{
  private String _value;
  private String _name;
  private String _identifier;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getName()
  {
    return _name;
  }

  /**
   * None of the setters carries a Scriptable annotation, unlike the getters.
   */
  public void setName(String value)
  {
    _name = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getIdentifier()
  {
    return _identifier;
  }

  public void setIdentifier(String identifier)
  {
    _identifier = identifier;
  }
}
