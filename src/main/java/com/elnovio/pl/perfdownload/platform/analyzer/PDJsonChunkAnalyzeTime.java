/*
 * Reads a whole chunk as one UTF-8 JSON document whose top level must be an array. It keeps the
 * array in memory and can convert it to a typed object through reiffy.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.elnovio.pl.perfdownload.platform.collector.internal.IReiffiableJSONObject;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDChunkType;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PDJsonChunkAnalyzeTime extends PDChunkAnalyzeTime {
  private final JSONArray _object;

  public PDJsonChunkAnalyzeTime(String name, InputStream in) throws IOException, ParseException {
    super(name);
    JSONParser parser = new JSONParser();
    // The reader is never closed here; in the snapshot reader the stream is the shared
    // ZipInputStream, which must stay open for later entries.
    _object = (JSONArray) parser.parse(new BufferedReader(StreamUtil.getInputStreamReader(in, "UTF-8")));
  }

  public final PDChunkType getType() {
    return PDChunkType.JSON;
  }

  public JSONArray getObject() {
    return _object;
  }

  public <J extends IReiffiableJSONObject> J getObject(Class<J> clazz) {
    return reiffy(clazz, getObject());
  }
}
