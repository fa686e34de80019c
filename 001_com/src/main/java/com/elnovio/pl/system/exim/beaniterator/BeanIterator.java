/*
 * Walks KeyableBeans from a bean list or a lazily opened query result, draining a stack of pushed
 * beans before that primary source and skipping any bean whose key is in the visited set. hasNext
 * draws the next unvisited candidate and stores it, and next marks that bean visited and returns
 * it, so each next must follow its own hasNext; a second hasNext draws a fresh bean. Subclasses
 * hook in around these steps and can widen where candidates come from.
 */
package com.elnovio.pl.system.exim.beaniterator;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.util.Stack;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BeanIterator implements Iterator<KeyableBean> {
    private IEntityType      _primaryType;
    private IQueryBeanResult _qp = null;
    private Iterator<KeyableBean> _masterIterator;

    private Stack<KeyableBean> _beanStack  = new Stack<KeyableBean>();
    private KeyableBean        _nextBean   = null;
    /**
     * Keys of beans returned by next; a popped bean whose key is here is skipped, so a bean pushed
     * or listed twice comes out once.
     */
    private Set<Key>           _visitedIDs = new HashSet<Key>();
    private final boolean      _goDeep;

    /**
     * -1 means unknown; getLength fills it from the query count on first call.
     */
    private int _length;

    public BeanIterator(IEntityType type, IQueryBeanResult queryProcessor) {
        this(type, queryProcessor, false);
    }

    public BeanIterator(IEntityType type, IQueryBeanResult queryProcessor, boolean goDeep) {
        _primaryType = type;

        _qp             = queryProcessor;
        _masterIterator = null;
        _goDeep         = goDeep;

        _length = -1;
    }

    public BeanIterator(IEntityType type, List<KeyableBean> beanList, boolean goDeep) {
        _primaryType = type;
        _qp          = null;

        _masterIterator = beanList.iterator();
        _goDeep         = goDeep;

        _length = beanList.size();
    }

    /* provide spot for sub-classes to do some work before hasNext is called */
    protected void beforeHasNext() {}

    /* provide spot for sub-classes to do work after bean is retrieved */
    protected void afterNext(KeyableBean bean) {}

    /**
     * prepareNextBean runs before the hook, so beforeHasNext sees the new bean through getNextBean
     * and may replace it.
     */
    public boolean hasNext() {
        prepareNextBean();
        beforeHasNext();
        return (_nextBean != null);
    }

    public KeyableBean next() {
        // Marking here rather than in hasNext lets a drawn but unreturned bean be pushed back and
        // drawn again.
        _visitedIDs.add(_nextBean.getId());
        afterNext(_nextBean);
        return _nextBean;
    }

    public void pushToStack(KeyableBean bean) {
        _beanStack.push(bean);
    }

    public boolean hasVisitedBean(KeyableBean bean) {
        return _visitedIDs.contains(bean.getId());
    }

    /**
     * Keeps the given set itself, so next adds keys to the caller's set.
     */
    public void setVisitedIDs(Set<Key> visitedIDs) {
        this._visitedIDs = visitedIDs;
    }

    public IEntityType getPrimaryType() {
        return _primaryType;
    }

    /**
     * Counts only the list or query result, never pushed beans.
     */
    public int getLength() {
        if ((_length < 0) && (_qp != null)) {
            _length = _qp.getCount();
        }
        return _length;
    }

    public boolean goesDeep() {
        return _goDeep;
    }

    protected KeyableBean getNextBean() {
        return _nextBean;
    }

    protected void prepareNextBean() {
        _nextBean = popNextUnvisitedBean();
    }

    protected boolean providersHaveMore() {
        return (!_beanStack.isEmpty() || getMasterIterator().hasNext());
    }

    /**
     * The stack wins over the primary source, and the last bean pushed comes out first.
     */
    protected KeyableBean popCandidateBeanFromProvider() {
        if (!_beanStack.isEmpty()) {
            return _beanStack.pop();
        }

        if (getMasterIterator().hasNext()) {
            return getMasterIterator().next();
        }

        return null;
    }

    /**
     * Loops past visited candidates and returns null once every provider is empty.
     */
    protected final KeyableBean popNextUnvisitedBean() {
        while (providersHaveMore()) {
            KeyableBean candidateBean = popCandidateBeanFromProvider();
            if ((candidateBean == null) || !hasVisitedBean(candidateBean)) {
                return candidateBean;
            }
        }
        return null;
    }

    protected final Iterator<KeyableBean> getMasterIterator() {
        if (_masterIterator == null) {
            _masterIterator = new QueryProcessorIterator(_qp);
        }
        return _masterIterator;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    protected static class QueryProcessorIterator implements Iterator<KeyableBean> {
        private Iterator _typedIterator;

        public QueryProcessorIterator(IQueryBeanResult queryProcessor) {
            _typedIterator = queryProcessor.iterator();
        }

        public boolean hasNext() {
            return _typedIterator.hasNext();
        }

        public KeyableBean next() {
            return (KeyableBean) _typedIterator.next();
        }

        public void remove() {
            _typedIterator.remove();
        }
    }
}
