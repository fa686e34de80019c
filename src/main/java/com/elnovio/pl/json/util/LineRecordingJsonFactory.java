/*
 * Jackson factory whose low-level parser creators, one per input kind, wrap the standard parser in
 * a LineRecordingJsonParser. As a result, createParser on files, streams, readers, strings and
 * arrays returns a parser that records lines. Before wrapping, getFeaturesMask is passed as both
 * the values and the mask to overrideStdFeatures. The features in it are switched on and all
 * others are left as they were.
 */
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.io.IOContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class LineRecordingJsonFactory extends JsonFactory {

  /**
   * Zero selects no features, so this base factory leaves parser features unchanged.
   */
  protected int getFeaturesMask() {
    return 0;
  }

  @Override
  protected JsonParser _createParser(InputStream in, IOContext ctxt) throws IOException {
    return new LineRecordingJsonParser(super._createParser(in, ctxt).overrideStdFeatures(getFeaturesMask(), getFeaturesMask()));
  }

  @Override
  protected JsonParser _createParser(Reader r, IOContext ctxt) throws IOException {
    return new LineRecordingJsonParser(super._createParser(r, ctxt).overrideStdFeatures(getFeaturesMask(), getFeaturesMask()));
  }

  @Override
  protected JsonParser _createParser(char[] data, int offset, int len, IOContext ctxt, boolean recyclable) throws IOException {
    return new LineRecordingJsonParser(super._createParser(data, offset, len, ctxt, recyclable).overrideStdFeatures(getFeaturesMask(), getFeaturesMask()));
  }

  @Override
  protected JsonParser _createParser(byte[] data, int offset, int len, IOContext ctxt) throws IOException {
    return new LineRecordingJsonParser(super._createParser(data, offset, len, ctxt).overrideStdFeatures(getFeaturesMask(), getFeaturesMask()));
  }
}
