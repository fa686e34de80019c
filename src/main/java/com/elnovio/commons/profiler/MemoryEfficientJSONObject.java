package com.elnovio.commons.profiler;

import java.io.Reader;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object parsed straight from a reader, so that a large serialized profiler stack is never
 * held as one string while it is parsed. Reading stops at the object's closing brace; whatever
 * follows it stays in the reader.
 */
class MemoryEfficientJSONObject extends JSONObject
{
  public MemoryEfficientJSONObject(Reader reader)
  {
    super(new JSONTokener(reader));
  }
}
