/*
 * Iterates depth-first, in pre-order, over every descendant of a root node, excluding the root,
 * using a ChildrenFetcher for each node's children. Two parallel stacks hold the sibling lists
 * being walked and the next index in each. Exhausted lists are popped at once and empty child
 * lists are never pushed, so hasNext only checks the top. For a root with children [A, B], where A
 * has [C], it yields A, C, B.
 */
package com.elnovio.commons.util;

import gw.util.Stack;

import java.util.Iterator;
import java.util.List;

public class ListTreeWalkerIterator implements Iterator {

  public interface ChildrenFetcher {
    public List getChildren(Object object);
  }

  private Stack _nodes = new Stack();
  private gw.util.Stack _listPos = new gw.util.Stack();

  private ChildrenFetcher _cFetcher;

  public ListTreeWalkerIterator(Object node, ChildrenFetcher cFetcher) {
    _cFetcher = cFetcher;
    List children = cFetcher.getChildren(node);
    if(!children.isEmpty()) {
      _nodes.push(children);
      _listPos.push(StaticInt.get(0));
    }
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public boolean hasNext() {
    return !_nodes.isEmpty() && ((List)_nodes.peek()).size() > ((Integer)_listPos.peek()).intValue();
  }

  public Object next() {
    List list = (List) _nodes.peek();

    Integer currPos = (Integer) _listPos.peek();

    Object obj = list.get(currPos.intValue());

    // The parent list is popped or advanced before the children are pushed, so the walk resumes at
    // the next sibling once they are done.
    currPos = StaticInt.inc(currPos);
    if(currPos.intValue() >= list.size()) {
      _nodes.pop();
      _listPos.pop();
    } else {
      _listPos.pop();
      _listPos.push(currPos);
    }

    List children = _cFetcher.getChildren(obj);
    if(!children.isEmpty()) {
      _nodes.push(children);
      _listPos.push(StaticInt.get(0));
    }

    return obj;
  }
}
