package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.entity.BeanEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maintains a list of <code>BeanEvent</code> instances. The order in which <code>BeanEvent</code>s are added via
 * {@link #addEvent(BeanEvent)} is the order in which the list of events will return them.
 * <p/>
 * <code>BeanEvents</code> can also be versioned. Essentially, it is a stack of arrays, where the top of the stack
 * always represents the list returned by <code>toArray()</code> and other methods.
 */
public class BeanEvents {

  /**
   * Created lazily; null means version 0 with no events. The top of the stack is the current list,
   * and the entries below are earlier snapshots.
   */
  private ArrayDeque<ArrayList<BeanEvent>> _eventsStack;

  BeanEvents() {
  }

  /**
   * Copy constructor.
   */
  BeanEvents(BeanEvents that) {
    if (that._eventsStack != null) {
      _eventsStack = new ArrayDeque<ArrayList<BeanEvent>>(that._eventsStack.size());
      for (ArrayList<BeanEvent> eventsAtVersion : that._eventsStack) {
        // Each level's list is copied, so adding to or clearing this copy leaves the source alone.
        // The event objects themselves are shared.
        _eventsStack.add(new ArrayList<BeanEvent>(eventsAtVersion));
      }
    }
  }

  /**
   * Adds a <code>BeanEvent</code> to the list. Duplicates are allowed.
   *
   * @param event the <code>BeanEvent</code> to add
   */
  void addEvent(BeanEvent event) {
    getOrCreateEventsStack().peek().add(event);
  }

  /**
   * Clears the events list.
   */
  void clearEvents() {
    if (_eventsStack != null) {
      // Only the current level is cleared; snapshots below keep their events.
      _eventsStack.peek().clear();
    }
  }

  /**
   * Snapshots the current version and pushes it onto the stack.
   */
  void pushVersion() {
    List<BeanEvent> events = getEvents();
    // The new top starts as a copy, so later adds and clears leave the snapshot below untouched.
    // Popping returns to that snapshot and discards them.
    getOrCreateEventsStack().push(new ArrayList<BeanEvent>(events));
  }

  /**
   * Pops the top version off the stack.
   */
  void popVersion() {
    if (_eventsStack == null) {
      throw new IllegalStateException("BeanEvents stack is empty");
    } else {
      // The base level must remain: popping it leaves an empty stack and throws.
      _eventsStack.pop();

      if (_eventsStack.isEmpty()) {
        throw new IllegalStateException("BeanEvents stack is empty");
      }
    }
  }

  /**
   * Returns the current version, starting at 0.
   *
   * @return the current version
   */
  int getVersion() {
    // The base level counts as 0. For example, after two pushes the stack holds 3 lists and the
    // version is 2.
    return (_eventsStack == null) ? 0 : _eventsStack.size() - 1;
  }

  /**
   * Returns the size of the events list.
   *
   * @return the size of the events list
   */
  int size() {
    return getEvents().size();
  }

  /**
   * Returns an array of <code>BeanEvent</code>s representing the order in which they were added. Changes to the order
   * of the array returned will not be reflected back in the underlying list.
   *
   * @return an array of <code>BeanEvent</code>s
   */
  BeanEvent[] toArray() {
    List<BeanEvent> events = getEvents();
    // An empty list yields the shared empty array instead of a new one.
    return (events.isEmpty()) ? BeanEvent.EMPTY_ARRAY : events.toArray(new BeanEvent[events.size()]);
  }

  private ArrayDeque<ArrayList<BeanEvent>> getOrCreateEventsStack() {
    if (_eventsStack == null) {
      _eventsStack = new ArrayDeque<ArrayList<BeanEvent>>();
      // Once created, the stack always has a base level, so peek finds a list.
      _eventsStack.push(new ArrayList<BeanEvent>());
    }
    return _eventsStack;
  }

  private List<BeanEvent> getEvents() {
    return (_eventsStack == null) ? Collections.<BeanEvent> emptyList() : _eventsStack.peek();
  }

}
