/*
 * Converts between well-known text and MultiPolygon objects, using an ANTLR lexer and parser that
 * stop at the first syntax error. Parse failures are rethrown as IllegalArgumentException with a
 * localized message. Text and stream parsing are timed under a profiler tag. Serialization hands
 * the builder to MultiPolygon, which writes each point as plain-decimal longitude, then latitude.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;

public class SpatialPolygonWKTTransformer {
  private static final ProfilerTag WKT_PARSING = new ProfilerTag("WellKnownTextParsing");

  final static String POLYGON_KEYWORD = "POLYGON";
  final static String MULTI_POLYGON_KEYWORD = "MULTIPOLYGON";

  public static MultiPolygon fromSpatialPolygon(SpatialPolygon spatialPolygon) {
    // Asks the friend accessor for the polygon's MultiPolygon form.
    return SpatialPolygonAccessor.FRIEND_ACCESS.access().asMultiPolygon(spatialPolygon);
  }

  public static MultiPolygon fromWellKnownText(String wellKnownText) {
    // Trimming happens before parsing, so the error message shows the trimmed text. A null
    // argument throws here, before any profiler frame is pushed.
    wellKnownText = wellKnownText.trim();
    ProfilerFrame profilerFrame = Profiler.push(WKT_PARSING);
    try {
      SpatialParser p = createParser(new ANTLRInputStream(wellKnownText));
      // Parses with the multipolygon rule and reads the result from that rule context's
      // _multiPolygon field.
      return p.multiPolygon()._multiPolygon;
    }
    catch (ParseCancellationException e) {
      throw wrapInIllegalArgument(DisplayKey.get("Java.Database.Spatial.FailedToParseWellKnownText", wellKnownText), e);
    }
    finally {
      // The pop sits in finally, so the frame pushed above is closed even when parsing fails.
      Profiler.pop(profilerFrame);
    }
  }

  public static MultiPolygon fromWellKnownStream(String streamName, InputStream stream) {
    ProfilerFrame profilerFrame = Profiler.push(WKT_PARSING);
    try {
      SpatialParser p = createParser(new ANTLRInputStream(stream));
      return p.multiPolygon()._multiPolygon;
    }
    catch (ParseCancellationException e) {
      throw wrapInIllegalArgument(DisplayKey.get("Java.Database.Spatial.FailedToParseWellKnownTextFromStream", streamName), e);
    }
    catch (IOException e) {
      // An IOException from reading the stream is rethrown unchecked, with no localized message.
      throw new RuntimeException(e);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Unlike the text and stream methods, this one is neither trimmed nor profiled.
   */
  public static SpatialPoint extractPoint(String text) {
    try {
      SpatialParser p = createParser(new ANTLRInputStream(text));
      return p.point()._point;
    }
    catch (ParseCancellationException e) {
      throw wrapInIllegalArgument(DisplayKey.get("Java.Database.Spatial.FailedToParseWellKnownText", text), e);
    }
  }

  public static void toWellKnownText(StringBuilder wkt, SpatialPoint spatialPoint) {
    // toPlainString avoids exponent notation, so a value of 1E+2 is written as 100.
    wkt.append(spatialPoint.getLongitude().toPlainString()).append(" ").append(spatialPoint.getLatitude().toPlainString());
  }

  public static String toWellKnownText(MultiPolygon multiPolygon) {
    StringBuilder wkt = new StringBuilder();
    multiPolygon.toWellKnownText(wkt);
    return wkt.toString();
  }

  public static SpatialPolygon toSpatialPolygon(MultiPolygon multiPolygon) {
    return new SpatialPolygon(toWellKnownText(multiPolygon));
  }

  private static SpatialParser createParser(CharStream input) {
    SpatialLexer lex = new SpatialLexer(input);
    SpatialParser parser = new SpatialParser(new CommonTokenStream(lex));
    // BailErrorStrategy makes the parser throw ParseCancellationException on the first error
    // instead of recovering, and the public methods above catch that exception.
    parser.setErrorHandler(new BailErrorStrategy());
    return parser;
  }

  private static IllegalArgumentException wrapInIllegalArgument(String message, ParseCancellationException e) {
    // The localized message is paired with the cause that ExceptionUtil.findExceptionCause picks
    // from the cancellation.
    return new IllegalArgumentException(message, ExceptionUtil.findExceptionCause(e));
  }
}
