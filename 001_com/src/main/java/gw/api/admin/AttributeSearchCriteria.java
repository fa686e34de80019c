/*
 * Holds an attribute name and an attribute type as search criteria for Gosu code, and runs the
 * search by passing itself to the attribute finder from PLDependencies. The setters fill the
 * criteria, validate reports whether there is anything to search on, and performSearch returns the
 * finder's query result.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.tl.UserAttributeType;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class AttributeSearchCriteria
    implements Serializable {

  private String _attributeName;
  private UserAttributeType _attributeType;

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean validate() {
    // True when at least one field is set, so a name with a null type still passes; only both null
    // gives false.
    return _attributeName != null
        || _attributeType != null;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getAttributeName() {
    return _attributeName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setAttributeName(String attributeName) {
    _attributeName = attributeName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public UserAttributeType getAttributeType() {
    return _attributeType;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setAttributeType(UserAttributeType attributeType) {
    _attributeType = attributeType;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult performSearch() {
    // The finder reads the criteria through this object's getters.
    return PLDependencies.getAttributeFinder().findByCriteria(this);
  }

}
