/*
 * Holds the configuration of a reference widget: the shared-section constructor expression, a
 * widgets string and a mode expression. It reports the constructor as its single cross-file
 * reference, or no reference when the constructor is null. The shared section id is taken from the
 * constructor and, when there is none, from the id of a child config of the reference type. The
 * same constructor fills in the verify id and makes the element a naming container.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractRefWidgetConfig extends WidgetConfig implements OtherFileRefConfig {
  private PCFSharedSectionConstructorExpression _pcfConstructor;
  private String _widgets;
  private IMethodHandle _mode;

  public String getWidgets() {
    return _widgets;
  }

  public IMethodHandle getMode() {
    return _mode;
  }

  public PCFSharedSectionConstructorExpression getPcfConstructor() {
    return _pcfConstructor;
  }

  @Override
  public Collection<PCFSharedSectionConstructorExpression> getRefExpressions() {
    if (_pcfConstructor == null) {
      return Collections.emptyList();
    } else {
      // A singleton, so callers iterating references see exactly one entry.
      return Collections.singleton(_pcfConstructor);
    }
  }

  public String getSharedSectionId() {
    PCFSharedSectionConstructorExpression pcfConstructor = getPcfConstructor();
    if (pcfConstructor != null) {
      return pcfConstructor.getSharedSectionId();
    } else {
      // Without a constructor the id falls back to the child config of the reference type, and is
      // null when there is no such child.
      return getReferencedChild() == null ? null : getReferencedChild().getId();
    }

  }

  @Override
  public String getUniqueIdForVerify() {
    String uniqueIdForVerify = super.getUniqueIdForVerify();
    // Uses the constructor's shared section id only when the inherited verify id is null or empty.
    if (StringUtils.isEmpty(uniqueIdForVerify) && _pcfConstructor != null) {
      uniqueIdForVerify = _pcfConstructor.getSharedSectionId();
    }

    return uniqueIdForVerify;
  }

  protected final WidgetConfig getReferencedChild() {
    return getChild(getReferenceType());
  }

  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    // AbstractPanelDefWidgetConfig by default; subclasses can narrow or change which child counts
    // as the referenced section.
    return AbstractPanelDefWidgetConfig.class;
  }

  @Override
  public boolean isNamingContainer(PCFElement pcfElement) {
    // Uses the given element's id, or this config's own id when the element is null; a naming
    // container needs both a non-empty id and a constructor expression.
    return !StringUtils.isEmpty(pcfElement != null ? pcfElement.getId() : getId()) && getPcfConstructor() != null;
  }

}
