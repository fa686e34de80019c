/*
 * Holds a finished profiler frame that was rebuilt from serialized data or copied from a live
 * frame. It keeps the fixed timing fields, a fixed-size child slot list and string-valued
 * properties. A loader creates frames with the child count known up front and fills each slot with
 * setChild, which also sets the back-pointer to the parent. Every mutating method of the frame
 * interface throws, because the frame always reports itself closed. Property values are stored as
 * text, and counters are parsed from that text when they are read.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StoredProfilerStack helper class.
 */
final class StoredProfilerFrame implements ProfilerFrame {
  private final ProfilerTag _tag;
  private final int _offset;
  private final int _childrenElapsedTime;
  private final int _numChildren;
  private final List<ProfilerFrame> _children;
  private final int _elapsed;
  private final Map<String,CharSequence> _properties;

  private StoredProfilerFrame _parent;


  public StoredProfilerFrame(ProfilerTag tag, int offset, int childrenElapsedTime, int numChildren, int elapsed) {
    _tag = tag;
    _offset = offset;
    _childrenElapsedTime = childrenElapsedTime;
    _numChildren = numChildren;
    // The list is pre-filled with nulls by populateChildrenArray so setChild can use ArrayList.set
    // at any index below numChildren.
    _children = new ArrayList<ProfilerFrame>(numChildren);
    populateChildrenArray();
    _elapsed = elapsed;
    _properties = new HashMap<String,CharSequence>();
    _parent = null;
  }

  StoredProfilerFrame(ProfilerFrame frame) {
    _tag = frame.getTag();
    _offset = frame.getOffset();
    _childrenElapsedTime = frame.getChildrenElapsedTime();
    _numChildren = frame.getNumChildren();
    _children = new ArrayList<ProfilerFrame>(_numChildren);
    populateChildrenArray();
    _elapsed = frame.getElapsedTime();
    _properties = new HashMap<String,CharSequence>();
    Map<String,Object> propertiesAndCounters = frame.getPropertiesAndCounters();
    for (Map.Entry<String,Object> entry : propertiesAndCounters.entrySet()) {
      Object value = entry.getValue();
      // Every value is kept as text; a null value becomes the empty string.
      setProperty(entry.getKey(), value == null ? "" : value.toString());
    }
    _parent = null;
  }

  private void populateChildrenArray() {
    for (int i = 0; i < _numChildren; i++) {
      _children.add(null);
    }
  }

  @Override
  public ProfilerTag getTag() {
    return _tag;
  }

  @Override
  public int getOffset() {
    return _offset;
  }

  @Override
  public int getElapsedTime() {
    return _elapsed;
  }

  @Override
  public int getFrameTime() {
    // Time spent in this frame alone; for example, elapsed 50 with children elapsed 30 gives 20.
    return _elapsed - _childrenElapsedTime;
  }

  @Override
  public int getChildrenElapsedTime() {
    return _childrenElapsedTime;
  }

  @Override
  public int getNumChildren() {
    return _numChildren;
  }
  @Override
  public List<ProfilerFrame> getChildren() {
    return Collections.unmodifiableList(_children);
  }

  /**
   * Index must be below numChildren or ArrayList.set throws. The child's parent is rewired to this
   * frame.
   */
  public void setChild(int index, StoredProfilerFrame child) {
    _children.set(index, child);
    child.setParent(this);
  }

  @Override
    public Map<String, Object> getPropertiesAndCounters() {
    // Returns a read-only snapshot; later setProperty calls do not show up in it.
    Map<String,Object> map = new HashMap<String, Object>(_properties);
      return Collections.unmodifiableMap(map);
    }

    @Override
    public void setProperty(String name) {
      throw new IllegalArgumentException("A closed profiler is read only");
    }

    @Override
  public void setPropertyValue(String propertyName, CharSequence value) {
    throw new IllegalArgumentException("A closed profiler is read only");
  }

    /**
     * Both name and value go through ProfilerPropertyMap.get before storage; this is the only way
     * properties are added.
     */
    public void setProperty(String propertyName, String value) {
      _properties.put(ProfilerPropertyMap.get(propertyName), ProfilerPropertyMap.get(value));
    }

    @Override
    public boolean hasProperty(String name) {
      //noinspection SuspiciousMethodCalls
      return _properties.containsKey(name);
    }

    @Override
  public String getPropertyValue(String property) {
    CharSequence value = _properties.get(property);
    return value == null ? null : value.toString();
    }

    @Override
    public int incrementCounter(String name) {
      throw new IllegalArgumentException("A closed profiler is read only");
    }

    @Override
    public void setCounterValue(String name, int value) {
      throw new IllegalArgumentException("A closed profiler is read only");
    }

    @Override
    public boolean hasCounter(String name) {
      //noinspection SuspiciousMethodCalls
      return _properties.containsKey(name);
    }

  @Override
  public int getCounterValue(String name) {
    // Counters share the property map. A missing counter reads as 0, and non-numeric text makes
    // parseInt throw NumberFormatException.
    CharSequence value = _properties.get(name);
    if (value == null) {
      return 0;
    }
    return Integer.parseInt(value.toString());
  }

  @Override
  public StoredProfilerFrame getParent() {
    return _parent;
  }

  @Override
  public String getPath() {
    // Joins tag names from the root down with dots, recursing through parents; a child B of root A
    // gives "A.B".
    return (_parent == null ? "" : _parent.getPath() + ".") + _tag.getName();
  }

  public void setParent(StoredProfilerFrame parent) {
    _parent = parent;
  }
  @Override
  public boolean isClosed() {
    // Always true, so ProfilerSerializerHelper.write accepts this frame.
    return true;
  }

  @Override
  public void write(PrintWriter writer) {
    // Write only the contents of the frame, not the children or parent
    ProfilerSerializerHelper.write(writer, this);
  }

  @Override
  public String toString() {
    return getPath();
  }
}
