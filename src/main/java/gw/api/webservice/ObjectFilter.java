/*
 * A remotable holder for an array of FieldFilter entries, reached through a plain getter and
 * setter. The array stays null until set and is stored as given.
 */
package gw.api.webservice;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class ObjectFilter implements GWRemotable {
  private FieldFilter[] _fieldFilters;

  @Scriptable(ScriptabilityModifier.ALL)
  public FieldFilter[] getFieldFilters() {
    return _fieldFilters;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFieldFilters(FieldFilter[] fieldFilters) {
    _fieldFilters = fieldFilters;
  }
}
