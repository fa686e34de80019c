package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.LikeClauseValue;

/*
 * An abstract implementation of a LikeClauseValue, declaring if an ESCAPE clause has to be used and if the rhs
 * concerns a DenormalizedValue.
 */
public abstract class AbstractLikeClauseValue extends AbstractSelectQueryItem implements LikeClauseValue {

  private boolean _needEscape;
  private boolean _isSearchDenorm;

  /**
   * Both flags start false. The explicit setter calls repeat the field defaults, so a subclass
   * sees false until it sets them.
   */
  public AbstractLikeClauseValue() {
    setNeedEscape(false);
    setSearchDenorm(false);
  }
  
  public boolean isNeedEscape() {
    return _needEscape;
  }

  public void setNeedEscape(boolean needEscape) {
    _needEscape = needEscape;
  }

  public boolean isSearchDenorm() {
    return _isSearchDenorm;
  }

  public void setSearchDenorm(boolean isSearchDenorm) {
    _isSearchDenorm = isSearchDenorm;  
  }
}
