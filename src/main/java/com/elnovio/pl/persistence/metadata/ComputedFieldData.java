/*
 * A view field computed from a list of paths, one of them returned as the primary path.
 */
package com.elnovio.pl.persistence.metadata;

import java.util.List;

public interface ComputedFieldData extends ViewEntityFieldData {
  List<String> getPaths();
  String getPrimaryPath();
}
