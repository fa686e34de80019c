/*
 * Matches a link property of two beans by comparing the beans it points to, which may recurse into
 * the bean matcher.
 */
package com.elnovio.pl.system.beanmatcher;

import com.elnovio.commons.entity.Bean;

import gw.entity.IEntityPropertyInfo;

public class ForeignKeyMatchHandler implements MatchHandler 
{
  public static final ForeignKeyMatchHandler INSTANCE = new ForeignKeyMatchHandler();
  
  private ForeignKeyMatchHandler() 
  {
    super();
  }
  
  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher,
      Bean bean1, Bean bean2, IEntityPropertyInfo property)
  {
    Bean fkBean1 = (Bean) property.getAccessor().getValue(bean1);
    Bean fkBean2 = (Bean) property.getAccessor().getValue(bean2);

    // If both links are null they match, and if only one is null they do not; otherwise the
    // decision goes back to the matcher, whose pair cache handles cycles.
    return (fkBean1 == null) ? (fkBean2 == null) 
                             : ((fkBean2 != null) && beanMatcher.areBeansEqual(fkBean1, fkBean2));    
  }
}
