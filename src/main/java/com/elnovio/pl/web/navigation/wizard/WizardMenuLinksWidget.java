package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.HashSet;
import java.util.Set;

/**
 * Menu with one link per wizard step. It keeps only steps whose independent flag matches this
 * menu's config, and nests each link under its group's link.
 */
public class WizardMenuLinksWidget<T extends WizardMenuLinksWidgetConfig> extends MenuLinksWidget<T> {

  protected Wizard _wizard;

  public WizardMenuLinksWidget( final T config) {
    super( config );    
  }

  @Override
  protected void onPostCreate( final PCFVerificationContext verifier ) {
    super.onPostCreate( verifier );

    // An enclosing Wizard is required. Failing here at creation keeps the later uses of _wizard
    // from running without one.
    _wizard = PCFElementFindUtil.findAncestorByClass( this, Wizard.class );

    if( _wizard == null ) {
      throw new IllegalStateException( "Cannot find parent wizard" );
    }
  }

  @Override
  protected void onEnter() {
    super.onEnter();

    // Links are rebuilt on each enter, so they follow the wizard's current step list.
    refreshChildMenuItems();
  }

  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext context, Boolean parentEditable) {
    // The menu is hidden when no step produced a link.
    return getNumChildren() > 0 && super.isWidgetVisible(renderedOnly, context, parentEditable);
  }

  void refreshChildMenuItems() {    
    // Old links are dropped first, so repeated refreshes never duplicate them.
    removeChildrenOfType( WizardMenuLinkWidget.class );
    
    WizardStep[] flowSteps = _wizard.getWizardSteps();

    // create a Set to avoid creating multiple menu items for the same tree of
    // widget that needs PCFElement1, 2 and 3 which points to Element X and
    // recursively up to the common parent Element A.
    Set alreadyProcessed = new HashSet();
    for (WizardStep flowStep : flowSteps) {
      if (flowStep.isIndependent() == isIndependent()) {
        createMenuLink(_wizard, flowStep, this, alreadyProcessed);
      }
    }
    
    // Links created while the menu is already entered missed its enter, so they are entered here.
    if( isEntered() ) {
      for (int i = 0; i < getNumChildren(); i++) {
        //noinspection unchecked
        getChild( i ).enter();
      }
    }
  }

  /**
   * Each element is handled once, guarded by alreadyProcessed. If an IWizardStep ancestor is still
   * unprocessed, the outermost one is built first, and this element is reached again through that
   * ancestor's children. Elements that are not steps add no link and pass menuWidget down
   * unchanged.
   */
  private void createMenuLink( final Wizard wizard,
                               final PCFElement<?> element,
                               final Widget menuWidget,
                               final Set alreadyProcessed ) {
    boolean result = alreadyProcessed.add( element );

    if( result ) {
      PCFElement unprocessedAncestor = null;

      // see if any of element's ancestor should be processed before element being processed
      PCFElement ancestorElem = element.getParent();
      while( ancestorElem != null && !alreadyProcessed.contains( ancestorElem ) ) {
        if( ancestorElem instanceof IWizardStep ) {
          unprocessedAncestor = ancestorElem;
        }

        ancestorElem = ancestorElem.getParent();
      }

      if( unprocessedAncestor != null ) {
        // element's ancestor should be processed first, so remove element temporarily
        // from alreadyProcessed and create it later on in a recursive call
        alreadyProcessed.remove( element );
        createMenuLink( wizard, unprocessedAncestor, menuWidget, alreadyProcessed );
      } else {
        Widget menuLink = menuWidget;

        if( element instanceof IWizardStep ) {
          menuLink = new WizardMenuLinkWidget( getConfig().getMenuLinkConfig(),
                                               wizard,
                                               (IWizardStep) element );
          menuWidget.add( menuLink );
          menuLink.postCreate();
        }

        final Widget subMenuLink = menuLink;
        element.childrenOfType( PCFElement.class )
               .forEach( e -> createMenuLink( wizard, e, subMenuLink, alreadyProcessed ) );
      }
    }
  }

  public boolean isWizardEmbedded() {
    return _wizard.isUseParentGroupContext();
  }

  public boolean isIndependent() {
    return getConfig().isIndependent();
  }
}
