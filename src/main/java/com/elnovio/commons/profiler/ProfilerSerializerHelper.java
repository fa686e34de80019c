/*
 * Converts profiler data to and from line-oriented JSON text. A single closed frame goes out as
 * one JSON object per line with no string pool, and readProfilerFrame reads it back. A whole stack
 * goes out as a header line holding a version number and a frame array, then a string pool block
 * ended by a "[]" line, then each spawned stack in the same form; readProfilerStack parses these
 * blocks back in order. convertFrameToJSONObject and convertFromJSONObjectToFrame are the shared
 * per-frame codec, storing five meta fields under reserved keys and every other property either as
 * is or as a pooled code.
 */
package com.elnovio.commons.profiler;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerStackAnalysis;
import gw.api.profiler.ProfilerTag;
import gw.pl.logging.LoggerCategory;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * Serializes {@link ProfilerFrame} instances to JSON.
 */
class ProfilerSerializerHelper
{
  private static final String FRAMES_ARRAY_PROPERTY = "Frames";
  private static final String VERSION_PROPERTY               = "version";
  private static final String TAG_PROPERTY                   = "serialTag";
  private static final String OFFSET_PROPERTY                = "serialOffset";
  private static final String CHILDREN_ELAPSED_TIME_PROPERTY = "serialChildrenET";
  private static final String NUM_CHILDREN_PROPERTY          = "serialNumChildren";
  private static final String ELAPSED_TIME_PROPERTY          = "serialElapsedTime";

  /**
   * Keys that convertFromJSONObjectToFrame treats as meta data rather than user properties; the
   * set is built once in the static block and made unmodifiable.
   */
  private static final Set<String> REQUIRED_PROPERTIES;

  private ProfilerSerializerHelper()
  {
  }

  static
  {
    Set<String> properties = new HashSet<>(6);
    properties.add(VERSION_PROPERTY);
    properties.add(TAG_PROPERTY);
    properties.add(OFFSET_PROPERTY);
    properties.add(CHILDREN_ELAPSED_TIME_PROPERTY);
    properties.add(NUM_CHILDREN_PROPERTY);
    properties.add(ELAPSED_TIME_PROPERTY);

    REQUIRED_PROPERTIES = Collections.unmodifiableSet(properties);
  }

  /**
   * Passes every frame reported by visitChildren to a fresh JSONProfilerBackingStore, writes the
   * header object and a newline, then that store's string pool, then recurses into spawned stacks
   * so each one follows its parent in the output. Any failure is logged and not rethrown, so the
   * stream can be left partly written.
   */
  public static void write(CheckedPrintWriter writer, ProfilerStack stack)
  {
    JSONObject json = new JSONObject();
    json.put(VERSION_PROPERTY,1);

    try
    {
      JSONProfilerBackingStore backingStore = new JSONProfilerBackingStore();
      ProfilerStackAnalysis.visitChildren(stack, frame-> {
        backingStore.write(frame);
        return ProfilerStackAnalysis.VisitState.CONT;
      });

      json.put(FRAMES_ARRAY_PROPERTY, backingStore.getJSONArray());
      json.write(writer);
      writer.println();

      // The pool must come right after the header line because readOneProfilerStack reads it as
      // soon as it has consumed that line break.
      backingStore.getStringPool().write(writer);
      backingStore.close();

      for (ProfilerStack spawnedStack : stack.getSpawnedStacks())
         ProfilerSerializerHelper.write(writer, spawnedStack);
    }
    catch(Exception ex)
    {
      LoggerCategory.PROFILER.error("Error serializing profiler frame: " + ex.getMessage(), ex);
    }
  }

  /**
   * Returns null for an empty stream. The first block becomes the result, and every later block is
   * added as a spawned stack of that first one, including stacks that were nested deeper when
   * written.
   */
  public static StoredProfilerStack readProfilerStack(InputStream stream) throws IOException
  {
    Reader r = getMemoryEfficientReader(stream);
    assert r.markSupported();

    if (!hasMoreToRead(r))
      return null;

    StoredProfilerStack result = readOneProfilerStack(r);
    while (hasMoreToRead(r))
      result.addSpawnedStack(readOneProfilerStack(r));

    return result;
  }

  /**
   * Peeks at one character: mark, read, and reset only when something was read, so the next parser
   * sees the stream unchanged.
   */
  private static boolean hasMoreToRead(Reader r) throws IOException
  {
    r.mark(2);
    int c = r.read();
    if (c > -1)
      r.reset();

    return c != -1;
  }

  private static StoredProfilerStack readOneProfilerStack(Reader r) throws IOException
  {
    try
    {
      JSONObject json = new MemoryEfficientJSONObject(r);
      // Consumes the line break that println emitted after the header object, accepting either
      // "\n" or "\r\n".
      readNewLine(r);

      assert(1 == json.getInt(VERSION_PROPERTY));
      JSONProfilerBackingStore backing = new JSONProfilerBackingStore(
        json.getJSONArray(ProfilerSerializerHelper.FRAMES_ARRAY_PROPERTY),
        SerializationStringPool.read(r));

      return new StoredProfilerStack(backing);
    }
    catch (JSONException e)
    {
      LoggerCategory.PROFILER.error("Error deserializing profiler frame: " + e.getMessage(), e);
      // Logged here for context, then rethrown so the caller stops reading.
      throw e;
    }
  }

  private static void readNewLine(Reader r) throws IOException
  {
    int c = r.read();
    if (c == '\r')
      c = r.read();

    // Checked only when assertions are enabled; otherwise whatever character was read is simply
    // consumed.
    assert(c == '\n') : (char)c;
  }

  /**
   * Writes one closed frame as a single JSON line without string pooling. An open frame is
   * rejected with IllegalStateException before anything is written, while serialization errors are
   * only logged.
   */
  public static void write(CheckedPrintWriter writer, ProfilerFrame frame)
  {
    if (!frame.isClosed())
    {
      throw new IllegalStateException("Cannot write a frame that is still open");
    }

    JSONObject json = convertFrameToJSONObject(frame, null);
    try
    {
      json.write(writer);
      writer.println();
    }
    catch (IOException | JSONException e)
    {
      LoggerCategory.PROFILER.error("Error serializing profiler frame: " + e.getMessage(), e);
    }
  }

  /**
   * Reads one line and decodes it as a frame, returning null at end of stream. Parent and child
   * links are not set here; TempFileCaptureTimeProfilerBackingStore links them afterwards.
   */
  public static StoredProfilerFrame readProfilerFrame(BufferedReader reader) throws IOException
  {
    String s = reader.readLine();
    if (s == null)
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(s);
      // Once the line is parsed its text is dropped, so the error log shows the line only when the
      // JSON itself is malformed.
      s = null;

      return convertFromJSONObjectToFrame(json, null);
    }
    catch (JSONException e)
    {
      LoggerCategory.PROFILER.error("Error deserializing profiler frame: " + e.getMessage() + "\n" + s, e);
      throw e;
    }
  }

  /**
   * Without a pool, properties are copied as they are. With a pool, each key and value is replaced
   * by its code: for example, property Sql=select in an empty pool becomes "0":"1". The five meta
   * fields are added afterwards under their reserved names, which never clash with numeric codes.
   */
  static JSONObject convertFrameToJSONObject(ProfilerFrame frame,
                                             SerializationStringPool stringPool)
  {
    Map<String,Object> jsonMap;
    if (stringPool == null)
    {
      jsonMap = new HashMap<>(frame.getPropertiesAndCounters());
    }
    else
    {
      //
      //  Use the string pool
      //
      jsonMap = new HashMap<>();
      Map<String, Object> propertiesAndCounters = frame.getPropertiesAndCounters();
      for (Map.Entry<String, Object> entry : propertiesAndCounters.entrySet())
      {
        String key = entry.getKey();
        Object value = entry.getValue();

        key = stringPool.getForSerialization(key);
        value = stringPool.getForSerialization(value);
        jsonMap.put(key, value);
      }
    }
    //
    //  Add the "meta" properties under non-user names that are unlikely to conflict with user names:
    //    tag, offset, childrenElapsedTime, numChildren and elapsedTime
    //
    ProfilerSerializerHelper.putInMap(jsonMap, ProfilerSerializerHelper.TAG_PROPERTY, frame.getTag().getName());
    ProfilerSerializerHelper.putInMap(jsonMap, ProfilerSerializerHelper.OFFSET_PROPERTY, frame.getOffset());
    ProfilerSerializerHelper.putInMap(jsonMap, ProfilerSerializerHelper.CHILDREN_ELAPSED_TIME_PROPERTY, frame.getChildrenElapsedTime());
    ProfilerSerializerHelper.putInMap(jsonMap, ProfilerSerializerHelper.NUM_CHILDREN_PROPERTY, frame.getNumChildren());
    ProfilerSerializerHelper.putInMap(jsonMap, ProfilerSerializerHelper.ELAPSED_TIME_PROPERTY, frame.getElapsedTime());

    return new JSONObject(jsonMap);
  }

  /**
   * Throws IllegalStateException if the map already held a non-null value under the reserved name,
   * so a user property with that name is reported instead of being overwritten.
   */
  private static void putInMap(Map<String, Object> jsonMap, @SuppressWarnings("SameParameterValue") String propertyName, Object propertyValue)
  {
    Object prevValue = jsonMap.put(propertyName, propertyValue);
    if (prevValue != null)
    {
      throw new IllegalStateException("There was a already a value for " + propertyName + ": " + prevValue);
    }
  }

  /**
   * Reads the five meta ints, throwing JSONException if one is missing, and builds the frame from
   * them. Every other key is copied as a string property, with both name and value decoded through
   * the pool when one is given. Values are stringified, so a numeric counter comes back as text
   * such as "3".
   */
  static StoredProfilerFrame convertFromJSONObjectToFrame(JSONObject json,
                                                          SerializationStringPool stringPool)
  {
    String tagName = json.getString(ProfilerSerializerHelper.TAG_PROPERTY);
    int offset = json.getInt(ProfilerSerializerHelper.OFFSET_PROPERTY);
    int childrenElapsedTime = json.getInt(ProfilerSerializerHelper.CHILDREN_ELAPSED_TIME_PROPERTY);
    int numChildren = json.getInt(ProfilerSerializerHelper.NUM_CHILDREN_PROPERTY);
    int elapsed = json.getInt(ProfilerSerializerHelper.ELAPSED_TIME_PROPERTY);

    StoredProfilerFrame profilerFrame = new StoredProfilerFrame(ProfilerTag.getProfilerTagFromTagName(tagName), offset, childrenElapsedTime, numChildren, elapsed);

    Iterator<String> iterator = json.keys();
    while (iterator.hasNext())
    {
      String propertyName = iterator.next();
      if (!ProfilerSerializerHelper.REQUIRED_PROPERTIES.contains(propertyName))
      {
        String propertyValue = json.get(propertyName).toString();

        if (stringPool != null)
        {
          propertyName = stringPool.getForDeserialization(propertyName);
          propertyValue = stringPool.getForDeserialization(propertyValue);
        }

        profilerFrame.setProperty(propertyName, propertyValue);
      }
    }
    return profilerFrame;
  }

  /**
   * A simple String dictionary which allows strings to be encoded as string constants
   * and then later decoded.
   */
  static class SerializationStringPool
  {
    /**
     * Maps string to code while writing, but code to string after being read back; which way it
     * maps depends on the constructor that built it.
     */
    private final Map<String, String> _stringPool;
    /**
     * Next code to hand out; codes are consecutive decimal numbers starting at 0.
     */
    private int _lastCode = 0;

    private static final String CODE_DIVIDER = ":";
    private final static String END_POOL_MARK = "[]";

    public SerializationStringPool()
    {
      _stringPool = new HashMap<>();
    }

    /**
     * Reads "code:[json-string]" lines until the "[]" mark or end of input and stores code to
     * string. The map is unmodifiable, so this pool can only decode; assigning a new code through
     * getForSerialization would throw.
     */
    public SerializationStringPool(Reader reader) throws IOException
    {
      // read in all of the strings and mappings, should stop at the END_POOL_MARK
      assert reader.markSupported();

      Map<String, String> stringPool = new HashMap<>();
      String sLine = readLine(reader);
      if (sLine != null && !sLine.equals(END_POOL_MARK))
      {
        parseLine(sLine, stringPool);

        sLine = null;
        while ((sLine = readLine(reader)) != null && !sLine.equals(END_POOL_MARK))
        {
          parseLine(sLine, stringPool);
          sLine = null;
        }
      }
      _stringPool = Collections.unmodifiableMap(stringPool);
    }

    /**
     * A BufferedReader returns null at end of stream. The character loop stops at '\n' without
     * keeping it and returns the text read so far.
     */
    private String readLine(Reader reader) throws IOException
    {
      if (reader instanceof BufferedReader)
        return ((BufferedReader)reader).readLine();

      StringBuilder sb = new StringBuilder();

      int c;
      while ((c = reader.read()) >= 0 && c != '\n')
        sb.append((char)c);

      return sb.toString();
    }

    /**
     * Splits at the first ':'. Codes are decimal digits, so any colon after it belongs to the
     * JSON-encoded string: for example, 0:["a:b"] maps "0" to "a:b".
     */
    private static void parseLine(String sLine, Map<String, String> stringPool)
    {
      int k = sLine.indexOf(CODE_DIVIDER);
      String code = sLine.substring(0, k);

      // The key is encoded as a one-element JSON array, so decode it
      String key = sLine.substring(k+1);
      JSONArray jsonArray = new JSONArray(key);
      key = (String) jsonArray.get(0);

      stringPool.put(code, key);
    }

    /**
     * Returns the existing code for the value's toString(), or assigns the next one; two calls
     * with "x" yield the same code.
     */
    public String getForSerialization(Object obj)
    {
      String key = obj.toString();
      String code = _stringPool.get(key);
      if (code == null)
      {
        code = Integer.toString(_lastCode++);
        _stringPool.put(key, code);
      }
      return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public String getForDeserialization(String code)
    {
      return _stringPool.get(code);
    }

    /**
     * Emits one line per entry: the code, ':' and the string wrapped in a one-element JSON array.
     * The array escapes quotes and line breaks in the string, so each entry stays on one line.
     * Entry order follows the hash map, and the closing "[]" line is where the reading constructor
     * stops.
     */
    public void write(CheckedPrintWriter writer) throws IOException
    {
      for (Map.Entry<String, String> entry : _stringPool.entrySet())
      {
        String key = entry.getKey();
        String code = entry.getValue();
        writer.write(code);
        writer.write(CODE_DIVIDER);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(key);
        writer.print(jsonArray);
        writer.println();
      }

      writer.println(END_POOL_MARK);
    }

    public static SerializationStringPool read(Reader reader) throws IOException
    {
      return new SerializationStringPool(reader);
    }
  }

  /**
   * Besides buffering 2048 characters, BufferedReader supports mark/reset, which the assertions
   * and hasMoreToRead rely on.
   */
  private static Reader getMemoryEfficientReader(final InputStream in)
  {
    return new BufferedReader(StreamUtil.getInputStreamReader(in), 2048);
  }
}
