package com.elnovio.pl.system.database.upgrade;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records, for upgrade tests, the non-nullable columns the upgrade added with an initial value,
 * keyed "table.column" in the order they were added.
 */
public final class UpgradeTestHelper {

  private static final Map<String, Object> NON_NULLABLE_COLUMNS_CREATED_WITH_DEFAULT = new LinkedHashMap<>();

  private UpgradeTestHelper() {
  }

  static synchronized void trackNonNullableColumnsCreatedWithDefault(BeforeUpgradeColumnImpl column, Object initialValue) {
    NON_NULLABLE_COLUMNS_CREATED_WITH_DEFAULT.put(column.getTable().getName() + "." + column.getName(), initialValue);
  }

  /** A copy of the columns recorded so far, with the initial value each was created with. */
  public static synchronized Map<String, Object> getNonNullableColumnsCreatedWithDefault() {
    return Collections.unmodifiableMap(new LinkedHashMap<>(NON_NULLABLE_COLUMNS_CREATED_WITH_DEFAULT));
  }
}
