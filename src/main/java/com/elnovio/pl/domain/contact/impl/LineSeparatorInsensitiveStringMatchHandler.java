package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.beanmatcher.BeanMatcher;
import com.elnovio.pl.system.beanmatcher.MatchHandler;
import com.elnovio.util.StringUtil;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * A match handler that uses StringUtil.equalsIgnoreLineSeparatorDifferences() to determine whether
 * two strings are equal. This is useful because on some platforms, string may be stored with "\r\n"
 * line separators instead of "\n", which can make comparisons of strings with differences in line
 * separators fail.
 */
class LineSeparatorInsensitiveStringMatchHandler implements MatchHandler {
  /**
   * Holds no state, so one shared instance serves every match; the constructor is private.
   */
  public static final LineSeparatorInsensitiveStringMatchHandler INSTANCE = new LineSeparatorInsensitiveStringMatchHandler();

  private LineSeparatorInsensitiveStringMatchHandler() {
  }

  public boolean arePropertyValuesEqual(BeanMatcher matcher, Bean bean1, Bean bean2,
                                        IEntityPropertyInfo propertyInfo) {
    // The matched property must be String-typed, or the casts throw ClassCastException. Null
    // values are passed to the comparison as they are.
    String value1 = (String) propertyInfo.getAccessor().getValue(bean1);
    String value2 = (String) propertyInfo.getAccessor().getValue(bean2);
    return StringUtil.equalsIgnoreLineSeparatorDifferences(value1, value2);
  }

}
