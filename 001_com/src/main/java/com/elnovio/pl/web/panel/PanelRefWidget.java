/*
 * Runtime widget that stands in for a shared section named by a def expression, holding the
 * included section as its SectionWidget child. Before each render it includes the section when
 * none is present yet or when the mode value has changed since the last inclusion. Inclusion drops
 * the old child, leaving it first, and enters the new one only if this widget is entered.
 * hasPanelType answers from the child's actual class when there is one, and otherwise from the
 * shared section id suffix.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.Widget;

import org.apache.commons.lang.ObjectUtils;

public class PanelRefWidget
        extends AbstractSectionRefWidget
        implements PanelContainer {
  /**
   * Mode value seen at the last inclusion; onPreRender compares it with the current mode to decide
   * whether to include again.
   */
  private Object _modeVal;

  public PanelRefWidget(PanelRefWidgetConfig config) {
    super(config);
  }

  protected Class<? extends SectionWidget> getReferenceType() {
    return SectionWidget.class;
  }

  public PCFSharedSectionConstructorExpression getDef() {
    return getConfig().getPcfConstructor();
  }

  public boolean hasPanelType(Class<? extends Widget> panelType) {
    PCFElement panel = getReferencedChild();
    if (panel != null) {
      return panelType.isInstance(panel);
    } else {
      PCFSharedSectionConstructorExpression pcfConstructor = getConfig().getPcfConstructor();
      if (pcfConstructor != null) {
        String panelId = pcfConstructor.getSharedSectionId();
        if (panelType == ListViewWidget.class) {
          // With no included child the type comes from the id suffix, e.g. an id ending in "LV"
          // counts as a list view; any other panel type gives false.
          return panelId.endsWith("LV");
        } else if (panelType == DetailViewWidget.class) {
          return panelId.endsWith("DV");
        } else if (panelType == CardViewWidget.class) {
          return panelId.endsWith("CV");
        }
      }
      return false;
    }
  }

  @Override
  protected boolean onPreRender(RenderContext context, boolean visible) {
    super.onPreRender(context, visible);
    // Includes only if a def is configured and either nothing is included yet or the mode now
    // evaluates differently; ObjectUtils.equals treats two nulls as equal.
    if (getConfig().getPcfConstructor() != null && (
        getReferencedChild() == null || !ObjectUtils.equals(_modeVal, getMode()))) {
      includeReferencedSection();
    }
    return true;
  }

  protected final Widget includeReferencedSection() {
    // Recorded first so that the error message below and the next onPreRender comparison both use
    // this mode value.
    _modeVal = getMode();
    boolean entered = isEntered();
    // Only an entered widget drops its old child; when not entered, an existing child stays and
    // the includeSection call below is skipped.
    if (entered) {
      Widget oldDef = getReferencedChild();
      if (oldDef != null) {
        // The old section is left before it is detached from this widget.
        oldDef.leave();
        remove(oldDef);
      }
    }
    Widget ref = getReferencedChild();
    if (ref == null) {
      includeSection(getConfig().getPcfConstructor(), getConfig().getMode());
    }
    ref = getReferencedChild();
    if (ref == null) {
      PCFSharedSectionConstructorExpression constructor = getConfig().getPcfConstructor();
      String expression = constructor == null ? "null" : constructor.getExpression();
      // Throws unless a mode expression is configured and it evaluated to null; in that case a
      // missing section is tolerated and null is returned.
      if (getConfig().getMode() == null || _modeVal != null) {
        throw new GWConfigurationException(this + " is looking for a non-existent widget with id=\"" + expression + "\" and mode=\"" + _modeVal + "\".");
      }
    } else if (entered) {
      ref.enter();
      if (getLocation().isInEditMode()) {
        ref.postStartEditing();
      }
    }
    return ref;
  }

  protected final Widget getReferencedChild() {
    return getChild(getReferenceType());
  }

  public String getSharedSectionId() {
    return getConfig().getSharedSectionId();
  }

  public Object getMode() {
    BaseMethodCall mode = getConfig().getMode();
    // Evaluates the mode expression against this widget on each call; null when no mode is
    // configured.
    return mode == null ? null : mode.invoke(this);
  }

  private PanelRefWidgetConfig getConfig() {
    // The compiled element must be a PanelRefWidgetConfig, or this cast throws.
    return (PanelRefWidgetConfig) getCompiledElement();
  }
}
