package com.elnovio.pl.system.database.datamodel.spatial;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Listener for the Spatial literal parse tree.
 */
public interface SpatialListener extends ParseTreeListener {

  /**
   * Enter a parse tree produced by {@link SpatialParser#multiPolygon}.
   *
   * @param ctx the parse tree
   */
  void enterMultiPolygon(SpatialParser.MultiPolygonContext ctx);

  /**
   * Exit a parse tree produced by {@link SpatialParser#multiPolygon}.
   *
   * @param ctx the parse tree
   */
  void exitMultiPolygon(SpatialParser.MultiPolygonContext ctx);

  /**
   * Enter a parse tree produced by {@link SpatialParser#rings}.
   *
   * @param ctx the parse tree
   */
  void enterRings(SpatialParser.RingsContext ctx);

  /**
   * Exit a parse tree produced by {@link SpatialParser#rings}.
   *
   * @param ctx the parse tree
   */
  void exitRings(SpatialParser.RingsContext ctx);

  /**
   * Enter a parse tree produced by {@link SpatialParser#ring}.
   *
   * @param ctx the parse tree
   */
  void enterRing(SpatialParser.RingContext ctx);

  /**
   * Exit a parse tree produced by {@link SpatialParser#ring}.
   *
   * @param ctx the parse tree
   */
  void exitRing(SpatialParser.RingContext ctx);

  /**
   * Enter a parse tree produced by {@link SpatialParser#coordinate}.
   *
   * @param ctx the parse tree
   */
  void enterCoordinate(SpatialParser.CoordinateContext ctx);

  /**
   * Exit a parse tree produced by {@link SpatialParser#coordinate}.
   *
   * @param ctx the parse tree
   */
  void exitCoordinate(SpatialParser.CoordinateContext ctx);

  /**
   * Enter a parse tree produced by {@link SpatialParser#point}.
   *
   * @param ctx the parse tree
   */
  void enterPoint(SpatialParser.PointContext ctx);

  /**
   * Exit a parse tree produced by {@link SpatialParser#point}.
   *
   * @param ctx the parse tree
   */
  void exitPoint(SpatialParser.PointContext ctx);
}
