/*
 * A page location whose content is a screen widget. The page finds that screen by searching its
 * descendants, and it uses the screen for the title, the location name and printing. Committing
 * can switch the page straight into editing. The title falls back in order: the destination's own
 * title, then the screen's title bar, then the page id. The location name is the page id followed
 * by the chain of currently selected cards, so it changes as the user switches cards.
 */
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.util.PagePrintUtil;

import java.io.IOException;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class Page<T extends PageConfig> extends Location<T> implements PrintableLocation {

  public Page(T compiledElement) {
    super(compiledElement);
  }

  public Page(T compiledElement, ScreenWidget screen) {
    super(compiledElement);
    // The screen becomes a child rather than a field, so getScreen later finds it through the same
    // descendant search used for screens added in other ways.
    add(screen);
  }

  @Override
  protected void afterCommit() {
    super.afterCommit();

    // This runs after the superclass commit, so an always-editable page starts editing again once
    // the commit has finished.
    if (isAlwaysEditable()) {
      startEditing();
    }
  }

  @Override
  public ScreenWidget getScreen() {
    // The lookup is not cached, so each call searches again and may return null when the page
    // holds no screen.
    return PCFElementFindUtil.findDescendentByClass(this, PCFElementByClassCriteria.SCREEN_WIDGET);
  }

  @Override
  public String getTitle() {
    if (getDestination().hasTitle()) {
        return getDestination().getTitle();
    }

    ScreenWidget screen = getScreen();
    if (screen != null) {
      Optional<TitleBarWidget> titleBar = screen.getTitleBar();
      // A title bar without a title expression is skipped, so the page id is used instead.
      if (titleBar.isPresent() && titleBar.get().getTitleExpression() != null) {
        return titleBar.get().getTitle();
      }
    }
    return getId();
  }

  public boolean isAlwaysEditable() {
    return getPageConfig().isAlwaysInEditMode();
  }

  @Override
  public boolean isHideLeftNavIfEmpty() {
    return ( ( PageConfig ) getConfig() ).isHideLeftNavIfEmpty();
  }

  @Override
  public String getLocationName() {
    ScreenWidget screenWidget = getScreen();
    CardViewWidget viewWidget = PCFElementFindUtil.findDescendentByClass(screenWidget, PCFElementByClassCriteria.CARD_VIEW_WIDGET);
    if (viewWidget == null || viewWidget.getCurrentCard() == null) {
      return getId();
    }
    else {
      StringBuilder result = new StringBuilder(getId());
      CardViewWidget firstChildCardSet = viewWidget;
      // Each pass appends the selected card's id and then looks for a card view nested inside that
      // card. Example: page "Claim" with selected card "Summary", which holds a card view whose
      // selected card is "Notes", gives "Claim/Summary/Notes". A card with an empty id adds
      // nothing, but the walk still descends into it.
      while (firstChildCardSet != null) {
        CardWidget currentCard = firstChildCardSet.getCurrentCard();
        if (currentCard == null) {
          break;
        }
        String cardId = currentCard.getId();
        if (!StringUtils.isEmpty(cardId)) {
          result.append('/').append(cardId);
        }
        firstChildCardSet = PCFElementFindUtil.findDescendentByClass(currentCard, PCFElementByClassCriteria.CARD_VIEW_WIDGET);
      }
      return result.toString();
    }
  }

  @Override
  public void print(PrintContext context) throws IOException {
    ScreenWidget screen = getScreen();
    // A page without a screen prints nothing and throws nothing.
    if (screen != null) {
      screen.print(context);
    }
  }

  @Override
  public void printHeader(PrintContext context) throws IOException {
    PagePrintUtil.printHeader(context, this);
  }

  protected PageConfig getPageConfig() {
    return (PageConfig) getConfig();
  }

}
