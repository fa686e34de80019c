/*
 * YAML parser that, as it reads tokens, builds a map from JSON path to the lines where that path
 * appears. _current is the path of the container being read: start tokens push a child path and
 * end tokens pop to the parent. _arrayIndexes hands out the next [n] index for each array path.
 * The map, tagged with a file name from a File source or from the caller, is read with
 * getLineNumberMap after parsing.
 */
package com.elnovio.pl.yaml;

import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.core.util.BufferRecycler;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonPath;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Yaml parser that records the line numbers of the json paths it reads.
 */
public class LineRecordingYamlParser extends YAMLParser
{

  private JsonPath _current;
  /**
   * A list for each path because the same path can be recorded more than once, each visit adding
   * its line.
   */
  private final Map<JsonPath, List<Integer>> _lineNumberMap;
  private Map<JsonPath, Integer> _arrayIndexes = new HashMap<>();
  private String _fileName;

  public LineRecordingYamlParser(IOContext ctxt, BufferRecycler br, int parserFeatures, int formatFeatures,
                                 ObjectCodec codec, Reader reader)
  {
    super(ctxt, br, parserFeatures, formatFeatures, codec, reader);
    _current = JsonPath.DOCUMENT_ROOT;
    _lineNumberMap = new HashMap<JsonPath, List<Integer>>();
    Object sourceRef = ctxt.getSourceReference();
    if (sourceRef instanceof File) {
      _fileName = JsonFileUtil.getFileNameAndPackage((File) sourceRef);
    }
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }

  @Override
  public JsonToken nextToken() throws IOException
  {
    // Recording after the base parser advances means the location and context are those of the
    // returned token.
    JsonToken token = super.nextToken();
    recordTokenLocation(token);
    return token;
  }

  public JsonLineNumberMap getLineNumberMap()
  {
    return new JsonLineNumberMap(_fileName, _lineNumberMap);
  }

  private void recordTokenLocation(JsonToken token) {
    if (token == JsonToken.FIELD_NAME) {
      // This generally will look something like /the/json/path/<obj.fieldName>
      recordContext(_current.child(getParsingContext().getCurrentName()));
    } else if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
      // The new container's context is already current, so its parent tells how it was reached.
      // For {a: {b: 1}}, the field a is recorded on FIELD_NAME and START_OBJECT only moves
      // _current to /a. An object inside an array gets the next index instead, /xs/[0] and then
      // /xs/[1], and is recorded here.
      JsonStreamContext parent = getParsingContext().getParent();
      if (parent != null) {
        if (parent.inObject()) {
          // a subobject (this path was already added in the above if block with field name)
          _current = _current.child(parent.getCurrentName());
        } else if (parent.inArray()) {
          // array of objects
          Integer index = _arrayIndexes.computeIfAbsent(_current, (key) -> 0);
          _arrayIndexes.put(_current, index + 1);
          _current = _current.child("[" + index + "]");
          recordContext(_current);
        }
      }
      // The top-level container has no field or index to record under, so the root path is
      // recorded here.
      if (_current == JsonPath.DOCUMENT_ROOT) {
        recordContext(_current);
      }
    } else if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
      _current = _current.getParent();
    } else if (getParsingContext().inArray()) {
      // array of primitives
      Integer index = _arrayIndexes.computeIfAbsent(_current, (key) -> 0);
      _arrayIndexes.put(_current, index + 1);
      recordContext(_current.child("[" + index + "]"));
    }
  }

  private void recordContext(JsonPath path) {
    _lineNumberMap.computeIfAbsent(path, (k) -> new LinkedList<>()).add(getCurrentLocation().getLineNr());
  }
}
