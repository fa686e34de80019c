/*
 * Adds a first-in, first-out queue to BeanIterator that is drawn from only after the stack and the
 * primary source are both empty, so beans given to addToQueue come after every primary bean.
 * Queued beans already visited are still skipped by the base loop.
 */
package com.elnovio.pl.system.exim.beaniterator;

import com.elnovio.commons.entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TrailingQueueBeanIterator extends BeanIterator {

    private Queue<KeyableBean> _trailingQueue = new LinkedList<KeyableBean>();

    public TrailingQueueBeanIterator(IEntityType type, IQueryBeanResult queryProcessor) {
        super(type, queryProcessor);
    }

    public TrailingQueueBeanIterator(IEntityType type, IQueryBeanResult queryProcessor, boolean goDeep) {
        super(type, queryProcessor, goDeep);
    }

    public TrailingQueueBeanIterator(IEntityType type, List<KeyableBean> beanList, boolean goDeep) {
        super(type, beanList, goDeep);
    }

    public void addToQueue(KeyableBean bean) {
        _trailingQueue.add(bean);
    }

    @Override
    protected boolean providersHaveMore() {
        return (super.providersHaveMore() || !_trailingQueue.isEmpty());
    }

    @Override
    protected KeyableBean popCandidateBeanFromProvider() {
        KeyableBean candidateBean = super.popCandidateBeanFromProvider();

        // A null from the base means the stack and master source are empty; only then is the
        // oldest queued bean taken.
        if ((candidateBean == null) && !_trailingQueue.isEmpty()) {
            candidateBean = _trailingQueue.remove();
        }

        return candidateBean;
    }

}
