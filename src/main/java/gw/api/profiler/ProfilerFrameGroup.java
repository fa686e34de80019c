package gw.api.profiler;

import com.elnovio.pl.system.profiler.SummaryStatistics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.json.JSONObject;

/**
 * ProfilerFrameGroups are used in profiling to eliminate the proliferation of many small
 * ProfilerFrames. ProfilerFrameGroups can be written to and read from JSON.
 */
public class ProfilerFrameGroup {
  /**
   * Written as 1, and checked to equal 1 when read.
   */
  private static final String VERSION_PROPERTY = "version";
  private static final String TAG_PROPERTY = "serialTag";
  private static final String FRAME_TIME_COUNT_PROPERTY = "serialFrameTimeCount";
  private static final String FRAME_TIME_SUM_PROPERTY = "serialFrameTimeSum";
  private static final String FRAME_TIME_VARIANCE_PROPERTY = "serialFrameTimeVariance";
  private static final String FRAME_TIME_MAX_PROPERTY = "serialFrameTimeMax";
  private static final String ELAPSED_TIME_COUNT_PROPERTY = "serialElapsedTimeCount";
  private static final String ELAPSED_TIME_SUM_PROPERTY = "serialElapsedTimeSum";
  private static final String ELAPSED_TIME_VARIANCE_PROPERTY = "serialElapsedTimeVariance";
  private static final String ELAPSED_TIME_MAX_PROPERTY = "serialElapsedTimeMax";

  /**
   * The fixed fields of a serialized group. Any other key found in a JSON line is read back as a
   * property.
   */
  private static final Set<String> REQUIRED_PROPERTIES;
  static {
    Set<String> properties = new HashSet<>(6);
    properties.add(VERSION_PROPERTY);
    properties.add(TAG_PROPERTY);
    properties.add(FRAME_TIME_COUNT_PROPERTY);
    properties.add(FRAME_TIME_SUM_PROPERTY);
    properties.add(FRAME_TIME_VARIANCE_PROPERTY);
    properties.add(FRAME_TIME_MAX_PROPERTY);
    properties.add(ELAPSED_TIME_COUNT_PROPERTY);
    properties.add(ELAPSED_TIME_SUM_PROPERTY);
    properties.add(ELAPSED_TIME_VARIANCE_PROPERTY);
    properties.add(ELAPSED_TIME_MAX_PROPERTY);
    REQUIRED_PROPERTIES = Collections.unmodifiableSet(properties);
  }

  /**
   * Read a list of PFGs from a reader, one per line.
   * @param reader A reader of profiler files.
   * @return List of PFG
   * @throws IOException
   */
  public static List<ProfilerFrameGroup> read(BufferedReader reader) throws IOException {
    List<ProfilerFrameGroup> pfgs = new ArrayList<>();
    ProfilerFrameGroup pfg;
    // Reads until end of input. Every line must hold one complete JSON object, and a blank line
    // fails to parse.
    while ((pfg =readOnePFG(reader)) != null) {
      pfgs.add(pfg);
    }
    return pfgs;
  }

  /**
   * Read a single PFG from a BufferedReader.
   * @param reader A reader of profiler files.
   * @return Next PFG, or null if no more.
   * @throws IOException
   */
  public static ProfilerFrameGroup readOnePFG(BufferedReader reader) throws IOException {
    String objText = reader.readLine();
    if (objText == null) {
      return null;
    }
    return convertFromJSONObjectToPFG(new JSONObject(objText));
  }

  /**
   * Convert a JSONObject to a PFG
   */
  static ProfilerFrameGroup convertFromJSONObjectToPFG(JSONObject json) {
    // This is an assert, so the version is checked only when assertions are enabled.
    assert 1 == json.getInt(VERSION_PROPERTY);

    String tagName = json.getString(TAG_PROPERTY);
    // Counts, sums and maxima are read as int, and only the variance as a double.
    SummaryStatistics frameTime = new SummaryStatistics(json.getInt(FRAME_TIME_COUNT_PROPERTY),
                      json.getInt(FRAME_TIME_SUM_PROPERTY),
                      json.getDouble(FRAME_TIME_VARIANCE_PROPERTY),
                      json.getInt(FRAME_TIME_MAX_PROPERTY));
    SummaryStatistics elapsedTime = new SummaryStatistics(json.getInt(ELAPSED_TIME_COUNT_PROPERTY),
                      json.getInt(ELAPSED_TIME_SUM_PROPERTY),
                      json.getDouble(ELAPSED_TIME_VARIANCE_PROPERTY),
                      json.getInt(ELAPSED_TIME_MAX_PROPERTY));

    ProfilerFrameGroup profilerFrame = new ProfilerFrameGroup(ProfilerTag.getProfilerTagFromTagName(tagName), frameTime, elapsedTime);
    final Iterator<String> iterator = json.keys();
    while (iterator.hasNext()) {
      String propertyName = iterator.next();
      if (!REQUIRED_PROPERTIES.contains(propertyName)) {
        String propertyValue = json.getString(propertyName);
        profilerFrame.setProperty(propertyName, propertyValue);
      }
    }

    return profilerFrame;
  }

  /**
   * Convert PFG to a JSONObject.
   * @return JSONObject
   */
  private static JSONObject convertPFGToJSONObject(final ProfilerFrameGroup frame) {
    // Properties are copied first. The fixed fields are then added through putInMap, which throws
    // if a property already uses one of their names.
    Map<String,Object> jsonMap = new HashMap<>(frame.getPropertiesAndCounters());

    // add version
    putInMap(jsonMap, VERSION_PROPERTY, 1);

    putInMap(jsonMap, TAG_PROPERTY, frame.getProfilerTag().getName());

    putInMap(jsonMap, FRAME_TIME_COUNT_PROPERTY, frame._frameTime.getCount());
    putInMap(jsonMap, FRAME_TIME_SUM_PROPERTY, frame._frameTime.getSum());
    putInMap(jsonMap, FRAME_TIME_VARIANCE_PROPERTY, frame._frameTime.getVariance());
    putInMap(jsonMap, FRAME_TIME_MAX_PROPERTY, frame._frameTime.getMaximum());

    putInMap(jsonMap, ELAPSED_TIME_COUNT_PROPERTY, frame._elapsedTime.getCount());
    putInMap(jsonMap, ELAPSED_TIME_SUM_PROPERTY, frame._elapsedTime.getSum());
    putInMap(jsonMap, ELAPSED_TIME_VARIANCE_PROPERTY, frame._elapsedTime.getVariance());
    putInMap(jsonMap, ELAPSED_TIME_MAX_PROPERTY, frame._elapsedTime.getMaximum());

    return new JSONObject(jsonMap);
  }

  private static void putInMap(Map<String, Object> jsonMap, String propertyName, Object propertyValue) {
    // A previous value of null does not count as a duplicate and is overwritten without error.
    Object prevValue = jsonMap.put(propertyName, propertyValue);
    if (prevValue != null) {
      throw new IllegalStateException("There was a already a value for " + propertyName + ": " + prevValue);
    }
  }

  private final ProfilerTag _tag;
  private final SummaryStatistics _frameTime;
  private final SummaryStatistics _elapsedTime;
  private final Map<String, Object> _properties;
  private final Set<String> _conflictingProperties = new HashSet<>();

  public ProfilerFrameGroup(ProfilerTag tag) {
    _tag = tag;
    _frameTime = new SummaryStatistics();
    _elapsedTime = new SummaryStatistics();
    _properties = new HashMap<>();
  }

  /**
   * The statistics objects are kept as given, not copied, so later updates to this group change
   * them.
   */
  public ProfilerFrameGroup(ProfilerTag tag, SummaryStatistics frameTime, SummaryStatistics elapsedTime) {
    _tag = tag;
    _frameTime = frameTime;
    _elapsedTime = elapsedTime;
    _properties = new HashMap<>();
  }

  public void addFrame(ProfilerFrame frame) {
    addFrame(frame, true);
  }

  /**
   * Merges the time statistics only. The tag is not checked, and the other group's properties are
   * not combined.
   */
  public void addFrameGroup(ProfilerFrameGroup pfg) {
    _frameTime.merge(pfg._frameTime);
    _elapsedTime.merge(pfg._elapsedTime);
  }

  public void addFrame(ProfilerFrame frame, boolean collectPropertiesAndCounters) {
    if (!frame.getTag().equals(_tag)) {
      throw new IllegalArgumentException("Frame with tag '" + frame.getTag() + "' can't be added to a group with tag '" + _tag + "'");
    }
    // Add elapsed time ... but only if no ancestor frame has the same tag
    boolean isNested = false;
    // Elapsed time is counted only for the outermost frame with this tag, because an outer frame's
    // elapsed time already includes nested ones. Example: an outer frame of 100 ms around an inner
    // one of 40 ms adds 100, not 140. Frame time is counted for every frame.
    ProfilerFrame parent = frame.getParent();
    while (parent != null) {
      if (parent.getTag().equals(_tag)) {
        isNested = true;
        break;
      }
      parent = parent.getParent();
    }
    if (!isNested) {
      _elapsedTime.update(frame.getElapsedTime());
    }
    _frameTime.update(frame.getFrameTime());

    if (collectPropertiesAndCounters) {
      // collect the properties and counters from the frame ... and if other frames
      // have different values in their properties/counters then remove the property
      for (Map.Entry<String, Object> entry : frame.getPropertiesAndCounters().entrySet()) {
        String key = entry.getKey();
        Object value = entry.getValue();
        // A property stays only while all frames agree on its value, except _DbmsCounters, whose
        // values are joined.
        if (hasProperty(key)) {
          // already have this property
          Object groupValue = _properties.get(key);
          if (!ObjectUtils.equals(groupValue, value)) {
            // the values are different
            if (key.equals("_DbmsCounters")) {
              // special handling for dbms counters
              setProperty(key, groupValue + "," + value);
            } else {
              // remove the property
              removeProperty(key);
              _conflictingProperties.add(key);
            }
          }
        } else if (!_conflictingProperties.contains(key)) {
          setProperty(key, value);
        }
      }
    }
  }

  public ProfilerTag getProfilerTag() {
    return _tag;
  }

  public SummaryStatistics getFrameTime() {
    return _frameTime;
  }

  public  SummaryStatistics getElapsedTime() {
    return _elapsedTime;
  }

  public int getFrameCount() {
    return _frameTime.getCount();
  }

  public int getTotalFrameTime() {
    return _frameTime.getSum();
  }

  public double getStandardDeviationOfFrameTime() {
    return _frameTime.getStandardDeviation();
  }

  public double getMeanFrameTime() {
    return _frameTime.getMean();
  }

  public int getTotalElapsedTime() {
    return _elapsedTime.getSum();
  }

  public double getStandardDeviationOfElapsedTime() {
    return _elapsedTime.getStandardDeviation();
  }

  public double getMeanElapsedTime() {
    return _elapsedTime.getMean();
  }

  /**
   * @return The total "elapsed time" of the PFG as a fraction of totalElapsedTime
   */
  public double getElapsedTimePercentage(int totalElapsedTime) {
    // Returns a fraction, not a percentage: 25 of 100 gives 0.25. A total of 0 gives Infinity, or
    // NaN if this group's total is also 0.
    return ((double)getTotalElapsedTime() / (double) totalElapsedTime);
  }

  public Map<String, Object> getPropertiesAndCounters() {
    // An unmodifiable snapshot. Later property changes do not show in it.
    final Map<String,Object> map = new HashMap<>(_properties);
    return Collections.unmodifiableMap(map);
  }

  /**
   * Use value = "" which gives the most compact serialization in JSON.
   */
  public void setProperty(String name) {
    // An empty string is used as the value for a flag-style property.
    setProperty(name, "");
  }

  public void setPropertyValue(final String name, final CharSequence value) {
    setProperty(name, value.toString());
  }

  /**
   * Sets a property with the specified value, adds it if it is not found
   * @param name - property name
   * @param value - value of the property
   */
  public void setProperty(final String name, final Object value) {
    // Names and string values are interned so that many groups share one instance of each.
    String propertyName = name.intern();  // Reduce memory

    if (value instanceof String) {
      // Reduce memory
      _properties.put(propertyName, ((String) value).intern());
    } else {
      _properties.put(propertyName, value);
    }
  }

  public boolean hasProperty(final String name) {
    return _properties.containsKey(name);
  }

  public String getPropertyValue(final String property) {
    return (String) _properties.get(property);
  }

  public void removeProperty(final String property) {
    _properties.remove(property);
  }

  /**
   * Converts PFG to JSONObject and writes it to a writer.
   * @param writer The writer.
   */
  public void write(final Writer writer) {
    // One JSON object per line, the layout that read and readOnePFG expect.
    convertPFGToJSONObject(this).write(writer);
    try {
      writer.write("\n");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Equality and hash use only the tag. Statistics and properties are ignored, so groups with the
   * same tag collide in sets and maps.
   */
  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof ProfilerFrameGroup)) {
      return false;
    }
    final ProfilerFrameGroup fg = (ProfilerFrameGroup) o;
    return fg._tag.equals(_tag);
  }

  @Override
  public int hashCode() {
    return _tag.hashCode();
  }
}
