/*
 * Serializes profiler stacks and single profiler frames as line-oriented JSON text, and reads them
 * back as StoredProfilerStack and StoredProfilerFrame objects. A stack is written as a block: one
 * JSON line with a version and a Frames array, then a string pool of numbered entries ending with
 * a "[]" line, then one block per spawned stack. A single frame is written as one JSON line
 * without a pool. Both paths go through convertFrameToJSONObject and convertFromJSONObjectToFrame.
 * The optional SerializationStringPool replaces property names and values with short numeric
 * codes. The same pool must be used for reading and writing.
 */
package com.elnovio.commons.profiler;

import com.elnovio.logging.LoggerCategory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ProfilerSerializerHelper {
  private ProfilerSerializerHelper() {
  }

  private static final String FRAMES_ARRAY_PROPERTY = "Frames";

  private static final String VERSION_PROPERTY = "version";

  /**
   * Names under which the five fixed frame fields are stored; without a pool, a frame property
   * already using one of these names makes putInMap throw.
   */
  private static final String TAG_PROPERTY = "serialTag";
  private static final String OFFSET_PROPERTY = "serialOffset";
  private static final String CHILDREN_ELAPSED_TIME_PROPERTY = "serialChildrenET";
  private static final String NUM_CHILDREN_PROPERTY = "serialNumChildren";
  private static final String ELAPSED_TIME_PROPERTY = "serialElapsedTime";

  /**
   * Keys that convertFromJSONObjectToFrame does not copy as frame properties; version is included,
   * so a key with that name is never treated as a property.
   */
  private static final Set<String> REQUIRED_PROPERTIES;

  static {
    Set<String> properties = new HashSet<String>(6);
    properties.add(VERSION_PROPERTY);
    properties.add(TAG_PROPERTY);
    properties.add(OFFSET_PROPERTY);
    properties.add(CHILDREN_ELAPSED_TIME_PROPERTY);
    properties.add(NUM_CHILDREN_PROPERTY);
    properties.add(ELAPSED_TIME_PROPERTY);
    REQUIRED_PROPERTIES = Collections.unmodifiableSet(properties);
  }

  /**
   * Writes the stack's frames in the order the visitor reaches them, entry point first and then
   * each child subtree in turn, into one block. Each spawned stack is then written as a further
   * block by recursion.
   */
  public static void write(final PrintWriter writer, final ProfilerStack stack) {
    JSONObject json = new JSONObject();
    // readOneProfilerStack asserts this exact version number.
    json.put(VERSION_PROPERTY, 1);
    try {
      final JSONProfilerBackingStore backingStore = new JSONProfilerBackingStore();
      ProfilerStackHelper.visitChildren(stack, new ProfilerStackHelper.ProfilerFrameVisitor() {
        @Override
        public ProfilerStackHelper.VisitState visit(ProfilerFrame frame) {
          backingStore.write(frame);
          return ProfilerStackHelper.VisitState.CONTINUE;
        }
      } );
      json.put(FRAMES_ARRAY_PROPERTY, backingStore.getJSONArray());
      json.write(writer);
      writer.println();
      // The pool follows the JSON line so that the reader can load it right after consuming the
      // line end.
      backingStore.getStringPool().write(writer);
      backingStore.close();
      // Spawned stacks are written depth-first, each nested one directly after its parent's block.
      for (ProfilerStack spawnedStack : stack.getSpawnedStacks()) {
        write(writer, spawnedStack);
      }
    } catch (JSONException e) {
      LoggerCategory.PROFILER.error("Error serializing profiler frame: " + e.getMessage(), e);
    }
  }

  /**
   * Returns null for an empty stream. Otherwise the first block becomes the returned stack and
   * every later block is attached to it as a spawned stack.
   */
  public static StoredProfilerStack readProfilerStack(InputStream stream) throws IOException {
    Reader reader = getMemoryEfficientReader(stream);
    // hasMoreToRead and the pool constructor both need mark and reset; the BufferedReader built
    // below provides them.
    assert reader.markSupported();
    try {
      // If we have nothing more to read, then return null
      if (!hasMoreToRead(reader)) {
        return null;
      }

      StoredProfilerStack stack = readOneProfilerStack(reader);
      while (hasMoreToRead(reader)) {
        stack.addSpawnedStack(readOneProfilerStack(reader));
      }
      return stack;
    } finally {
    }
  }

  /**
   * Peeks at one character and pushes it back with reset. The return value is false only at end of
   * stream.
   */
  private static boolean hasMoreToRead(Reader reader) throws IOException {
    reader.mark(1);
    int i = reader.read();
    if (i > -1) {
      reader.reset();
    }
    return !(i == -1);
  }

  private static StoredProfilerStack readOneProfilerStack(Reader reader) throws IOException {
    try {
      // The tokenizer reads from the same reader, so the object, its line end and then the pool
      // must be consumed in exactly this order.
      JSONObject json = new JSONObject(new JSONTokener(reader));
      readNewLine(reader);
      // Only checked when assertions are enabled; otherwise any version is accepted.
      assert 1 == json.getInt(VERSION_PROPERTY);
      return new StoredProfilerStack(new JSONProfilerBackingStore(json.getJSONArray(FRAMES_ARRAY_PROPERTY), SerializationStringPool.read(reader)));
    } catch (JSONException e) {
      LoggerCategory.PROFILER.error("Error deserializing profiler frame: " + e.getMessage(), e);
      throw e;
    }
  }

  /**
   * Consumes one line terminator, either "\n" or "\r\n".
   */
  private static void readNewLine(Reader reader) throws IOException {
    int c = reader.read();
    if (c == '\r') {
      c = reader.read();
    }
    assert c == '\n' : (char) c;
  }

  /**
   * Writes a single profiler frame to the writer. The profiler frame tree is not written. This
   * will not close the writer.
   * <p/>
   * This may throw an unchecked exception if there cannot be a strict JSON conversion.
   */
  public static void write(PrintWriter writer, ProfilerFrame frame) {
    // The check stops frames still being filled by the profiler from being written;
    // StoredProfilerFrame always reports closed.
    if (!frame.isClosed()) {
      throw new IllegalStateException("Cannot write a frame that is still open");
    }
    // No pool is used here, so names and values appear literally and readProfilerFrame can decode
    // the line on its own.
    JSONObject json = convertFrameToJSONObject(frame, null);
    try {
      json.write(writer);
      writer.println();
    } catch (JSONException e) {
      LoggerCategory.PROFILER.error("Error serializing profiler frame: " + e.getMessage(), e);
    }
  }

  /**
   * Reads a single profiler frame from the reader, just as it is written above.
   *
   * @throws JSONException if there is a problem parsing a single profiler frame
   */
  public static StoredProfilerFrame readProfilerFrame(BufferedReader reader) throws IOException {
    // Each frame takes exactly one line, so a null line means the end of input and yields null.
    String objText = reader.readLine();
    if (objText == null) {
      return null;
    }

    JSONObject json;
    try {
      json = new JSONObject(objText);
      objText = null;
      return convertFromJSONObjectToFrame(json, null);
    } catch (JSONException e) {
      LoggerCategory.PROFILER.error("Error deserializing profiler frame: " + e.getMessage() + "\n" + objText, e);
      // Rethrown after logging so the caller stops reading.
      throw e;
    }
  }

  /**
   * Converts a profiler frame to a json object without the children or the parent.
   *
   * @return a json object without the children or the parent.
   */
  static JSONObject convertFrameToJSONObject(ProfilerFrame frame, SerializationStringPool stringPool) {
    final Map<String, Object> jsonMap;
    // Without a pool the properties and counters are copied unchanged.
    if (stringPool == null) {
      jsonMap = new HashMap<String, Object>(frame.getPropertiesAndCounters());
    } else {
      jsonMap = new HashMap<String, Object>();
      Map<String, Object> propertiesAndCounters = frame.getPropertiesAndCounters();
      // With a pool, both key and value are replaced by codes, so a frame with {EntryPoint=Login}
      // in a fresh pool becomes {"0":"1"}.
      for (String key : propertiesAndCounters.keySet()) {
        Object value = propertiesAndCounters.get(key);
        key = stringPool.getForSerialization(key);
        value = stringPool.getForSerialization(value);
        jsonMap.put(key, value);
      }
    }
    // The fixed fields are added last and are never pooled, so readers can get them directly by
    // name.
    putInMap(jsonMap, TAG_PROPERTY, frame.getTag().getName());
    putInMap(jsonMap, OFFSET_PROPERTY, frame.getOffset());
    putInMap(jsonMap, CHILDREN_ELAPSED_TIME_PROPERTY, frame.getChildrenElapsedTime());
    putInMap(jsonMap, NUM_CHILDREN_PROPERTY, frame.getNumChildren());
    putInMap(jsonMap, ELAPSED_TIME_PROPERTY, frame.getElapsedTime());
    JSONObject json = new JSONObject(jsonMap);
    return json;
  }

  /**
   * Throws when the map already held a non-null value under propertyName, so a fixed field can
   * never silently replace a frame property.
   */
  private static void putInMap(Map<String, Object> jsonMap, String propertyName, Object propertyValue) {
    Object prevValue = jsonMap.put(propertyName, propertyValue);
    if (prevValue != null) {
      throw new IllegalStateException("There was a already a value for " + propertyName + ": " + prevValue);
    }
  }

  /**
   * Convert a json object to a StoredProfilerFrame, as it was originally a profiler frame.
   *
   * @param json           the json object
   * @return a profiler frame
   */
  static StoredProfilerFrame convertFromJSONObjectToFrame(JSONObject json, SerializationStringPool stringPool) {

    // All five fixed fields are required; a missing one makes the json getter throw JSONException.
    String tagName = json.getString(TAG_PROPERTY);
    int offset = json.getInt(OFFSET_PROPERTY);
    int childrenElapsedTime = json.getInt(CHILDREN_ELAPSED_TIME_PROPERTY);
    int numChildren = json.getInt(NUM_CHILDREN_PROPERTY);
    int elapsed = json.getInt(ELAPSED_TIME_PROPERTY);

    StoredProfilerFrame profilerFrame = new StoredProfilerFrame(ProfilerTag.getProfilerTagFromTagName(tagName),
        offset, childrenElapsedTime, numChildren, elapsed);

    Iterator<String> iterator = json.keys();
    while (iterator.hasNext()) {
      String propertyName = iterator.next();
      // Every remaining key, decoded or not, becomes a string property of the stored frame.
      if (!REQUIRED_PROPERTIES.contains(propertyName)) {
        String propertyValue = json.getString(propertyName);
        if (stringPool != null) {
          // Pool codes map back to the original strings here; the pool must be the one read from
          // the same block.
          propertyName = stringPool.getForDeserialization(propertyName);
          propertyValue = stringPool.getForDeserialization(propertyValue);
        }
        profilerFrame.setProperty(propertyName, propertyValue);
      }
    }
    return profilerFrame;
  }

  /**
   * Maps strings to codes while writing, and codes back to strings after reading. The single map
   * holds whichever direction the constructor used.
   */
  static class SerializationStringPool {
    private final Map<String, String> _stringPool;
    /**
     * Codes are assigned from 0 upward in first-seen order.
     */
    private int _lastCode = 0;
    private static final String CODE_DIVIDER = ":";
    /**
     * Every entry line starts with a code and a colon, so an entry line can never equal this mark.
     */
    private static final String END_POOL_MARK = "[]";

    public SerializationStringPool() {
      _stringPool = new HashMap<String, String>();
    }

    /**
     * Loads entries up to the "[]" line or the end of the stream. The map is stored as code to
     * string.
     */
    public SerializationStringPool(Reader reader) throws IOException {
      assert reader.markSupported();
      Map<String, String> stringPool = new HashMap<String, String>();
      String objText = readLine(reader);
      if (objText != null && !objText.equals(END_POOL_MARK)) {
        parseLine(objText, stringPool);
        objText = null;
        while ((objText = readLine(reader)) != null && !objText.equals(END_POOL_MARK)) {
          parseLine(objText, stringPool);
          objText = null;
        }
      }

      // A pool built by reading is read-only; getForSerialization on it throws once it meets a
      // string it has not seen.
      _stringPool = Collections.unmodifiableMap(stringPool);
    }

    private String readLine(Reader reader) throws IOException {
      if (reader instanceof BufferedReader) {
        return ((BufferedReader) reader).readLine();
      } else {
        StringBuilder builder = new StringBuilder();
        int c;
        while ((c = reader.read()) >= 0 && c != '\n') {
          builder.append((char) c);
        }
        // End of stream with nothing read
        if (c < 0 && builder.length() == 0) {
          return null;
        }
        return builder.toString();
      }
    }

    private static void parseLine(String objText, Map<String, String> stringPool) {
      // Splits at the first colon; codes are decimal digits, so colons inside the value are kept.
      // For example, 3:["a:b"] gives code "3" and value "a:b".
      int index = objText.indexOf(CODE_DIVIDER);
      String code = objText.substring(0, index);
      String value = objText.substring(index + CODE_DIVIDER.length());
      // The value is wrapped in a one-element JSON array so quotes and line breaks are escaped and
      // the entry stays on one line.
      JSONArray jsonArray = new JSONArray(value);
      value = (String) jsonArray.get(0);
      stringPool.put(code, value);
    }

    /**
     * Uses toString, so the number 5 and the string "5" share one code. A repeat returns its
     * existing code: "A","B","A" yields "0","1","0".
     */
    public String getForSerialization(Object value) {
      String strValue = value.toString();
      String code = _stringPool.get(strValue);
      if (code == null) {
        code = Integer.toString(_lastCode++);
        _stringPool.put(strValue, code);
      }
      return code;
    }

    /**
     * Returns null for a code that the pool does not contain.
     */
    public String getForDeserialization(String value) {
      return _stringPool.get(value);
    }

    /**
     * Entries come out in HashMap order, not code order; the reader does not depend on order.
     */
    public void write(PrintWriter writer) {
      for (String value : _stringPool.keySet()) {
        String code = _stringPool.get(value);
        writer.print(code);
        writer.print(CODE_DIVIDER);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(value);
        writer.print(jsonArray);
        writer.println();
      }
      writer.println(END_POOL_MARK);
    }

    public static SerializationStringPool read(Reader reader) throws IOException {
      return new SerializationStringPool(reader);
    }
  }

  private static Reader getMemoryEfficientReader(InputStream in) {
    // The BufferedReader supplies the mark and reset support that readProfilerStack asserts.
    return new BufferedReader(StreamUtil.getInputStreamReader(in), 1024);
  }
}
