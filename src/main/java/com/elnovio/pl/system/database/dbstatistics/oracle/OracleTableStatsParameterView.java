package com.elnovio.pl.system.database.dbstatistics.oracle;

import java.util.Objects;

/**
 * One preference of one table: the actual value next to the configured and the datamodel ones.
 */
public interface OracleTableStatsParameterView<T> {
  T getActual();

  T getConfigured();

  T getDatamodel();

  default boolean isActualSameAsConfigured() {
    return Objects.equals(getActual(), getConfigured());
  }

  default boolean isActualSameAsDatamodel() {
    return Objects.equals(getActual(), getDatamodel());
  }

  default boolean isActualDifferent() {
    return !isActualSameAsConfigured() || !isActualSameAsDatamodel();
  }
}
