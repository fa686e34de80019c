/*
 * Adds a first-in, first-out queue of trailing beans that is drained only after the inherited
 * stack and master source are both empty. Queued beans still pass the base visited check, so a
 * bean queued twice or already returned is skipped.
 */
package com.elnovio.pl.system.exim.beaniterator;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TrailingQueueBeanIterator extends BeanIterator {

  private Queue<KeyableBean> _trailingQueue = new LinkedList<KeyableBean>();

  public TrailingQueueBeanIterator(IEntityType primaryImportType, IQueryBeanResult beanIterator) {
    super(primaryImportType, beanIterator);
  }

  public TrailingQueueBeanIterator(IEntityType primaryImportType, IQueryBeanResult beanIterator, boolean goDeep) {
    super(primaryImportType, beanIterator, goDeep);
  }

  public TrailingQueueBeanIterator(IEntityType primaryImportType, List<KeyableBean> beans, boolean goDeep) {
    super(primaryImportType, beans, goDeep);
  }

  public void addToQueue(KeyableBean trailingBean) {
    _trailingQueue.add(trailingBean);
  }

  protected boolean providersHaveMore() {
    return super.providersHaveMore() || !_trailingQueue.isEmpty();
  }

  /**
   * The superclass returns null only when its stack and master iterator are both exhausted. Only
   * then is the head of the queue taken.
   */
  protected KeyableBean popCandidateBeanFromProvider() {
    KeyableBean candidate = super.popCandidateBeanFromProvider();
    if (candidate == null && !_trailingQueue.isEmpty()) {
      candidate = _trailingQueue.remove();
    }
    return candidate;
  }
}
