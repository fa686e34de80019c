/*
 * Makes BeanIterator yield each bean's unvisited ancestors before the bean itself, using the
 * subclass's getParent.
 */
package com.elnovio.pl.system.exim.beaniterator;

import com.elnovio.commons.entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.List;

public abstract class TreeBeanIterator extends BeanIterator {
    protected abstract KeyableBean getParent(KeyableBean bean);

    public TreeBeanIterator(IEntityType type, IQueryBeanResult queryProcessor) {
        super(type, queryProcessor);
    }

    public TreeBeanIterator(IEntityType type, IQueryBeanResult queryProcessor, boolean goDeep) {
        super(type, queryProcessor, goDeep);
    }

    public TreeBeanIterator(IEntityType type, List<KeyableBean> beanList, boolean goDeep) {
        super(type, beanList, goDeep);
    }

    @Override
    protected void beforeHasNext() {
        // E.g. drawn C with unvisited parent B and grandparent A: C, B, A are pushed and
        // prepareNextBean pops A; the next hasNext draws B, pushes it, stops at visited A and
        // yields B. The walk ends at null or the first visited ancestor.
        KeyableBean currentBean = getNextBean();
        while ((currentBean != null) && !hasVisitedBean(currentBean)) {
            pushToStack(currentBean);
            currentBean = getParent(currentBean);
        }
        prepareNextBean();
    }
}
