/*
 * Wraps a Jackson parser and records, under each JSON path, the input line reached when a value or
 * container token is read. _current is the path of the innermost open object or array. A start
 * token steps into a child named by the property or by "[index]", and an end token steps back to
 * the parent. A scalar is recorded under a child of _current without moving it. Each path keeps a
 * list, so a repeated path such as a duplicate key keeps every line in reading order.
 */
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.util.JsonParserDelegate;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LineRecordingJsonParser extends JsonParserDelegate {

  private JsonPath _current = JsonPath.DOCUMENT_ROOT;
  private final Map<JsonPath,List<Integer>> _lineNumberMap = new HashMap<>();

  private String _fileName;

  public LineRecordingJsonParser(JsonParser d) {
    super(d);
    var sourceRef = d.getCurrentLocation().getSourceRef();
    if (sourceRef instanceof File)
    {
      _fileName = JsonFileUtil.getFileNameAndPackage((File) sourceRef);
    }
  }

  public void setFileName(String fileName) {
    _fileName = fileName;
  }

  @Override
  public JsonToken nextToken() throws IOException {
    JsonToken token = super.nextToken();
    recordTokenLocation(token);
    return token;
  }

  public JsonLineNumberMap getLineNumberMap() {
    return new JsonLineNumberMap(_fileName, _lineNumberMap);
  }

  private void recordTokenLocation(JsonToken token) {
    if( token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY ) {
      JsonStreamContext parent = getParsingContext().getParent();
      // At top level the parent is the root context, neither object nor array, so the outermost
      // container is recorded at DOCUMENT_ROOT.
      if (parent != null) {
        if( parent.inObject() ) {
          // value of a property
          _current = _current.child(parent.getCurrentName());
        }
        else if( parent.inArray() ) {
          // an array element
          _current = _current.child("[" + parent.getCurrentIndex() + "]");
        }
      }
      recordContext(_current);
    }
    else if( token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY ){
      _current = _current.getParent();
    }
    else if( token != JsonToken.FIELD_NAME ) {
      // For a scalar the parsing context is its enclosing container, so the second element of an
      // array is recorded under child "[1]".
      if( getParsingContext().inArray() ) {
        recordContext(_current.child("[" + getParsingContext().getCurrentIndex() + "]"));
      }
      else {
        recordContext(_current.child(getParsingContext().getCurrentName()));
      }
    }
  }

  private void recordContext(JsonPath path) {
      _lineNumberMap.computeIfAbsent(path, k -> new LinkedList<>())
              .add(getCurrentLocation().getLineNr());
  }
}
