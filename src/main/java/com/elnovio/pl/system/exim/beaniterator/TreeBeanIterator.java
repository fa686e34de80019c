/*
 * Makes each bean's unvisited ancestors come out before the bean itself. After the base class
 * picks a candidate, the chain from it up to the root or the first visited ancestor is pushed on
 * the stack, and the top is popped again.
 */
package com.elnovio.pl.system.exim.beaniterator;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.List;

public abstract class TreeBeanIterator extends BeanIterator {

  // Returns the parent of the given bean, or null at the root
  protected abstract KeyableBean getParent(KeyableBean parentKeyableBean);

  public TreeBeanIterator(IEntityType primaryImportType, IQueryBeanResult queryProcIterator) {
    super(primaryImportType, queryProcIterator);
  }

  public TreeBeanIterator(IEntityType primaryImportType, IQueryBeanResult queryProcIterator, boolean goDeep) {
    super(primaryImportType, queryProcIterator, goDeep);
  }

  public TreeBeanIterator(IEntityType primaryImportType, List<KeyableBean> beans, boolean goDeep) {
    super(primaryImportType, beans, goDeep);
  }

  @Override
  protected void beforeHasNext() {
    KeyableBean nextBean = getNextBean();

    // Example: candidate C with unvisited parent B and visited root A pushes C then B, so B is
    // returned now and C on the next call.
    while (nextBean != null && !hasVisitedBean(nextBean)) {
      pushToStack(nextBean);
      nextBean = getParent(nextBean);
    }

    prepareNextBean();
  }
}
