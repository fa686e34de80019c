/*
 * Pairs an impact value with the missing-index suggestions it applies to; both are stored as
 * given, the list included, and returned unchanged by the getters.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.math.BigDecimal;
import java.util.List;

public class DMVMissingIndexGroup {
  private final BigDecimal _impact;
  private final List<DMVMissingIndex> _indexes;

  public DMVMissingIndexGroup(BigDecimal impact, List<DMVMissingIndex> indexes) {
    _impact = impact;
    _indexes = indexes;
  }

  public BigDecimal getImpact() {
    return _impact;
  }

  public List<DMVMissingIndex> getIndexes() {
    return _indexes;
  }

}
