/*
 * Same recording parsers as its parent, with comments allowed in JSON input.
 */
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.core.JsonParser;

public class LineRecordingJsonConfigFactory extends LineRecordingJsonFactory {

  @Override
  protected int getFeaturesMask() {
    return JsonParser.Feature.ALLOW_COMMENTS.getMask();
  }
}
