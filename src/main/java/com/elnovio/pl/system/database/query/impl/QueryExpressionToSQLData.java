/*
 * Renders a query tree to SQL text and packs that text, with the data values the builder gathered,
 * into an SQLDataHolder. Each path runs two visitor passes over the tree: a database-specific
 * transform first, then a string builder visitor, and convertToSQLData copies the builder's
 * output. The overloads without a DBQuerySupport argument reach the single-argument getSQLString
 * methods, which look up the configured database's support on every call. The overloads that take
 * a support object let the caller pick the database dialect.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query2.SQLStringBuilder;
import com.elnovio.pl.system.database.query2.impl.DBSpecificQueryTransformVisitor;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;
import com.elnovio.pl.system.database.sql.DeleteFromSelectQuery;
import com.elnovio.pl.system.database.sql.InsertBySelectQuery;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.SelectQueryItem;
import com.elnovio.pl.system.database.sql.UpdateBySelectQuery;

/**
 * Turns query trees into SQL text plus the data values collected by the string builder.
 */
public class QueryExpressionToSQLData {

  /**
   * The expression is transformed and rendered by the configured database's support.
   */
  public static SQLDataHolder getSQLData(QueryExpression queryExpression) {
    SQLStringBuilderVisitor visitor = getSQLString(queryExpression);
    return convertToSQLData(visitor.getSQLStringBuilder());
  }

  public static SQLDataHolder getSQLData(SelectQueryItem queryItem) {
    SQLStringBuilderVisitor visitor = getSQLString(queryItem);
    return convertToSQLData(visitor.getSQLStringBuilder());
  }

  /**
   * Use this form to render for a given support object instead of the configured database.
   */
  public static SQLDataHolder getSQLData(DBQuerySupport dbQuerySupport, QueryExpression queryExpression) {
    SQLStringBuilderVisitor visitor = getSQLString(dbQuerySupport, queryExpression);
    return convertToSQLData(visitor.getSQLStringBuilder());
  }

  public static SQLDataHolder getSQLData(DBQuerySupport dbQuerySupport, SelectQueryItem queryItem) {
    SQLStringBuilderVisitor visitor = getSQLString(dbQuerySupport, queryItem);
    return convertToSQLData(visitor.getSQLStringBuilder());
  }

  /**
   * Delete, insert and update queries resolve to one of the two single-argument getSQLString
   * overloads, so they get the same transform and render passes with the configured database's
   * support.
   */
  public static SQLDataHolder getSQLData(DeleteFromSelectQuery deleteFromSelectQuery) {
    SQLStringBuilderVisitor visitor = getSQLString(deleteFromSelectQuery);
    return convertToSQLData(visitor.getSQLStringBuilder());
  }

  public static SQLDataHolder getSQLData(InsertBySelectQuery insertBySelectQuery) {
    SQLStringBuilderVisitor visitor = getSQLString(insertBySelectQuery);
    return convertToSQLData(visitor.getSQLStringBuilder());
  }

  public static SQLDataHolder getSQLData(UpdateBySelectQuery updateBySelectQuery) {
    SQLStringBuilderVisitor visitor = getSQLString(updateBySelectQuery);
    return convertToSQLData(visitor.getSQLStringBuilder());
  }

  /**
   * Data values are copied in the order the builder returns them, next to the text it produced.
   */
  private static SQLDataHolder convertToSQLData(SQLStringBuilder sqlStringBuilder) {
    SQLDataHolder data = new SQLDataHolder();
    // Only the text and the values are carried over; the holder keeps nothing else from the
    // builder.
    data.setSqlText(sqlStringBuilder.getSQLText());

    // The order matters because the values are kept in the order the builder returned them.
    for (ADTValuePair dataValue : sqlStringBuilder.getDataValues()) {
      data.addValue(dataValue);
    }
    return data;
  }

  private static SQLStringBuilderVisitor getSQLString(QueryExpression queryExpression) {
    // The support is looked up again here, so a change to the configured database shows in the
    // next call.
    return getSQLString(getDBQuerySupport(), queryExpression);
  }

  private static SQLStringBuilderVisitor getSQLString(SelectQueryItem queryItem) {
    return getSQLString(getDBQuerySupport(), queryItem);
  }

  /**
   * The database-specific transform visits the expression before rendering. The same expression
   * object is then rendered.
   */
  private static SQLStringBuilderVisitor getSQLString(DBQuerySupport dbQuerySupport, QueryExpression queryExpression) {
    // The transform has to run first, because the builder visitor renders whatever the expression
    // holds once the transform is done.
    queryExpression.accept(createDBSpecificQueryTransformVisitor(dbQuerySupport));
    SQLStringBuilderVisitor sqlStringBuilderVisitor = dbQuerySupport.createSQLStringBuilderVisitor();
    queryExpression.accept(sqlStringBuilderVisitor);
    return sqlStringBuilderVisitor;
  }

  private static SQLStringBuilderVisitor getSQLString(DBQuerySupport dbQuerySupport, SelectQueryItem queryItem) {
    // The visitor is kept in a local variable so that its result can be read after the visit. The
    // QueryExpression path never reads that result.
    DBSpecificQueryTransformVisitor dbSpecificQueryTransformVisitor = createDBSpecificQueryTransformVisitor(dbQuerySupport);
    queryItem.accept(dbSpecificQueryTransformVisitor);
    SQLStringBuilderVisitor sqlStringBuilderVisitor = dbQuerySupport.createSQLStringBuilderVisitor();
    // If the transform produced a replacement boolean expression, that replacement is rendered
    // instead of the original item.
    if (dbSpecificQueryTransformVisitor.getBooleanExpressionTransformed() != null) {
      dbSpecificQueryTransformVisitor.getBooleanExpressionTransformed().accept(sqlStringBuilderVisitor);
    } else {
      // With no replacement, the original item is rendered, including any changes the transform
      // made to it.
      queryItem.accept(sqlStringBuilderVisitor);
    }
    return sqlStringBuilderVisitor;
  }

  /**
   * The query support of the currently configured database.
   */
  private static DBQuerySupport getDBQuerySupport() {
    return DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport();
  }

  /**
   * This always uses the configured database's support.
   */
  public static SQLStringBuilderVisitor createSQLStringBuilderVisitor() {
    return getDBQuerySupport().createSQLStringBuilderVisitor();
  }

  /**
   * A new visitor is created on each call, bound to the given support.
   */
  public static DBSpecificQueryTransformVisitor createDBSpecificQueryTransformVisitor(DBQuerySupport dbQuerySupport) {
    return new DBSpecificQueryTransformVisitor(dbQuerySupport);
  }

}
