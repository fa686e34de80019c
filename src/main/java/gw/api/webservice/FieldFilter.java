/*
 * A remotable bean that names an entity type and the field names to keep for it, serving as an
 * IFieldFilter such as find and getObjectById take. Both properties stay null until set, and the
 * field-name array is stored and returned as given.
 */
package gw.api.webservice;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class FieldFilter implements GWRemotable, IFieldFilter {
  private String _entityName;
  private String[] _fieldNames;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getEntityName() {
    return _entityName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setEntityName(String entityName) {
    _entityName = entityName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getFieldNames() {
    return _fieldNames;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFieldNames(String[] fieldNames) {
    _fieldNames = fieldNames;
  }
}
