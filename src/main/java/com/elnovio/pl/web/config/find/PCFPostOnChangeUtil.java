/*
 * Locates the widget that a trigger's target id names, with a predicate on each candidate's config
 * filtering matches. The first pass searches forward, then backward, from the trigger inside its
 * nearest reflection-boundary ancestor. If nothing matches, findWidget works within the trigger's
 * boundary element instead: it returns that element when the id is its own, resolves ids that
 * PCFIteratorConfigUtil treats as ref ids through PCFExposeElementUtil, maps a top-level shared
 * section's ids to the enclosing ref widget's ids, and otherwise repeats the forward and backward
 * search there.
 */
package com.elnovio.pl.web.config.find;

import com.google.common.base.Predicate;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidget;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWrapperWidget;
import com.elnovio.pl.web.widget.Widget;

/**
 * A utility class to lookup targets of PostOnChange events.
 * 
 *
 */
public class PCFPostOnChangeUtil {

  /**
   * True only for a ref widget config whose constructor is set and whose constructor config id
   * equals targetId, so a ref widget can be found by the id of what it builds.
   */
  private static boolean panelRefDefMatchesTargetId( PCFElementConfig elementConfig, String targetId) {
    return elementConfig instanceof AbstractRefWidgetConfig &&
           ((AbstractRefWidgetConfig) elementConfig).getPcfConstructor() != null && 
               targetId.equals(((AbstractRefWidgetConfig) elementConfig).getPcfConstructor().getConfig().getId());
  }

  
  public static Widget findTargetWidget(Widget trigger, String target, Predicate<PCFElementConfig> isValidTarget) {
    PCFElement boundaryElement = PCFElementFindUtil.findAncestorByCriteria(trigger, PCFElementByClassCriteria.REFLECTION_BOUNDARY);
   
    //Try and find the closest target which could be within the boundary
    Widget targetWidget = findTargetAroundTheTrigger(trigger, boundaryElement, target, isValidTarget);
    if (targetWidget == null) {
      //Not found, so try and find the target based on the boundary element
      boundaryElement = trigger.getBoundaryElementForWidget();
      targetWidget = findWidget(trigger, boundaryElement, target, isValidTarget);
    }
    return targetWidget;
  }
  
  /**
   * Gives the enclosing ValueWrapperWidget when a value widget sits directly inside one; any other
   * widget, or null, comes back unchanged.
   */
  public static Widget getWrapperIfValueWidget(Widget widget) {
    return widget instanceof ValueWidget && widget.getParent() instanceof ValueWrapperWidget
      ? (Widget) widget.getParent() : widget;
  }
  
  private static Widget findTargetAroundTheTrigger(PCFElement trigger, final PCFElement boundaryElement, final String target, final Predicate<PCFElementConfig> isValidTarget) {
    // A candidate matches by its own id or by its ref constructor's id, and in both cases must
    // also pass isValidTarget on its config.
    PCFElementByIdCriteria targetCriteria = new PCFElementByIdCriteria(target) {
      @Override
      public boolean isMatch(PCFElement pcfElement) {
        return (super.isMatch(pcfElement) || panelRefDefMatchesTargetId(pcfElement.getConfig(), target)) && isValidTarget.apply(pcfElement.getConfig());
      }
    };
    // Elements after the trigger are searched first, so a match after the trigger wins over one
    // before it.
    PCFElement targetWidget = PCFElementFindUtil.findAfter(trigger, targetCriteria, boundaryElement);
    if (targetWidget == null) {
      targetWidget = PCFElementFindUtil.findBefore(trigger, targetCriteria, boundaryElement);
    }    
    return (Widget) targetWidget;
  }

  
  private static Widget findWidget(PCFElement trigger, PCFElement boundaryElement,
                                   String target, Predicate<PCFElementConfig> isValidTarget) {
    // The boundary's own id is returned at once, without running isValidTarget.
    if (target.equals(boundaryElement.getId())) {
      return (Widget) boundaryElement;
    }
    if (PCFIteratorConfigUtil.isRefedId(target)) {
      String[] refId = PCFIteratorConfigUtil.parseRefId(target);      
      return (Widget) PCFExposeElementUtil.findExposedElement(boundaryElement, refId[0], refId[1]);
    }    
    // The section config turns a local id into a position in the ref widget's comma-separated
    // widget list, e.g. list "a,b,c" and index 1 give "b", and the search repeats from the ref
    // widget's boundary with that id, so nested ref widgets resolve in turn.
    if (boundaryElement instanceof SectionWidget && boundaryElement.getParent() instanceof AbstractRefWidget) {
      SectionWidget sharedSection = (SectionWidget) boundaryElement;        
      if (sharedSection.isTopLevel()) {        
        SectionWidgetConfig sectionConfig = (SectionWidgetConfig) sharedSection.getConfig();
        int index = sectionConfig.getReferencedWidgetIndex(target);
        if (index >= 0) {
          AbstractRefWidget refWidget = (AbstractRefWidget) sharedSection.getParent();
          String realTarget = ((AbstractRefWidgetConfig) refWidget.getConfig()).getWidgets().split(",")[index];                
          return findWidget(trigger, refWidget.getBoundaryElementForWidget(), realTarget, isValidTarget);
        }
      }
    }    
    return findTargetAroundTheTrigger(trigger, boundaryElement, target, isValidTarget);
  }
  
}
