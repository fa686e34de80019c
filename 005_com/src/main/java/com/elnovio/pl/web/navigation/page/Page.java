/*
 * Holds a location whose content is one screen widget, found by searching its descendants. The
 * title, the smoke-test step id and the printed body are all taken from that screen. If the page
 * config marks the page as always in edit mode, editing starts again after every commit. The title
 * is chosen in order: the destination's own title, then the screen title bar when it has a title
 * expression, then the page id.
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

  public Page(T config) {
    super(config);
  }

  /**
   * Adds the screen as a child, which is how getScreen finds it later through the descendant
   * search.
   */
  public Page(T config, ScreenWidget screen) {
    super(config);
    add(screen);
  }

  @Override
  protected void afterCommit() {
    // The superclass commit handling runs first; editing restarts only afterwards, so an
    // always-editable page ends each commit back in edit mode.
    super.afterCommit();
    if (isAlwaysEditable()) {
      startEditing();
    }
  }

  @Override
  public ScreenWidget getScreen() {
    // The screen is looked up on every call rather than stored, so it reflects the current child
    // tree.
    return PCFElementFindUtil.findDescendentByClass(this, PCFElementByClassCriteria.SCREEN_WIDGET);
  }

  @Override
  public String getTitle() {
    if (getDestination().hasTitle()) {
      return getDestination().getTitle();
    } else {
      ScreenWidget screen = getScreen();
      if (screen != null) {
        Optional<TitleBarWidget> titleBar = screen.getTitleBar();
        // A title bar without a title expression is skipped, and the page id is used instead.
        if (titleBar.isPresent() && (titleBar.get().getTitleExpression() != null)) {
          return titleBar.get().getTitle();
        }
      }
      return getId();
    }
  }

  public boolean isAlwaysEditable() {
    return getPageConfig().isAlwaysInEditMode();
  }

  /**
   * Returns the page id followed by the ids of the nested current cards, separated by '/'.
   */
  @Override
  public String getSmokeTestStepId() {
    CardViewWidget viewWidget = PCFElementFindUtil.findDescendentByClass(getScreen(),
        PCFElementByClassCriteria.CARD_VIEW_WIDGET);

    if ((viewWidget == null) || (viewWidget.getCurrentCard() == null))
    {
      return getId();
    }

    // Example: for page "P" whose current card "A" holds a card view with current card "B", the
    // result is "P/A/B".
    StringBuilder result = new StringBuilder(getId());
    CardViewWidget firstChildCardSet = viewWidget;

    while (firstChildCardSet != null) {
      CardWidget currentCard = firstChildCardSet.getCurrentCard();

      if (currentCard == null) {
        break;
      }

      String cardId = currentCard.getId();
      // A card with an empty id adds no segment, but the loop still descends into that card's
      // children.
      if (!StringUtils.isEmpty(cardId)) {
        result.append('/').append(cardId);
      }
      // Each search starts from the current card only, so only the chain of selected cards is
      // followed and sibling cards are ignored.
      firstChildCardSet = PCFElementFindUtil.findDescendentByClass(currentCard,
          PCFElementByClassCriteria.CARD_VIEW_WIDGET);
    }

    return result.toString();
  }

  /* +----------------------------------------------------------------------------- */
  /* |                          Printing Functions                                 */
  /* +-----------------------------------------------------------------------------*/

  @Override
  public void print(PrintContext printContext) throws IOException {
    ScreenWidget screen = getScreen();
    // A page without a screen prints nothing for its body.
    if (screen != null) {
      screen.print(printContext);
    }
  }

  @Override
  public void printHeader(PrintContext printContext) throws IOException {
    PagePrintUtil.printHeader(printContext, this);
  }

  protected PageConfig getPageConfig() {
    return (PageConfig) getConfig();
  }

}
