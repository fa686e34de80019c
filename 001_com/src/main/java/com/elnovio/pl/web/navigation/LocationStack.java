/*
 * Holds the Location stack of one frame, named by a FrameId. It offers lookup by key, destination
 * or index, and queries that separate content locations from LocationGroup entries. The code
 * treats index 0 as the base and the last index as the top. popLocationStackUntil is the main
 * change to the stack: it pops down to a target size, and for each popped location it either
 * leaves it or preserves it in the navigator's auto-save cache.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.Assert;

import gw.util.Stack;

import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;

public class LocationStack {

  private Stack _locationStack = new Stack();
  private FrameId _type;

  public LocationStack(FrameId type) {
    _type = type;
  }

  public FrameId getType() {
    return _type;
  }

  public void push(final Location location) {
    _locationStack.push(location);
  }

  public Location pop() {
    return (Location) _locationStack.pop();
  }

  public Location getTopLocation() {
    return _locationStack.isEmpty() ? null : (Location) _locationStack.peek();
  }

  public Location getBaseLocation() {
    return _locationStack.isEmpty() ? null : (Location) _locationStack.getBase();
  }

  public boolean containsLocation(final Location location) {
    return _locationStack.contains(location);
  }

  public Location get(final LocationKey id) {
    if (id != null) {
      for (Iterator iterator = _locationStack.iterator(); iterator.hasNext();) {
        final Location location = (Location) iterator.next();
        // Compares the location's ID with the key's ID string, so a key of any subclass with that
        // ID finds it; the first match wins.
        if (location.getId().equals(id.getLocationId())) {
          return location;
        }
      }
    }
    return null;
  }

  public Location get(final Destination destination) {
    if (destination != null) {
      for (Iterator iterator = _locationStack.iterator(); iterator.hasNext();) {
        final Location location = (Location) iterator.next();
        if (location.getDestination().equals(destination)) {
          return location;
        }
      }
    }
    return null;
  }

  public Location get(final int index) {
    return (Location) _locationStack.get(index);
  }

  public int indexof(final Location location) {
    return _locationStack.indexOf(location);
  }

  public void clear() {
    _locationStack.clear();
  }

  public int size() {
    return _locationStack.size();
  }

  /**
   * Counts only entries that are not LocationGroup instances.
   */
  public int sizeMinusGroups() {
    int size = 0;
    for (int i = 0; i < _locationStack.size(); i++) {
      Location location = (Location) _locationStack.get(i);
      if (isContentLocation(location)) {
        size++;
      }
    }
    return size;
  }

  public Iterator iterator() {
    return _locationStack.iterator();
  }

  public boolean leadsToUnsavedWork(final Destination dest) {
    for (int i = 0; i < _locationStack.size(); i++) {
      final Location location = (Location) _locationStack.get(i);
      // A null destination means any location with unsaved work counts.
      if (location.hasUnsavedWork() && (dest == null || dest.leadsTo(location.getDestination()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares only IDs, position by position, after the lengths agree; on any mismatch it calls
   * Assert.check with both stacks printed.
   */
  public void assertLocationArrayEquals(final Location[] locations) {
    boolean equals = true;
    if (locations.length != size()) {
      equals = false;
    } else {
      for (int i = 0; i < _locationStack.size(); i++) {
        final Location location = (Location) _locationStack.get(i);
        if (!location.getId().equals(locations[i].getId())) {
          equals = false;
          break;
        }
      }
    }
    if (!equals) {
      Assert.check("Location stacks not equal.  Expected " + ArrayUtils.toString(locations, "<null>") + " got " + this);
    }
  }

  public String toString() {
    final StringBuffer buf = new StringBuffer();
    buf.append('[');
    for (int i = 0; i < _locationStack.size(); i++) {
      final Object item = _locationStack.get(i);
      if (i != 0) {
        buf.append(", ");
      }
      buf.append(item);
    }
    buf.append(']');
    return buf.toString();
  }

  public boolean hasContentLocationBeforeLocation(final Location location) {
    return getContentLocationBeforeLocation(location) != null;
  }

  public Location getContentLocationBeforeLocation(final Location location) {
    // A null location searches the whole stack from the top. If indexof gives a negative value,
    // the loop does not run and the method returns null.
    final int index = location == null ? size() : indexof(location);
    for (int i = index - 1; i >= 0; i--) {
      final Location locationOnStack = get(i);
      if (isContentLocation(locationOnStack)) {
        return locationOnStack;
      }
    }
    return null;
  }

  private int getRootContentLocationIndex() {
    for (int i = 0; i < size(); i++) {
      final Location location = get(i);
      if (isContentLocation(location)) {
        return i;
      }
    }
    return -1;
  }

  private boolean isContentLocation(final Location location) {
    return !(location instanceof LocationGroup);
  }

  /**
   * Negative targets are clamped to 0, and the clamped value is returned. The lowest non-group
   * location is tracked only if it will be popped. Everything popped above it counts as a popup;
   * it and everything below it do not. If it stays on the stack, every popped entry is a popup
   * with a null entry location, so none is preserved and each one is cleaned up and left.
   */
  public int popLocationStackUntil(int remainingSize) {
    if (remainingSize < 0) {
      remainingSize = 0;
    }
    boolean preserve = false;
    boolean isPopup;
    final int rootContentLocationIndex = getRootContentLocationIndex();
    final Location rootContentLocationToPop =
        rootContentLocationIndex >= remainingSize ? get(rootContentLocationIndex) : null;
    isPopup = true;
    while (size() > remainingSize) {
      final Location location = pop();
      if (location == rootContentLocationToPop) {
        isPopup = false;
      }
      final Location entryLocation = !isPopup ? location : rootContentLocationToPop;
      // Once set, preserve stays set, so the popups above the root and the root itself all go to
      // the auto-save cache under the root; it resets after the root is popped. Example: popping
      // [G, A, P] to 0 where P is autosaveable with unsaved state preserves P and A under A. G is
      // then judged on its own state, with itself as the entry location.
      preserve = preserve || (entryLocation != null && location.isAutosaveable() && location.hasUnsavedState());
      if (!preserve) {
        if (isPopup) {
          location.cleanupPopupBeforeLeave();
        }
        location.leaveLocation();
      } else {
        PLDependencies.getNavigator().getAutoSaveCache().preserve(location, entryLocation);
        location.preserve();
      }
      if (location == rootContentLocationToPop) {
        preserve = false;
      }
    }
    return remainingSize;
  }

  /**
   * When the top is an ExitPoint shown as a popup, the entry below it is returned instead. That
   * case reads index size()-2, so it needs at least two entries on the stack.
   */
  public Location getTopLocationToRender() {
    Location location = getTopLocation();
    if (location instanceof ExitPoint && ((ExitPoint) location).isPopup()) {
      location = (Location) _locationStack.get(_locationStack.size() - 2);
    }
    return location;
  }
}
