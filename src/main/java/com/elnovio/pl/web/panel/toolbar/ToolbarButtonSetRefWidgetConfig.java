/*
 * Config for a reference to a toolbar button set, carrying a comma-separated list of iterator
 * names that is parsed after deserialization.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class ToolbarButtonSetRefWidgetConfig extends AbstractRefWidgetConfig {

 private String _iterators;
 private transient String[] _iteratorsArray;

  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    return ToolbarButtonSetWidgetConfig.class;
  }

  public String[] getIterators() {
    return _iteratorsArray;
  }

  public void afterDeserialize() {
    super.afterDeserialize();
    // Spaces are stripped before the split, so " a, b " becomes ["a", "b"]; when _iterators is
    // null or empty, getIterators returns null.
    if (_iterators != null && _iterators.length() > 0) {
      String iters = _iterators.replaceAll(" ", "");
      _iteratorsArray = iters.split(",");
    }
  }
}
