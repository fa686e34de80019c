/*
 * Configuration for an input group, holding handles for its label and compress-if-single-child
 * expressions. The group acts as a naming container only when it has a non-empty id; with an id of
 * null or an empty string it does not.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.action.icon.WidgetWithIconConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import org.apache.commons.lang.StringUtils;

public class InputGroupWidgetConfig extends WidgetWithIconConfig {

  public IMethodHandle getLabel() {
    return _label;
  }

  public IMethodHandle getCompressIfSingleChild() {
    return _compressIfSingleChild;
  }

  private IMethodHandle _label;

  private IMethodHandle _compressIfSingleChild;

  @Override
  public boolean isNamingContainer(PCFElement pcfElement) {
    return !StringUtils.isEmpty(getId());
  }
}
