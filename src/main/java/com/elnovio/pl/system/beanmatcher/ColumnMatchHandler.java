/*
 * Matches a plain column property by value equality.
 */
package com.elnovio.pl.system.beanmatcher;

import gw.pl.persistence.core.Bean;

import gw.entity.IEntityPropertyInfo;

import org.apache.commons.lang.ObjectUtils;

public class ColumnMatchHandler implements MatchHandler 
{

  public static final ColumnMatchHandler INSTANCE = new ColumnMatchHandler();

  private ColumnMatchHandler() {
    super();
  }
  
  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher,
      Bean bean1, Bean bean2, IEntityPropertyInfo property)
  {
    Object value1 = property.getAccessor().getValue(bean1);
    Object value2 = property.getAccessor().getValue(bean2);
        
    // This equality check accepts nulls: two nulls match, and one null against a value does not.
    return ObjectUtils.equals(value1, value2);
  }

}
