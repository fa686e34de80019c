/*
 * Collects timing statistics and merged properties for profiler frames that share one tag, and
 * saves and loads these groups as one JSON object per line. Callers fold frames in through
 * addFrame, which updates frame-time statistics for every frame but elapsed-time statistics only
 * for frames with no ancestor of the same tag. write builds a JSON object from the properties plus
 * fixed version, tag and statistics fields. read and readOnePFG parse such lines back, and any key
 * outside the fixed set becomes a property. Equality and hashing depend only on the tag.
 */
package gw.api.profiler;

import com.elnovio.commons.profiler.ProfilerPropertyMap;
import com.elnovio.pl.system.profiler.SummaryStatistics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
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

public class ProfilerFrameGroup {

  private final static String VERSION_PROPERTY = "version";
  private final static String TAG_PROPERTY = "serialTag";
  private final static String FRAME_TIME_COUNT_PROPERTY = "serialFrameTimeCount";
  private final static String FRAME_TIME_SUM_PROPERTY = "serialFrameTimeSum";
  private final static String FRAME_TIME_VARIANCE_PROPERTY = "serialFrameTimeVariance";
  private final static String FRAME_TIME_MAX_PROPERTY = "serialFrameTimeMax";
  private final static String ELAPSED_TIME_COUNT_PROPERTY = "serialElapsedTimeCount";
  private final static String ELAPSED_TIME_SUM_PROPERTY = "serialElapsedTimeSum";
  private final static String ELAPSED_TIME_VARIANCE_PROPERTY = "serialElapsedTimeVariance";
  private final static String ELAPSED_TIME_MAX_PROPERTY = "serialElapsedTimeMax";

  /**
   * The fixed serialization keys: on read, any key not in this set is treated as a property, and
   * on write, a property with one of these names makes putInMap throw.
   */
  private final static Set<String> REQUIRED_PROPERTIES;

  private final ProfilerTag _tag;
  private final SummaryStatistics _frameTime;
  private final SummaryStatistics _elapsedTime;

  /**
   * A map of property names to property values.
   */
  private final Map<String, Object> _properties;

  /**
   * Property names dropped because frames of this group disagreed on their value.
   */
  private final Set<String> _conflictingProperties = new HashSet<String>();

  /**
   * Reads groups until readOnePFG reports end of stream, so an empty reader yields an empty list.
   */
  public static List<ProfilerFrameGroup> read(BufferedReader r) throws IOException {
    List<ProfilerFrameGroup> pfgs = new ArrayList<ProfilerFrameGroup>();
    ProfilerFrameGroup pfg = null;
    while ((pfg = readOnePFG(r)) != null) {
      pfgs.add(pfg);
    }
    return pfgs;
  }

  /**
   * Each line must hold one complete JSON object, as write produces; null at end of stream is what
   * ends the loop in read.
   */
  public static ProfilerFrameGroup readOnePFG(BufferedReader r) throws IOException{
    String objText = r.readLine();
    if (objText == null) {
      return null;
    }
    return convertFromJSONObjectToPFG(new JSONObject(objText));
  }

  static {
    Set<String> properties = new HashSet<String>(6);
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

  static ProfilerFrameGroup convertFromJSONObjectToPFG(JSONObject json) {
    // The version check runs only when assertions are enabled; otherwise any version value passes.
    // Counts, sums and maxima are read as int and variance as double, matching what
    // convertPFGToJSONObject writes.
    assert (1 == json.getInt(VERSION_PROPERTY));
    String tagName = json.getString(TAG_PROPERTY);
    SummaryStatistics frameTime = new SummaryStatistics(json.getInt(FRAME_TIME_COUNT_PROPERTY),
                                                        json.getInt(FRAME_TIME_SUM_PROPERTY),
                                                        json.getDouble(FRAME_TIME_VARIANCE_PROPERTY),
                                                        json.getInt(FRAME_TIME_MAX_PROPERTY));
    SummaryStatistics elapsedTime = new SummaryStatistics(json.getInt(ELAPSED_TIME_COUNT_PROPERTY),
                                                          json.getInt(ELAPSED_TIME_SUM_PROPERTY),
                                                          json.getDouble(ELAPSED_TIME_VARIANCE_PROPERTY),
                                                          json.getInt(ELAPSED_TIME_MAX_PROPERTY));
    ProfilerFrameGroup profilerFrame = new ProfilerFrameGroup(ProfilerTag.getProfilerTagFromTagName(tagName),
                                                              frameTime,
                                                              elapsedTime);
    // Every non-fixed key goes through setProperty, so it is mapped through ProfilerPropertyMap
    // just as properties collected from frames are.
    for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
      String propertyName = iterator.next();
      if (!REQUIRED_PROPERTIES.contains(propertyName)) {
        String propertyValue = json.getString(propertyName);
        profilerFrame.setProperty(propertyName, propertyValue);
      }
    }
    return profilerFrame;
  }

  private static JSONObject convertPFGToJSONObject(ProfilerFrameGroup frame) {
    // Starts from a copy of the properties so the fixed fields can be added without touching the
    // group itself.
    Map<String, Object> jsonMap = new HashMap<String, Object>(frame.getPropertiesAndCounters());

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

    JSONObject json = new JSONObject(jsonMap);
    return json;
  }

  private static void putInMap(final Map<String, Object> jsonMap,
                               final String propertyName,
                               final Object propertyValue) {
    // A property whose name equals a fixed key would otherwise overwrite the statistics, so the
    // clash throws and serialization stops.
    Object prevValue = jsonMap.put(propertyName, propertyValue);
    if (prevValue != null) {
      throw new IllegalStateException("There was a already a value for " + propertyName +
                                      ": " + prevValue);
    }
  }

  public ProfilerFrameGroup(ProfilerTag tag) {
    _tag = tag;
    _frameTime = new SummaryStatistics();
    _elapsedTime = new SummaryStatistics();
    _properties = new HashMap<String, Object>();
  }

  /**
   * Takes the statistics objects as given and starts with no properties; the JSON reader builds
   * groups this way.
   */
  public ProfilerFrameGroup(ProfilerTag tag, SummaryStatistics frameTime, SummaryStatistics elapsedTime) {
    _tag = tag;
    _frameTime = frameTime;
    _elapsedTime = elapsedTime;
    _properties = new HashMap<String, Object>();
  }

  public void addFrame(ProfilerFrame frame) {
    addFrame(frame, true);
  }

  /**
   * Merges only the two statistics objects; the other group's properties and conflict set are not
   * combined, and its tag is not checked.
   */
  public void addFrameGroup(final ProfilerFrameGroup pfg) {
    _frameTime.merge(pfg._frameTime);
    _elapsedTime.merge(pfg._elapsedTime);
  }

  public void addFrame(ProfilerFrame frame, boolean collectPropertiesAndCounters) {
    if (!frame.getTag().equals(_tag)) {
      throw new IllegalArgumentException("Frame with tag '" + frame.getTag() +
                                         "' can't be added to a group with tag '" + _tag + "'");
    }

    // Walks up the ancestors looking for the same tag, so recursive frames add elapsed time once,
    // through the outermost. Example: frame A (elapsed 100) holding A' (elapsed 40) gives elapsed
    // sum 100 with count 1, while frame time counts both frames.
    boolean isNested = false;
    for (ProfilerFrame parent = frame.getParent(); parent != null; parent = parent.getParent()) {
      if (parent.getTag().equals(_tag)) {
        isNested = true;
        break;
      }
    }
    if (!isNested) {
      _elapsedTime.update(frame.getElapsedTime());
    }

    _frameTime.update(frame.getFrameTime());
    
    // Allow skipping of properties and counters
    if(collectPropertiesAndCounters) {
      for (Map.Entry<String, Object> entry : frame.getPropertiesAndCounters().entrySet()) {
        String key = entry.getKey();
        Object value = entry.getValue();
        if (hasProperty(key)) {
          Object groupValue = _properties.get(key);
          if (!ObjectUtils.equals(groupValue, value)) {
            if (key.equals("_DbmsCounters")) {
              // Counter strings are joined instead of dropped: "r1" then "r2" gives "r1,r2". A
              // later frame reporting "r2" still differs from the joined value and is appended
              // again.
              setProperty(key, groupValue + "," + value);
            } else {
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

  public SummaryStatistics getElapsedTime() {
    return _elapsedTime;
  }

  /**
   * Every added frame updates frame-time statistics, so this count can exceed the elapsed-time
   * count when same-tag frames are nested.
   */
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
   * Returns a fraction rather than a percent: 250 out of 1000 gives 0.25. Since the division is
   * done in double, a zero total gives Infinity or NaN instead of throwing.
   */
  public double getElapsedTimePercentage(final int totalElapsedTime) {
    return ((double) getTotalElapsedTime()) / totalElapsedTime;
  }

  public Map<String, Object> getPropertiesAndCounters() {
    // Returns a snapshot: later changes to the group do not show in the returned map, and the map
    // itself cannot be modified.
    Map<String, Object> map = new HashMap<String, Object>(_properties);
    return Collections.unmodifiableMap(map);
  }

  /**
   * Records a name-only property by storing an empty string as its value.
   */
  public void setProperty(String name) {
    setProperty(name, "");
  }

  public void setPropertyValue(final String propertyName, final CharSequence value) {
    setProperty(propertyName, value.toString());
  }

  public void setProperty(String propertyName, Object value) {
    // Both the name and the value pass through ProfilerPropertyMap.get before they are stored.
    _properties.put(ProfilerPropertyMap.get(propertyName), ProfilerPropertyMap.get(value));
  }

  public boolean hasProperty(String name) {
    return _properties.containsKey(name);
  }

  public String getPropertyValue(String property) {
    return (String) _properties.get(property);
  }

  public void removeProperty(String property) {
    _properties.remove(property);
  }
  
  public void write(final PrintWriter writer) {
    // Writes one JSON object followed by a newline, the line format readOnePFG expects.
    convertPFGToJSONObject(this).write(writer);
    writer.println();
  }

  @Override
  public boolean equals(Object o) {
    // Groups with the same tag are equal whatever their statistics, which keeps equals consistent
    // with hashCode.
    if (!(o instanceof ProfilerFrameGroup)) {
      return false;
    }
    ProfilerFrameGroup fg = (ProfilerFrameGroup) o;
    return fg._tag.equals(_tag);
  }

  @Override
  public int hashCode() {
    return _tag.hashCode();
  }
}
