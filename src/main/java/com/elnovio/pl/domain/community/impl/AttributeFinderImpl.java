/*
 * Builds queries over Attribute and AttributeUser records and returns their result processors for
 * callers to iterate. init registers the only instance with PLDependencies, which is the registry
 * AttributeImpl asks for findAllUsersByAttribute when deleting an attribute.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.AttributeFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.Attribute;
import entity.AttributeUser;

import gw.api.admin.AttributeSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

public class AttributeFinderImpl extends Finder implements AttributeFinder
{
  public static void init()
  {
    PLDependencies.setAttributeFinder(new AttributeFinderImpl());
  }

  /**
   * Singleton
   */
  private AttributeFinderImpl()
  {

  }

  public IQueryBeanResult findAllInstances()
  {
    return new QueryImpl<Attribute>(Attribute.TYPE.get()).getProcessor();
  }

  public IQueryBeanResult findByCriteria(final AttributeSearchCriteria crit)
  {
    Query q = new QueryImpl<Attribute>(Attribute.TYPE.get());
    // Each criterion left null adds no restriction, so criteria with both fields null match every
    // Attribute; the name is matched as a prefix, the type by equality. crit itself must not be
    // null.
    if (crit.getAttributeName() != null)
    {
      q.getPrimaryTableObject().getRestriction().compareStartsWith(Attribute.NAME_PROP.get(), crit.getAttributeName(), true, true);
    }
    if (crit.getAttributeType() != null)
    {
      q.getPrimaryTableObject().getRestriction().compareEquals(Attribute.TYPE_PROP.get(), crit.getAttributeType(), true);
    }
    return q.getProcessor();
  }
  
  public IQueryBeanResult findAllUsersByAttribute(Key attID)
  {
    Query q = new QueryImpl<AttributeUser>(AttributeUser.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(AttributeUser.ATTRIBUTE_PROP.get(), attID, false);
    // userTable is the table joined through ATTRIBUTE_PROP, so setFindRetiredBeans(false) is
    // applied to that joined side rather than to the AttributeUser rows.
    final TableObject userTable = q.getPrimaryTableObject().join(AttributeUser.ATTRIBUTE_PROP.get());
    userTable.getRestriction().setFindRetiredBeans(false);
    return q.getProcessor();    
  }
}
