/*
 * Holds the settings for one entity element of the contact sync config: the entity name and three
 * child lists. These are ignored properties, included relationships and excluded relationships,
 * sorted by addChild according to the child's class. The owning file calls validate before it
 * reads the lists.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ContactSyncEntityConfig
    extends AbstractNode
    implements ParentNode
{
  public void addChild(Object obj) {
    // Children are sorted into lists by class; anything else, including null (reported as "null"),
    // throws IllegalArgumentException.
    if(obj instanceof IgnoreProperty) {
      _ignoreProperties.add(obj);
    } else if (obj instanceof IncludeRelationship) {
      _includeRelationships.add(obj);
    } else if (obj instanceof ExcludeRelationship) {
      _excludeRelaitonships.add(obj);
    } else {
      throw new IllegalArgumentException("Unexpected child of ContactSyncEntityConfig: " + (obj == null ? obj :
          obj.getClass().getName()));
    }
  }

  public void setEntity(String entityName) {
    _entityName = entityName;
  }

  public String getEntity()
  {
    return _entityName;
  }

  /**
   * An unresolvable entity name adds one error and skips the property checks. Otherwise each
   * ignore property is checked against the resolved type, which also stores the entity name that
   * property needs later.
   */
  void validate(List errors)
  {
    IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(_entityName));
    if(type == null) {
      errors.add("Unknown entity \"" + _entityName + "\"");
    } else {
      for(Iterator iter = _ignoreProperties.iterator(); iter.hasNext(); ) {
        IgnoreProperty ignoreProperty = (IgnoreProperty) iter.next();
        ignoreProperty.validate(errors, type);
      }
    }
  }

  /**
   * Adds every ignore property whatever its subtype flag; getProperty depends on validate having
   * run first.
   */
  void addFromIgnoreProperties(Collection properties)
  {
    for(Iterator iter = _ignoreProperties.iterator(); iter.hasNext(); ) {
      IgnoreProperty ignoreProperty = (IgnoreProperty) iter.next();
      properties.add(ignoreProperty.getProperty());
    }
  }

  Collection getIncludeRelationships()
  {
    return _includeRelationships;
  }

  Collection getExcludeRelaitonships()
  {
    return _excludeRelaitonships;
  }

  public Collection getIgnoreProperties()
  {
    return _ignoreProperties;
  }

  private Collection _ignoreProperties = new ArrayList();
  private Collection _includeRelationships = new ArrayList();
  private Collection _excludeRelaitonships = new ArrayList();
  private String _entityName;
}
