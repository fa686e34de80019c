package com.elnovio.pl.system.exim.beaniterator;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.util.Stack;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Iterates beans from a stack of pushed beans, then from a master source, skipping any whose ID is
 * already in the visited set. Subclasses add beans while iterating.
 */
public class BeanIterator implements Iterator<KeyableBean> {

  private IEntityType _primaryType;

  // The ordering has a hierarchical nature to it, allowing a sort of "state machine" use of
  // the various data structures.
  //
  // _masterIterator is the predetermined entry source; if it comes from an IQueryBeanResult, it is
  // not filled in until first use.
  //
  // _beanStack is drained before the master iterator is consulted.
  //
  // _nextBean is null if and only if the iteration is done.
  //
  private IQueryBeanResult _qp;
  private Iterator<KeyableBean> _masterIterator;

  private Stack<KeyableBean> _beanStack = new Stack<>();
  private KeyableBean _nextBean = null;

  private Set<Key> _visitedIDs = new HashSet<>();

  private final boolean _goDeep;
  private int _length;

  /////////////////////
  // Constructors
  /////////////////////
  public BeanIterator(IEntityType primaryImportType, IQueryBeanResult qp) {
    this(primaryImportType, qp, false);
  }

  /**
   * The query is neither iterated nor counted here; both wait until first needed.
   */
  public BeanIterator(IEntityType primaryImportType, IQueryBeanResult qp, boolean goDeep) {
    _primaryType = primaryImportType;
    _qp = qp;
    _masterIterator = null;
    _goDeep = goDeep;
    // -1 means the count is not yet known; getLength() asks the query once and keeps the answer.
    _length = -1;
  }

  public BeanIterator(IEntityType primaryImportType, List<KeyableBean> beans, boolean goDeep) {
    _primaryType = primaryImportType;
    _qp = null;
    _masterIterator = beans.iterator();
    _goDeep = goDeep;
    // The size counts every list entry, including any later skipped as already visited.
    _length = beans.size();
  }

  /////////////////////
  // Interface iterator template functions
  /////////////////////
  protected void beforeHasNext() {
    // Hook run after _nextBean has been prepared and before hasNext() reports on it
  }

  protected void afterNext(KeyableBean nextBean) {
    // Hook run after a bean has been marked visited and before next() returns it
  }

  /////////////////////
  // Interface Iterator implementation
  /////////////////////
  @Override
  public boolean hasNext() {
    // for guarantees about the type return from next(), we prepare here
    prepareNextBean();
    beforeHasNext();
    return _nextBean != null;
  }

  /**
   * Returns the bean prepared by the last hasNext() and does not advance, so each next() must
   * follow a hasNext() call.
   */
  @Override
  public KeyableBean next() {
    // Marking the bean here makes later copies of it from any provider get skipped.
    _visitedIDs.add(_nextBean.getID());
    afterNext(_nextBean);
    return _nextBean;
  } // All the work is done by hasNext

  //////
  // Access to the iteration data structures for the derived classes
  //////
  public void pushToStack(KeyableBean pushedBean) {
    _beanStack.push(pushedBean);
  }

  public boolean hasVisitedBean(KeyableBean bean) {
    return _visitedIDs.contains(bean.getID());
  }

  /**
   * The set is used as given, not copied, so iterators handed the same set share visited state.
   */
  public void setVisitedIDs(Set<Key> visitedIDs) {
    this._visitedIDs = visitedIDs;
  }

  /////////////////////////
  ////////////////////////
  // BeanIterator API not part of core Iterator
  /////////////////////////
  ////////////////////////
  public IEntityType getPrimaryType() {
    return _primaryType;
  }

  public int getLength() {
    if ((_length < 0) && (_qp != null)) _length = (_qp.getCount());
    return _length;
  }

  public boolean goesDeep() {
    return _goDeep;
  }

  /////////////////////////
  ////////////////////////
  // Implementation semantics
  /////////////////////////
  ////////////////////////
  // Internal use to support classes derived from this class (such as TrailingQueueBeanIterator)
  protected KeyableBean getNextBean() {
    return _nextBean;
  }

  protected void prepareNextBean() {
    _nextBean = popNextUnvisitedBean();
  }

  protected boolean providersHaveMore() {
    // The stack is checked first, so the master iterator is not created while the stack still
    // holds beans.
    return !_beanStack.isEmpty() || (this.getMasterIterator().hasNext());
  }

  protected KeyableBean popCandidateBeanFromProvider() {
    // Pushed beans come out before the next master entry, last pushed first.
    if (!_beanStack.isEmpty()) {
      return _beanStack.pop();
    }
    if (this.getMasterIterator().hasNext()) {
      return this.getMasterIterator().next();
    }
    return null;
  }

  //
  // Pulls candidates from the providers, skipping those already visited, until an unvisited
  // candidate (or null) is found or the providers run out.
  //
  protected final KeyableBean popNextUnvisitedBean() {
    while (providersHaveMore()) {
      KeyableBean candidateBean = popCandidateBeanFromProvider();

      // Candidates are not visited, or they are null (for TrailingQueue BeanIterator)
      if (candidateBean == null || !hasVisitedBean(candidateBean)) {
        return candidateBean;
      }
    }
    return null;
  }

  protected final Iterator<KeyableBean> getMasterIterator() {
    if (_masterIterator == null) {
      // Built on first use, so the query is only iterated once beans are actually asked for.
      _masterIterator = new QueryProcessorIterator(_qp);
    }
    return _masterIterator;
  }

  // Adapts the untyped query result iterator to KeyableBean
  protected static class QueryProcessorIterator implements Iterator<KeyableBean> {
    private Iterator _typedIterator;

    public QueryProcessorIterator(IQueryBeanResult qp) {
      _typedIterator = qp.iterator();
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

  /////////////////////////
  ////////////////////////
  // Unsupported operations
  /////////////////////////
  ////////////////////////
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
