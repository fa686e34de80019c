/*
 * Supplies an empty body for every callback of the spatial parse-tree listener, so a subclass
 * handed to an ANTLR tree walker overrides only the enter and exit events it cares about. Every
 * method here does nothing.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A default implementation of a listener for the Spatial literal parse tree.
 */
@SuppressWarnings("CheckReturnValue")
public class SpatialBaseListener implements SpatialListener {
  @Override
  public void enterMultiPolygon(SpatialParser.MultiPolygonContext ctx) {
  }

  @Override
  public void exitMultiPolygon(SpatialParser.MultiPolygonContext ctx) {
  }

  @Override
  public void enterRings(SpatialParser.RingsContext ctx) {
  }

  @Override
  public void exitRings(SpatialParser.RingsContext ctx) {
  }

  @Override
  public void enterRing(SpatialParser.RingContext ctx) {
  }

  @Override
  public void exitRing(SpatialParser.RingContext ctx) {
  }

  @Override
  public void enterCoordinate(SpatialParser.CoordinateContext ctx) {
  }

  @Override
  public void exitCoordinate(SpatialParser.CoordinateContext ctx) {
  }

  @Override
  public void enterPoint(SpatialParser.PointContext ctx) {
  }

  @Override
  public void exitPoint(SpatialParser.PointContext ctx) {
  }

  /**
   * The ANTLR walker calls this for each rule node just before that rule's own enter callback, so
   * it can serve as a catch-all hook.
   */
  @Override
  public void enterEveryRule(ParserRuleContext ctx) {
  }

  @Override
  public void exitEveryRule(ParserRuleContext ctx) {
  }

  @Override
  public void visitTerminal(TerminalNode node) {
  }

  @Override
  public void visitErrorNode(ErrorNode node) {
  }
}
