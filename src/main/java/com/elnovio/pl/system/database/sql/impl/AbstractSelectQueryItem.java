/*
 * Root base for select-query items, giving each one a free-text comment that is null until set.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.SelectQueryItem;

/*
 * Every SelectQueryItem can carry a comment.
 */
public abstract class AbstractSelectQueryItem implements SelectQueryItem {
  private String _comment;

  public void setComment(String comment) {
    _comment = comment;
  }
  
  public String getComment() {
    return _comment;
  }
}
