package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFTypeUtil;

import gw.pl.util.Assert;
import gw.util.Stack;

import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;

/**
 * A stack of Locations.
 */
public class LocationStack implements Iterable<Location> {

  private Stack<Location> _locationStack = new Stack<Location>();
  private FrameId _type;

  public LocationStack(FrameId type) {
    _type = type;
  }

  public FrameId getType() {
    return _type;
  }

  public void push(Location location) {
    _locationStack.push(location);
  }

  public Location pop() {
    return _locationStack.pop();
  }

  /**
   * @return the Location that is highest on the stack or null if the stack is empty
   */
  public Location getTopLocation() {
    // An empty stack yields null rather than an exception.
    return _locationStack.isEmpty() ? null : _locationStack.peek();
  }

  /**
   * Returns the bottom Location i.e. the Location that was pushed first.
   *
   * @return the Location that is lowest on the stack or null if the stack is empty
   */
  public Location getBaseLocation() {
    return _locationStack.isEmpty() ? null : _locationStack.getBase();
  }

  public boolean containsLocation(Location location) {
    return _locationStack.contains(location);
  }

  public Location get(LocationKey id) {
    // Matches on the ID string and returns the first match in iteration order; a null key yields
    // null.
    if (id != null) {
      for (Location location : _locationStack) {
        if (location.getId().equals(id.getLocationId())) {
          return location;
        }
      }
    }
    return null;
  }

  public Location get(pcf.api.Destination destination) {
    // Matches by Destination.equals; a null destination yields null.
    if (destination != null) {
      for (Location location : _locationStack) {
        if (location.getDestination().equals(destination)) {
          return location;
        }
      }
    }
    return null;
  }

  public Location get(int index) {
    return _locationStack.get(index);
  }

  public int indexOf(Location location) {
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
    for (Location location : _locationStack) {
      if (isContentLocation(location)) {
        size++;
      }
    }
    return size;
  }

  public Iterator<Location> iterator() {
    return _locationStack.iterator();
  }

  /**
   * Return true if any Location in this stack has unsaved work.
   * If a 'destination' is passed in, then only Locations on the stack whose location will
   * be left by navigating to that destination will cause this to return 'true'
   */
  public boolean leadsToUnsavedWork(pcf.api.Destination dest) {

    for (Location location : _locationStack) {
      if (location.hasUnsavedWork()) {
        // If there is any unsaved state, if there is a destination and it will
        // cause the unsaved state location to be left, then we can't go there.
        if (dest == null || PCFTypeUtil.getDestinationImpl(dest).leadsTo(location.getDestination())) {
          return true;
        }
      }
    }
    return false;
  }

  public void assertLocationArrayEquals(Location[] locations) {
    boolean equals = true;

    // A length mismatch fails without comparing elements. Entries are compared by ID only.
    if (locations.length == size()) {
      for (int i = 0; i < _locationStack.size(); i++) {
        Location location = _locationStack.get(i);
        if (!location.getId().equals(locations[i].getId())) {
          equals = false;
          break;
        }
      }
    } else {
      equals = false;
    }

    if (!equals) {
      Assert.check("Location stacks not equal.  Expected " + ArrayUtils.toString(locations, "<null>")
                   + " got " + this);
    }
  }

  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append('[');
    for (int i = 0; i < _locationStack.size(); i++) {
      Object o = _locationStack.get(i);
      if (i != 0) {
        buf.append(", ");
      }
      buf.append(o);
    }
    buf.append(']');
    return buf.toString();
  }

  /**
   * Check if there is a content location lower in the stack (i.e. before) the given location.
   *
   * @param location The location to check, if this is null, returns true if there are any content locations on the
   *                 stack
   */
  public boolean hasContentLocationBeforeLocation(Location location) {
    return getContentLocationBeforeLocation(location) != null;
  }

  /**
   * Get the content location lower in the stack (i.e. before) the given location.
   *
   * @param location The location to check, if this is null, returns the highest content location on the stack (if any)
   */
  public Location getContentLocationBeforeLocation(Location location) {
    // The search runs downward from just below the given location; with null it starts from the
    // top entry.
    int index = location == null ? size() : indexOf(location);
    for (int i = index - 1; i >= 0; i--) {
      Location locationOnStack = get(i);
      if (isContentLocation(locationOnStack)) {
        return locationOnStack;
      }
    }
    return null;
  }

  /**
   * Returns the lowest non-group entry, or -1 if the stack holds only groups or is empty.
   */
  private int getRootContentLocationIndex() {
    for (int i = 0; i < size(); i++) {
      Location location = get(i);
      if (isContentLocation(location)) {
        return i;
      }
    }
    return -1;
  }


  private boolean isContentLocation(Location location) {
    return !(location instanceof LocationGroup);
  }

  /**
   * Pops the location stack for this frame until the stack is sized <code>remainingSize</code>.
   * Additionally, invokes the {@link Location#leaveLocation()} method for each location that
   * is popped of the stack, unless its unsaved state is preserved in the
   * {@link com.elnovio.pl.web.navigation.autosave.AutoSaveCache}.
   *
   * @see com.elnovio.pl.web.navigation.autosave.AutoSaveCache
   */
  public int popLocationStackUntil(int remainingSize) {
    // A negative target is clamped to 0, which pops everything.
    if (remainingSize < 0) {
      remainingSize = 0;
    }

    boolean preserve = false;
    // Locations popped before reaching the root content location are treated as popups
    int rootContentLocationIndex = getRootContentLocationIndex();
    // If the root content location survives the pop, or there is none, this stays null. Every
    // popped entry is then a popup with a null entry location, so nothing is preserved and each is
    // left.
    Location rootContentLocationToPop = (rootContentLocationIndex >= remainingSize) ? get(rootContentLocationIndex) : null;
    boolean isPopup = true;

    while (size() > remainingSize) {

      Location location = pop();
      if (location == rootContentLocationToPop) {
        isPopup = false;
      }
      Location entryLocation = isPopup ? rootContentLocationToPop  /* If it's a popup */ : location /* If it's a normal location */;
      // Once set, preserve stays true for each later pop until the root content location is
      // popped. Example: for [Group, Page, Popup] popped to 0, an unsaved autosaveable Popup is
      // preserved under Page. Page is then preserved under itself, and preserve resets before
      // Group is judged on its own state.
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

    // Returns the clamped size, which is 0 for any negative input.
    return remainingSize;
  }

  public Location getTopLocationToRender() {
    Location location = getTopLocation();
    // If the current is a pop-up exit point - we must render the location behind it.
    if (location instanceof ExitPoint && ((ExitPoint) location).isPopup()) {
      // Assumes a second entry exists below a popup exit point; with only one entry this index is
      // -1.
      location = _locationStack.get(_locationStack.size() - 2);
    }
    return location;
  }
}
