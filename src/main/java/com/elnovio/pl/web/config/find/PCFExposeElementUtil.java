/*
 * Resolves a widget exposed through a chain of shared-section references. It locates the ref
 * widget named refName at or below root, reads the exposes of that widget's shared section for its
 * current mode, and returns the element named by the first matching expose. Inline exposes are
 * looked up directly under the ref widget; any other expose names a nested ref as ref.widget, and
 * the lookup recurses into it. An unresolved ref gives null, while a widget that no expose matches
 * raises GWConfigurationException.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidget;
import com.elnovio.pl.web.symbol.ExposeElementConfig;

import gw.pl.exception.GWConfigurationException;

public class PCFExposeElementUtil
{
  public static PCFElement findExposedElement(PCFElement root, final String refName, String widget)
  {
    if (root == null)
    {
      return null;
    }
    AbstractRefWidget refWidget;

    if (root instanceof AbstractRefWidget)
    {
      // A ref widget without its own id is identified by its shared section id, the same rule
      // findDescendentAbstractRefWidget uses.
      String id = root.getId();
      if(id == null) {
        id = ((AbstractRefWidget)root).getSharedSectionId();
      }
      if (refName.equals(id))
      {
        refWidget = (AbstractRefWidget) root;
      }
      else
      {
        refWidget = findDescendentAbstractRefWidget(root, refName);
      }
    }
    else
    {
      refWidget = findDescendentAbstractRefWidget(root, refName);
    }


    if (refWidget == null || refWidget.getDef() == null)
    {
      return null;
    }

    // The shared section must be present as a direct child of the ref widget, with the shared
    // section id as its id; otherwise the lookup returns null.
    SectionWidget sectionWidget = (SectionWidget) PCFElementFindUtil.findChild(refWidget, refWidget.getSharedSectionId());
    if(sectionWidget == null) {
      return null;
    }
    SectionWidgetConfig sectionConfig =
            (SectionWidgetConfig) refWidget.getDef().getSharedSection(refWidget.getMode()).getConfig();
    for (ExposeElementConfig expose : sectionConfig.getExposes())
    {
      if (expose.matches(widget))
      {
        if (expose.isInline())
        {
          return PCFElementFindUtil.findDescendent(refWidget, expose.getWidget());
        }
        // found a ref so we must repeat for it
        String[] refParts = PCFIteratorConfigUtil.parseRefId(expose.getWidget());
        // For an expose widget of innerRef.btn, parseRefId gives innerRef and btn. The recursive
        // call then takes the innerRef widget itself as root and searches its section's exposes
        // for btn.
        refWidget = findDescendentAbstractRefWidget(refWidget, refParts[0]);
        return findExposedElement(refWidget, refParts[0], refParts[1]);
      }
    }

    // no exposed element of the referenced section matches the widget
    throw new GWConfigurationException("Could not find widget=" + widget + " in referenced section " + refName +
            " defined at " + sectionConfig.getFileAndLineNumber());
  }

  private static AbstractRefWidget findDescendentAbstractRefWidget(PCFElement root, final String refName)
  {
    return (AbstractRefWidget)
            PCFElementFindUtil.findDescendantByCriteria(root, (pcfElement) ->
            {
              if (pcfElement instanceof AbstractRefWidget)
              {
                String id = pcfElement.getId();
                if(id == null) {
                  id = ((AbstractRefWidget)pcfElement).getSharedSectionId();
                }
                return id != null && id.equals(refName);
              }
              else
              {
                return false;
              }
            }
            );
  }

}
