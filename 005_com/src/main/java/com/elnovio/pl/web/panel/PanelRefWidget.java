package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.TitledListViewContainer;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.exception.GWConfigurationException;

import java.util.Optional;

import org.apache.commons.lang.ObjectUtils;

/**
 * A section ref, a pointer to a section that will eventually be included in the DOM when the PCF
 * renders (but that is not yet actually there). These exist as placeholders until
 * {@link com.elnovio.pl.web.widget.Widget#onPreRender(boolean)} is called, whereupon the
 * target section will be included.
 */
public class PanelRefWidget<T extends PanelRefWidgetConfig> extends
    AbstractSectionRefWidget<T> implements PanelContainer, TitledListViewContainer
{
  /**
   * Mode value at the last inclusion; a different current mode triggers re-inclusion.
   */
  private Object _modeVal;
  /**
   * Set only while entering, when the referenced panel is a list view with a title-only title bar.
   */
  private TitleBarWidget _loanedTitleBar;

  public PanelRefWidget(T config)
  {
    super( config );
  }

  protected Class<? extends SectionWidget> getReferenceType() {
    return SectionWidget.class;
  }
  
  public PCFSharedSectionConstructorExpression getDef()
  {
    return getConfig().getPcfConstructor();
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();
    // A title-only title bar of a referenced list view lends its title to the list view
    if( hasPanelType( ListViewWidget.class ) )
    {
      // Only the first title bar child is considered.
      TitleBarWidget titleBarToLoan = (TitleBarWidget)childrenOfType( TitleBarWidget.class ).findFirst().orElse( null );
      if( titleBarToLoan != null && titleBarToLoan.isTitleOnly() )
      {
        _loanedTitleBar = titleBarToLoan;
      }
    }
  }

  public boolean isLoanedTitleBar(Widget otherWidget)
  {
    return otherWidget == _loanedTitleBar;
  }

  /**
   * Before the section is included, the type is guessed from the shared section id suffix, for
   * example "ContactLV" counts as ListViewWidget. Other types give false until inclusion.
   */
  public boolean hasPanelType( Class<? extends Widget> panelType )
  {
    PCFElement panel = getReferencedChild();
    if( panel != null )
    {
      return panelType.isInstance( panel );
    }

    // Panel hasn't consumed/included itself into the DOM tree yet...
    PCFSharedSectionConstructorExpression pcfConstructor = getConfig().getPcfConstructor();
    if( pcfConstructor != null )
    {
      String panelId = pcfConstructor.getSharedSectionId();
      if( panelType == ListViewWidget.class )
      {
        return panelId.endsWith( "LV" );
      }
      else if( panelType == DetailViewWidget.class )
      {
        return panelId.endsWith( "DV" );
      }
      else if(panelType == CardViewWidget.class )
      {
        return panelId.endsWith( "CV" );
      }
    }

    return false;
  }

  @Override
  protected boolean onPreRender( boolean visible )
  {
    super.onPreRender( visible );
    // Includes when unresolved or when the mode changed; ObjectUtils.equals treats two nulls as
    // equal.
    if( getConfig().getPcfConstructor() != null && (getReferencedChild() == null || !ObjectUtils.equals( _modeVal, getMode() )) )
    {
      includeReferencedSection();
    }
    // Always returns true, whatever visible is.
    return true;
  }

  protected final Widget includeReferencedSection()
  {
    // The mode value is cached when the reference is resolved; a later change of mode causes re-inclusion
    _modeVal = getMode();

    // Only an entered wrapper leaves and removes its old child; otherwise an existing child is
    // kept and returned as is.
    boolean entered = isEntered();
    if( entered )
    {
      Widget oldDef = getReferencedChild();
      if( oldDef != null )
      {
        // Leave old definition when wrapper is active
        oldDef.leave();
        remove( oldDef );
      }
    }
    Widget ref = getReferencedChild();
    if(ref == null)
    {
      //include section just in time
      includeSection( getConfig().getPcfConstructor(), getConfig().getMode() );
    }
    ref = getReferencedChild();
    // A configured mode that evaluated to null gives a null result instead of an exception.
    if( ref == null )
    {
      // Throw an exception giving as much info as possible about the target widget including both id and mode
      PCFSharedSectionConstructorExpression constructor = getConfig().getPcfConstructor();
      String expression = constructor == null ? "null" : constructor.getSharedSectionId();
      
      // Don't throw when a configured mode evaluated to null
      if( (getConfig().getMode() == null) || _modeVal != null )
      {
        throw new GWConfigurationException( this + " is looking for a non-existent widget with id=\"" + expression + "\" and mode=\"" + _modeVal + "\"." );
      }
    }
    else if( entered )
    {
      // A newly included child is entered, and starts editing when the location is in edit mode.
      ref.enter();

      if( getLocation().isInEditMode() )
      {
        ref.postStartEditing();
      }
    }

    return ref;
  }

  /**
   * Returns the child of the reference type, or null before inclusion.
   */
  public final Widget getReferencedChild()
  {
    return getChild( getReferenceType() );
  }

  public String getSharedSectionId()
  {
    return getConfig().getSharedSectionId();
  }

  public Object getMode()
  {
    IMethodHandle mode = getConfig().getMode();
    return mode == null ? null : mode.invoke( this );
  }

  @Override
  public boolean isWidgetVisible( boolean renderedOnly, RenderContext renderContext, Boolean parentEditable )
  {
   // Visible if the reference is not yet resolved (unless rendered only), the referenced widget is visible, or the toolbar is visible
   return super.isWidgetVisible( renderedOnly, renderContext, parentEditable ) &&
          (getReferencedChild() == null && !renderedOnly ||
          getReferencedChild() != null && getReferencedChild().isWidgetVisible(  renderedOnly, renderContext, parentEditable ) ||
          getChild( ToolbarWidget.class ) != null && getChild( ToolbarWidget.class ).isWidgetVisible( renderedOnly, renderContext, parentEditable ));
  }

  @Override
  public Optional<String> getListViewTitle()
  {
    // Empty unless a title bar was loaned while entering.
    return Optional.ofNullable( _loanedTitleBar ).map( TitleBarWidget::getTitle );
  }
}
