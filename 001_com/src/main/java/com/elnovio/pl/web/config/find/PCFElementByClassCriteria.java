/*
 * Holds shared criteria that test a PCF element by its runtime type, plus a few anonymous variants
 * that add a further check or accept more than one type. The base isMatch relies on
 * Class.isInstance, so any subclass or implementation of the stored class matches, and a null
 * element never does. Subclasses that narrow the match call super.isMatch first, so the &&
 * short-circuit guarantees their cast only runs on elements already known to be of that type. The
 * constants are immutable after construction, so one shared instance can serve any number of
 * searches.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderAndFooterWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsWidget;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.wizard.IWizardStep;
import com.elnovio.pl.web.navigation.wizard.IWizardStepSet;
import com.elnovio.pl.web.navigation.wizard.WizardMenuLinkWidget;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.widget.RefWidget;
import com.elnovio.pl.web.widget.Widget;

/**
 * Criteria for finding instances of a particular elements class
 */
public class PCFElementByClassCriteria implements PCFElementFindCriteria
{
  /**
   * a generic find by class criteria object
   */
  public static final PCFElementByClassCriteria WIDGET = new PCFElementByClassCriteria( Widget.class );
  public static final PCFElementByClassCriteria ROW_WIDGET = new PCFElementByClassCriteria( RowWidget.class );
  public static final PCFElementByClassCriteria LOCATION = new PCFElementByClassCriteria( Location.class );
  /**
   * Typed as the interface rather than the class, so callers see only isMatch here even though the
   * object is a plain by-class criterion.
   */
  public static final PCFElementFindCriteria ROW_ITERATOR_WIDGET = new PCFElementByClassCriteria( RowIteratorWidget.class );
  public static final PCFElementByClassCriteria ACCELERATED_MENU_ACTIONS_WIDGET = new PCFElementByClassCriteria( AcceleratedMenuActionsWidget.class );
  public static final PCFElementByClassCriteria MENU_LINKS_WIDGET = new PCFElementByClassCriteria( MenuLinksWidget.class );

  public static final PCFElementByClassCriteria ITERATOR_ENTRY_WIDGET = new PCFElementByClassCriteria( IteratorEntryWidget.class );
  
  /**
   * Keeps only iterator entries whose isBlankEntry is false; a blank entry fails even though its
   * type matches.
   */
  public static final PCFElementByClassCriteria NON_BLANK_ITERATOR_ENTRY_WIDGET = new PCFElementByClassCriteria( IteratorEntryWidget.class )
  {
    public boolean isMatch( PCFElement pcfElement )
    {
      return super.isMatch( pcfElement ) && !((IteratorEntryWidget)pcfElement).isBlankEntry();
    }
  };

  /** find this if you want to find the first _ANY_ iterator */
  public static final PCFElementByClassCriteria ITERATOR_WIDGET = new PCFElementByClassCriteria( IteratorWidget.class );
  /** find this if you want to find first the input iterator or row iterator */
  public static final PCFElementFindCriteria ROW_OR_INPUT_ITERATOR_WIDGET = new PCFElementFindCriteria()
  {
    // Accepts any row iterator outright; any other iterator passes only when its compiled element
    // name is exactly "InputIterator", and a non-iterator, including null, is rejected before
    // getCompiledElement is ever called.
    public boolean isMatch( PCFElement pcfElement )
    {
      if( !(pcfElement instanceof IteratorWidget) )
        return false;

      if( pcfElement instanceof RowIteratorWidget )
        return true;

      String elemName = pcfElement.getCompiledElement().getElementName();
      return "InputIterator".equals( elemName );
    }
  };
  /**
   * Matches either of two unrelated types, which a single stored class cannot express, so it
   * implements the interface directly.
   */
  public static final PCFElementFindCriteria ROW_OR_ROW_ITERATOR_WIDGET = new PCFElementFindCriteria()
  {
    public boolean isMatch( PCFElement pcfElement )
    {
      return pcfElement instanceof RowWidget || pcfElement instanceof RowIteratorWidget;
    }
  };
  public static final PCFElementByClassCriteria ITERATOR_FACET_WIDGET = new PCFElementByClassCriteria( IteratorHeaderAndFooterWidget.class );
  
  public static final PCFElementByClassCriteria MENU_ITEM_WIDGET = new PCFElementByClassCriteria( MenuItemWidget.class );

  public static final PCFElementByClassCriteria WIZARD_MENU_LINK_WIDGET = new PCFElementByClassCriteria( WizardMenuLinkWidget.class );

  // panel toolbar stuff
  public static final PCFElementByClassCriteria TOOLBAR_FILTER_WIDGET = new PCFElementByClassCriteria( ToolbarFilterWidget.class );
  public static final PCFElementByClassCriteria TOOLBAR_WIDGET = new PCFElementByClassCriteria( ToolbarWidget.class );
  public static final PCFElementByClassCriteria WIZARD_STEP_SET = new PCFElementByClassCriteria( IWizardStepSet.class );
  public static final PCFElementByClassCriteria WIZARD_STEP = new PCFElementByClassCriteria( IWizardStep.class );
  public static final PCFElementByClassCriteria TOOLBAR_BUTTON_WIDGET = new PCFElementByClassCriteria( ToolbarButtonWidget.class );

  // card view stuff
  public static final PCFElementByClassCriteria CARD_VIEW_WIDGET = new PCFElementByClassCriteria( CardViewWidget.class );

  /**
   * Accepts action widgets and ref widgets alike; null fails both instanceof tests.
   */
  public static final PCFElementFindCriteria ACTION_WIDGET_OR_REF = new PCFElementFindCriteria()
  {
    public boolean isMatch( PCFElement pcfElement )
    {
      return pcfElement instanceof ActionWidget || pcfElement instanceof RefWidget;
    }
  };

  /**
   * Narrows action widgets to those whose leadsToCurrentLocation returns true; other action
   * widgets fail.
   */
  public static final PCFElementByClassCriteria ACTION_WIDGET_LEADS_TO_CURRENT_LOCATION = new PCFElementByClassCriteria( ActionWidget.class )
  {
    public boolean isMatch( PCFElement pcfElement )
    {
      return super.isMatch( pcfElement ) && (( ActionWidget)pcfElement).leadsToCurrentLocation();
    }
  };


  /**
   * Raw Class, so interfaces work too, as the wizard step and step set criteria show.
   */
  private Class _class;

  /**
   * Constructs a find elements by class criteria object
   */
  public PCFElementByClassCriteria( Class elementClass )
  {
    _class = elementClass;
  }

  /**
   * Determines whether or not a pcfElement satisfies the criteria
   * @param pcfElement pcf element to test the find criteria
   * @return true if the pcfElement matches the criteria, else false.
   */
  public boolean isMatch( PCFElement pcfElement )
  {
    // Matches subclasses as well as the exact class, so WIDGET accepts every kind of Widget.
    return _class.isInstance( pcfElement );
  }
}
