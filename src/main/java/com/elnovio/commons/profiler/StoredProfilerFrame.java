/*
 * A read-only snapshot of a finished profiler frame, built either from raw fields during
 * deserialization or by copying a live frame. All properties and counters are kept as interned
 * strings in one map, so counters are parsed back into ints when read. Children start as
 * numChildren empty slots that setChild fills, and setChild also records the parent, which getPath
 * uses to build a dotted path. Every method that would change the frame through the profiler API
 * throws.
 */
package com.elnovio.commons.profiler;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.util.concurrent.LockingLazyVar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link StoredProfilerFrame} instance contains all of the information for a {@link ProfilerFrame} which has been finished.
 */
final class StoredProfilerFrame implements ProfilerFrameInternal
{
  private final ProfilerTag _tag;
  private final int _offset;
  private final int _childrenElapsedTime;
  private final int _numChildren;
  private final List<ProfilerFrame> _children;
  private final int _elapsed;
  private final Map<String, CharSequence> _properties;
  private StoredProfilerFrame _parent;
  /**
   * Computed on first access from the parent's path, so it includes the parent only if setParent
   * ran before the first getPath or toString call. For a root tagged A with a child tagged B, the
   * child's path is "A.B".
   */
  private final LockingLazyVar<String> _path;

  public StoredProfilerFrame(ProfilerTag tag, int offset, int childrenElapsedTime, int numChildren, int elapsed)
  {
    _tag = tag;
    _offset = offset;
    _childrenElapsedTime = childrenElapsedTime;
    _numChildren = numChildren;
    _children = new ArrayOfPagesList<>(numChildren);

    // Pre-fills numChildren null slots so setChild can use List.set at any index; a frame that
    // declares 3 children gets slots 0 to 2.
    populateChildrenArray();

    _elapsed = elapsed;
    _properties = new HashMap<>();
    _parent = null;
    _path = new LockingLazyVar<String>() {
      @Override
      protected String init() {
        String path = _parent == null ? "" : _parent.getPath() + ".";
        path += _tag.getName();
        return path;
      }
    };
  }

  /**
   * Copies the timings and properties of a live frame; null property values become empty strings.
   * Children are not copied, only their slots are reserved.
   */
  StoredProfilerFrame(ProfilerFrame frame)
  {
    _tag = frame.getTag();
    _offset = frame.getOffset();
    _childrenElapsedTime = frame.getChildrenElapsedTime();
    _numChildren = frame.getNumChildren();
    _children = new ArrayOfPagesList<>();

    populateChildrenArray();

    _elapsed = frame.getElapsedTime();
    _properties = new HashMap<>();

    Map<String, Object> propertiesAndCounters = frame.getPropertiesAndCounters();
    for (Map.Entry<String, Object> entry : propertiesAndCounters.entrySet())
    {
      Object value = entry.getValue();
      setProperty(entry.getKey(), value == null ? "" : value.toString());
    }

    _parent = null;
    _path = new LockingLazyVar<String>() {
      @Override
      protected String init() {
        String path = _parent == null ? "" : _parent.getPath() + ".";
        path += _tag.getName();
        return path;
      }
    };
  }

  private void populateChildrenArray()
  {
    //noinspection Convert2streamapi
    for (int i = 0; i < _numChildren; i++)
      _children.add(null);
  }

  @Override
  public ProfilerTag getTag()
  {
    return _tag;
  }

  @Override
  public int getOffset()
  {
    return _offset;
  }

  @Override
  public int getElapsedTime()
  {
    return _elapsed;
  }

  @Override
  public int getFrameTime()
  {
    // Time spent in this frame alone: for example, 100 elapsed minus 70 in children gives 30.
    return _elapsed - _childrenElapsedTime;
  }

  @Override
  public int getChildrenElapsedTime()
  {
    return _childrenElapsedTime;
  }

  @Override
  public int getNumChildren()
  {
    return _numChildren;
  }

  @Override
  public List<ProfilerFrame> getChildren()
  {
    return Collections.unmodifiableList(_children);
  }

  /**
   * Fills a reserved slot and links the child back to this frame; setParent throws if the child
   * already has a parent.
   */
  public void setChild(int index, StoredProfilerFrame child)
  {
    _children.set(index, child);
    child.setParent(this);
  }

  /**
   * Returns an unmodifiable copy, so the caller does not see later additions made through
   * setProperty.
   */
  @Override
  public Map<String, Object> getPropertiesAndCounters()
  {
    //noinspection Java8MapApi
    Map<String, Object> map = new HashMap<>(_properties);
    return Collections.unmodifiableMap(map);
  }

  @Override
  public void setProperty(String name)
  {
    throw new IllegalArgumentException("A closed profiler is read only");
  }

  @Override
  public void setPropertyValue(String propertyName, CharSequence value)
  {
    throw new IllegalArgumentException("A closed profiler is read only");
  }

  /**
   * The only way to add data, used while loading. Interning lets repeated names and values across
   * many frames share one String instance.
   */
  public void setProperty(String propertyName, String value)
  {
    _properties.put(propertyName.intern(), value.intern());
  }

  @Override
  public boolean hasProperty(String name)
  {
    return _properties.containsKey(name);
  }

  @Override
  public String getPropertyValue(String property)
  {
    CharSequence value = _properties.get(property);
    return value == null ? null : value.toString();
  }

  @Override
  public int incrementCounter(String name)
  {
    throw new IllegalArgumentException("A closed profiler is read only");
  }

  @Override
  public void setCounterValue(String name, int value)
  {
    throw new IllegalArgumentException("A closed profiler is read only");
  }

  /**
   * Counters share the property map, so any property counts as a counter here.
   */
  @Override
  public boolean hasCounter(String name)
  {
    return _properties.containsKey(name);
  }

  /**
   * A missing counter reads as 0; a non-numeric stored value makes parseInt throw
   * NumberFormatException.
   */
  @Override
  public int getCounterValue(String name)
  {
    CharSequence value = _properties.get(name);
    if (value == null)
      return 0;
    return Integer.parseInt(value.toString());
  }

  @Override
  public StoredProfilerFrame getParent()
  {
    return _parent;
  }

  @Override
  public String getPath()
  {
    return _path.get();
  }

  /**
   * A parent can be set only once.
   */
  public void setParent(StoredProfilerFrame parent)
  {
    if (_parent != null)
      throw new IllegalStateException(
        "Cannot set the parent for a StoredProfilerFrame once it has been set. Was: " + _parent.getTag()
        + "; trying to set to: " + parent.getTag());

    _parent = parent;
  }

  /**
   * Always closed, which lets ProfilerSerializerHelper.write accept this frame.
   */
  @Override
  public boolean isClosed()
  {
    return true;
  }

  @Override
  public void write(CheckedPrintWriter writer)
  {
    ProfilerSerializerHelper.write(writer, this);
  }

  @Override
  public String toString()
  {
    return getPath();
  }

  @Override
  public void close()
  {
    throw new IllegalStateException("Already closed");
  }
}
