/*
 * Pairs an impact value with the missing index suggestions it applies to, keeping the given list
 * itself rather than a copy.
 */
package com.elnovio.pl.system.database.dmv;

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
