/*
 * Includes a shared section, chosen by the config's PCF constructor expression, as a child widget.
 * It swaps that child whenever the widget's mode value changes. On each pre-render it includes the
 * section if there is none yet or if the mode differs from the one cached at the last inclusion.
 * If the widget is already entered, the old child is left and removed before the new one is
 * included, entered, and put into editing when the location is in edit mode. Visibility depends on
 * the referenced child or a toolbar child, not only on the widget itself.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.exception.GWConfigurationException;

import org.apache.commons.lang.ObjectUtils;

public abstract class AbstractRefWidget<T extends AbstractRefWidgetConfig> extends Widget<T> {
  /**
   * Mode value from the last inclusion, compared with ObjectUtils.equals, so a change from null to
   * a value or back also triggers re-inclusion.
   */
  private Object _modeVal;

  public AbstractRefWidget(T config) {
    super(config);
  }

  protected Class<? extends SectionWidget> getReferenceType() {
    return SectionWidget.class;
  }
  
  public PCFSharedSectionConstructorExpression getDef()
  {
    return getConfig().getPcfConstructor();
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    super.onPreRender(visible);

    // Skipped entirely when the config has no constructor expression; onPreRender still reports
    // true.
    if (getConfig().getPcfConstructor() != null &&
          (getReferencedChild() == null || !ObjectUtils.equals(_modeVal, getMode()))) {
      includeReferencedSection();
    }
    return true;
  }

  protected final Widget includeReferencedSection() {
    // Cached before inclusion so the next pre-render compares against the mode this section was
    // built for.
    _modeVal = getMode();
    // When the widget is not entered, an existing child is kept as it is, and the null check below
    // decides whether anything new is included.
    boolean entered = isEntered();
    if (entered) {
      // Remove the previously included section so that it can be included again
      Widget oldDef = getReferencedChild();
      if (oldDef != null) {
        // Since the child will be entered again it needs to be left first
        oldDef.leave();
        remove(oldDef);
      }
    }
    Widget ref = getReferencedChild();

    // If reference definition is not found try to include it
    if (ref == null) {
      includeSection(getConfig().getPcfConstructor(), getConfig().getMode());
    }

    // If still not in the tree then issue an error, unless the mode expression evaluated to null.
    ref = getReferencedChild();
    if (ref == null) {
      PCFSharedSectionConstructorExpression constructor = getConfig().getPcfConstructor();
      String expression = constructor == null ? "null" : constructor.getSharedSectionId();
      // Not finding the section is allowed only when a mode expression exists and evaluated to
      // null; with no mode expression, or a non-null mode value, it is a configuration error.
      if (getConfig().getMode() == null || _modeVal != null) {
        throw new GWConfigurationException(this + " is looking for a non-existent widget with id=\""
                + expression + "\" and mode=\"" + _modeVal + "\".");
      }
    }
    // Otherwise, since this is a dynamic definition, enter it now.
    else if (entered) {
      // The new child is entered here because the parent is already entered and will not enter it
      // again.
      ref.enter();

      if (getLocation().isInEditMode()) {
        ref.postStartEditing();
      }
    }

    return ref;
  }

  public final Widget getReferencedChild() {
    // Finds the child of getReferenceType(), SectionWidget unless a subclass overrides it.
    return getChild(getReferenceType());
  }

  public String getSharedSectionId(){
    return getConfig().getSharedSectionId();
  }

  public Object getMode() {
    IMethodHandle mode = getConfig().getMode();
    // With no mode expression the mode is null, which matches a cached null and so never forces
    // re-inclusion.
    return mode == null ? null : mode.invoke(this);
  }
  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
      // Visible when the base check passes and one of these holds: no referenced child exists yet
      // and renderedOnly is false, the referenced child is visible, or a toolbar child is visible.
      return super.isWidgetVisible(renderedOnly, renderContext, parentEditable) &&  (
              ((getReferencedChild() == null && !renderedOnly) ||
                      ( getReferencedChild() != null && getReferencedChild().isWidgetVisible(renderedOnly, renderContext, parentEditable)) ||
                      (getChild(ToolbarWidget.class) != null && getChild(ToolbarWidget.class).isWidgetVisible(renderedOnly, renderContext, parentEditable))
              ));
  }
}
