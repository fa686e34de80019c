/*
 * Holds optional attribute-search criteria, a name and an attribute type, and runs the search by
 * handing itself to the platform attribute finder.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.io.Serializable;

import typekey.UserAttributeType;

@PublishInGosu
public class AttributeSearchCriteria implements Serializable{

  private String _attributeName;
  private UserAttributeType _attributeType;

  /**
   * Passes when at least one criterion is set, so a name with no type passes, while both null
   * fails.
   */
  public boolean validate() { 
    return this._attributeName != null || this._attributeType != null;
  }

  public String getAttributeName() { 
    return this._attributeName;
  }

  public void setAttributeName(String attributeName) { 
    this._attributeName = attributeName;
  }

  public UserAttributeType getAttributeType() { 
    return this._attributeType;
  }

  public void setAttributeType(UserAttributeType attributeType) { 
    this._attributeType = attributeType;
  }

  public IQueryBeanResult performSearch() {
    return PLDependencies.getAttributeFinder().findByCriteria(this);
  }

}
