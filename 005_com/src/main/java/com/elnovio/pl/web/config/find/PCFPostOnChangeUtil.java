package com.elnovio.pl.web.config.find;

import com.google.common.base.Predicate;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWrapperWidget;
import com.elnovio.pl.web.widget.Widget;

public class PCFPostOnChangeUtil {
  /**
   * Check if the targetFieldId is the id of the widget (child of a PanelRefWidget) the panelRef element references
   *
   * @param elementConfig the given element to search
   * @param targetId      the id to search for
   * @return whether the element references the targetId
   */
  public static boolean panelRefDefMatchesTargetId(PCFElementConfig elementConfig, String targetId) {
    // True only for a panel ref whose constructor is set and whose constructed config has exactly
    // targetId as its id. Any other kind of element config gives false. targetId must not be null,
    // since equals is called on it.
    return elementConfig instanceof PanelRefWidgetConfig && ((PanelRefWidgetConfig) elementConfig).getPcfConstructor() != null &&
            targetId.equals(((PanelRefWidgetConfig) elementConfig).getPcfConstructor().getConfig().getId());
  }

  /**
   * Resolves the widget an on-change refers to. The nearest reflection boundary around the trigger
   * is searched first. Only if that finds nothing is the boundary from getBoundaryElementForWidget
   * tried, which can cross several boundaries. Returns null when neither search matches.
   */
  public static Widget findTargetWidget(Widget trigger, String target, Predicate<PCFElementConfig> isValidTarget) {
    /*
     * Simple search: Find a target element in the same boundary as the trigger
     *
     *  OnChanges must refer to targets in the same reflection-boundary as the trigger
     */
    PCFElement boundaryElement = PCFElementFindUtil.findAncestorByCriteria(trigger, PCFElementByClassCriteria.REFLECTION_BOUNDARY);
    Widget targetWidget = findTargetAroundTheTrigger(trigger, boundaryElement, target, isValidTarget);

    if (targetWidget == null) {
      // we may have to jump multiple reflection boundaries -- e.g. a field in another detail view shared across multiple widgets
      // alternatively, we may be dealing with a shared panel or a panel in a modal...
      boundaryElement = trigger.getBoundaryElementForWidget();
      targetWidget = findWidget(trigger, boundaryElement, target, isValidTarget);
    }
    return targetWidget;
  }

  public static Widget getWrapperIfValueWidget(Widget widget) {
    // A value widget inside a value wrapper is answered by its wrapper, so callers act on the
    // wrapper. Any other widget is returned unchanged.
    return widget instanceof ValueWidget && widget.getParent() instanceof ValueWrapperWidget ? (Widget) widget.getParent() : widget;
  }

  private static Widget findTargetAroundTheTrigger(PCFElement trigger, final PCFElement boundaryElement,
          final String target, final Predicate<PCFElementConfig> isValidTarget) {
    /*
     * target can be connected to a panelRef, search criteria  should match element with the widget id as well
     *
     *  widgetId attribute is set for panelRef elements
     */
    PCFElementByIdCriteria targetCriteria = new PCFElementByIdCriteria(target) {
      @Override
      public boolean isMatch(PCFElement pcfElement) {
        // An element matches by its own id, or as a panel ref built from a config with that id. In
        // either case the caller's predicate must also accept its config.
        return (super.isMatch(pcfElement) || panelRefDefMatchesTargetId(pcfElement.getConfig(), target)) && isValidTarget.apply(pcfElement.getConfig());
      }
    };

    // Elements after the trigger are searched before those ahead of it, so when both sides hold a
    // match the one after wins. Neither search goes past the boundary element.
    PCFElement targetWidget = PCFElementFindUtil.findAfter(trigger, targetCriteria, boundaryElement);
    if (targetWidget == null) {
      targetWidget = PCFElementFindUtil.findBefore(trigger, targetCriteria, boundaryElement);
    }
    // Null passes through when nothing matched; otherwise the match is cast to Widget.
    return (Widget) targetWidget;
  }

  /**
   * Finds a single target widget relative to the trigger widget.
   * <p/>
   * <p>This method can handle multiple PCF reflection boundary crossings.</p>
   */
  private static Widget findWidget(PCFElement trigger, PCFElement boundaryElement, String target,
          Predicate<PCFElementConfig> isValidTarget) {

    // Case 0: are we done crossing boundaries (are we done reflecting)
    if (target.equals(boundaryElement.getId())) {
      return (Widget) boundaryElement;
    }

    // Case 1: handle PageInputSet exposed attributes
    if (PCFIteratorConfigUtil.isRefedId(target)) {
      String[] refId = PCFIteratorConfigUtil.parseRefId(target);
      return (Widget) PCFExposeElementUtil.findExposedElement(boundaryElement, refId[0], refId[1]);
    }

    /*
     * Case 2: Handle nested PCF reflection for referenced property -- e.g. when trigger & target are in nested fragment AND target is a property of PanelRefWidget in the nested fragment
     *
     *  The target is not present on the reflection in a nested location -- the PanelRef with the third-level input set alias id is available instead.
     *  We need to reparse the target and tunnel into the third-level input set.
     *  To do so, find name of the property in the nested widget being referenced by index, and then recursively call this method to find the property.
     */
    if (boundaryElement instanceof SectionWidget && boundaryElement.getParent() instanceof PanelRefWidget) {
      SectionWidget sharedSection = (SectionWidget) boundaryElement;
      // Only a top-level shared section maps target names to referenced widget indexes. Nested
      // sections fall through to the simple search.
      if (sharedSection.isTopLevel()) {
        SectionWidgetConfig sectionConfig = (SectionWidgetConfig) sharedSection.getConfig();
        int index = sectionConfig.getReferencedWidgetIndex(target);
        if (index >= 0) {
          /*
          * We found that the <code>target<code> is in fact the name of the attribute of the <code>target<code> property of the PanelRefWidget
          * featuring the reference input set alias.
          */
          PanelRefWidget refWidget = (PanelRefWidget) sharedSection.getParent();
          // The panel ref lists its widgets as one comma-separated string, and the index picks the
          // real target from it. For example, "a,b,c" with index 1 gives "b". Nothing is trimmed,
          // so a space after a comma stays part of the id.
          String realTarget = ((PanelRefWidgetConfig) refWidget.getConfig()).getWidgets().split(",")[index];
          // Recursion restarts from the panel ref's own boundary, one level outward per call,
          // until Case 0, 1 or 3 returns.
          return findWidget(trigger, refWidget.getBoundaryElementForWidget(), realTarget, isValidTarget);
        }
      }

    }


    // Case 3: simple case (simple search for target, matching by id)
    return findTargetAroundTheTrigger(trigger, boundaryElement, target, isValidTarget);
  }
}
