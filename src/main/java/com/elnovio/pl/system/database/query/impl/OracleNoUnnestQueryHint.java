package com.elnovio.pl.system.database.query.impl;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The {@code NO_UNNEST} hint.
 */
public class OracleNoUnnestQueryHint extends OracleQueryHintBase {
  @Override
  public boolean shouldAppendAfterSelect() {
    return true;
  }

  @Override
  public void appendHintAfterSelect(Appendable sqlBuilder) {
    try {
      sqlBuilder.append("NO_UNNEST");
    } catch (IOException e) {
      // Appendable.append declares IOException while this override declares none, so the error is
      // rethrown unchecked.
      throw new UncheckedIOException(e);
    }
  }
}
