/*
 * Combines SQLHintBase with the QueryHint interface and redeclares each hint method as abstract,
 * so a concrete hint must supply its pre and post text and, for the comment, after-SELECT, in-join
 * and after-table positions, both a should-append test and an append method.
 */
package com.elnovio.pl.system.database.query.impl;

import gw.api.database.QueryHint;

public abstract class QueryHintBase extends SQLHintBase implements QueryHint
{
  @Override
  public abstract String getPreText();
  @Override
  public abstract String getPostText();

  @Override
  public abstract boolean shouldAppendComment();
  @Override
  public abstract void appendComment( Appendable output );

  @Override
  public abstract boolean shouldAppendAfterSelect();
  @Override
  public abstract void appendHintAfterSelect( Appendable output );

  @Override
  public abstract boolean shouldAppendInJoin();
  @Override
  public abstract void appendHintInJoin( Appendable output );

  @Override
  public abstract boolean shouldAppendAfterTable();
  @Override
  public abstract void appendHintAfterTable( Appendable output );
}
