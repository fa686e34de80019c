/*
 * Holds a panel reference in the widget tree and passes its config's collapse, accordion and badge
 * settings on to the renderer. On entering, it decides where its TitleBarWidget child goes. The
 * bar normally stays in the title area. For a non-collapsible reference to a list view with a
 * title-only bar, it moves over to serve as the list view's title. hasPanelType judges by the
 * referenced child's class when that child exists, and otherwise by the shared section id's
 * suffix.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.TitledListViewContainer;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;

public class PanelRefWidget<T extends PanelRefWidgetConfig> extends AbstractRefWidget<T>
 implements IWidgetWithIcon<T>, SkipWhenIdentifyingMeaningfulParent, TitledListViewContainer {

  /**
   * This is non-null only when onEnter moved the title bar here. getListViewTitle reads it.
   */
  private TitleBarWidget _titleBarForListViewChild;
  /**
   * This is null when there is no TitleBarWidget child or when the bar was handed to the list
   * view.
   */
  private TitleBarWidget _titleBarForTitleArea;

  public PanelRefWidget( T config ) {
    super( config );
  }

  boolean isCollapsible() {
    return getConfig().isCollapsible();
  }

  Optional<String> getAccordionGroupId() {
    return getConfig().getAccordionGroupId();
  }

  boolean isStartCollapsed() {
    return getConfig().isStartCollapsed();
  }

  Optional<String> getSharedPersistentCollapseId() {
    return getConfig().getSharedPersistentCollapseId();
  }

  boolean isBadgeOnlyVisibleWhenCollapsed() {
    return getConfig().isBadgeOnlyVisibleWhenCollapsed();
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    // Assigned before the collapsible early return, so a collapsible reference always keeps its
    // title bar here.
    _titleBarForTitleArea = getChild( TitleBarWidget.class );
    if( isCollapsible() ) {
      // Use the title area as the header for collapsible PanelRef
      return;
    }

    if( hasPanelType( ListViewWidget.class ) ) {
      // If the PanelRef has a ListView as the referenced sub-panel and the PanelRef has a TitleBarWidget that is configured
      // to be a title, then take that TitleBarWidget out of the title area and use it as the ListView's title.
      if( _titleBarForTitleArea != null && _titleBarForTitleArea.isTitleOnly() ) {
        _titleBarForListViewChild = _titleBarForTitleArea;
        _titleBarForTitleArea = null;
      }
    }
  }

  public boolean hasPanelType( Class<? extends Widget> panelType ) {
    PCFElement panel = getReferencedChild();
    if( panel != null ) {
      return panelType.isInstance( panel );
    }
    else {
      // Without a resolved child, the type is guessed from the shared section id. For example,
      // "ContactsLV" matches ListViewWidget, "ContactsDV" matches DetailViewWidget and
      // "ContactsCV" matches CardViewWidget. Any other requested type, or a missing constructor,
      // ends at false.
      PCFSharedSectionConstructorExpression pcfConstructor = getConfig().getPcfConstructor();
      if( pcfConstructor != null ) {
        String panelId = pcfConstructor.getSharedSectionId();
        if( panelType == ListViewWidget.class ) {
          return panelId.endsWith( "LV" );
        }
        else if( panelType == DetailViewWidget.class ) {
          return panelId.endsWith( "DV" );
        }
        else if( panelType == CardViewWidget.class ) {
          return panelId.endsWith( "CV" );
        }
      }
    }
    return false;
  }

  @Override
  public Optional<String> getListViewTitle() {
    // Stays empty unless onEnter moved a title bar over to the list view.
    return Optional.ofNullable( _titleBarForListViewChild )
      .map( TitleBarWidget::getTitle );
  }

  public Optional<TitleBarWidget> getTitleBarForTitleArea() {
    return Optional.ofNullable( _titleBarForTitleArea );
  }
}
