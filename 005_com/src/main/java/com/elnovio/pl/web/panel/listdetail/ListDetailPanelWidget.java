/*
 * Holds the selected object of a list/detail panel and keeps the panel's card view of detail
 * content in step with it. The selection is exposed as a named property, so expressions bound to
 * the configured selection name read and write it. On entry the panel records the list view
 * iterator's value expression and applies any configured initial selection. A selection change
 * passes through checks in changeSelection, then through the gate in changeSelection_impl, and
 * ends by invalidating iterator data under the card view so the detail content is rebuilt.
 * Editing, commit, cancel and loading calls go straight to the page location.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.iterator.IteratorOfTypeFindCriteria;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Iterator;
import java.util.List;

import pcf.api.ListDetail;

public class ListDetailPanelWidget<T extends ListDetailPanelWidgetConfig>
    extends SectionWidget<T>
    implements PCFNativePropertyProvider, ListDetail {
  private Object _selection = null; // captures the variable that is bound in the <ListDetailPanel>
  private IMethodHandle _selectionRange; // captures the list expression of the first <Iterator> within this <ListDetailPanel>

  public ListDetailPanelWidget(T config) {
    super(config);
  }

  protected void onEnter() {
    super.onEnter();

    IteratorWidget listViewIterator = getListViewIteratorWidget();
    if (listViewIterator != null) {
      // When there is no list view or no matching iterator, _selectionRange keeps its previous
      // value, which is null on a fresh widget.
      _selectionRange = listViewIterator.getValueExpression();
    }

    IMethodHandle selectionOnEnter = getConfig().getSelectionOnEnter();
    if (selectionOnEnter != null) {
      // This initial selection skips the history, lock and type checks of changeSelection; only a
      // null result is ignored.
      Object objectToSelect = selectionOnEnter.invoke(this);
      if (objectToSelect != null) {
        changeSelection_impl(objectToSelect);
      }
    }
  }

  public void setPropertyValue(String name, Object value) {
    // Only the configured selection name is intercepted; any other name goes to SectionWidget, and
    // a write here bypasses every selection check.
    if (name.equals(getConfig().getSelectionName())) {
      _selection = value;
    } else {
      super.setPropertyValue(name, value);
    }
  }

  public Object getPropertyValue(String name) {
    if (name.equals(getConfig().getSelectionName())) {
      return _selection;
    }
    return super.getPropertyValue(name);
  }

  public Object getCurrentSelection() {
    return _selection;
  }

  /**
   * Unlike changeSelection, this assigns directly, with no checks and no refresh of child iterator
   * data.
   */
  public void setCurrentSelection(Object selection) {
    _selection = selection;
  }

  public void changeSelection(Object newSelection) {
    // Compares by identity, so an equal but distinct object still counts as a change.
    if (newSelection == _selection) {
      return;
    }
    // The history item is recorded before the lock and type checks, so it is recorded even when
    // the change is then refused.
    PLDependencies.getBrowserHistory().recordHistoryItem();
    // Clearing the selection with null skips both the edit lock and the type check.
    if (newSelection != null) {
      if (forbidChangingSelection()) {
        // A refused change is reported as a request-scope message and leaves _selection untouched.
        getLocation().getWebMessageContext().addRequestScopeMessage(
            new WebMessage(
                this,
                new UserDisplayableException(
                    DisplayKey.get("Web.Error.CannotChangeSelectedRow"))));
        return;
      } else {
        IType newSelectionType = TypeSystem.getFromObject(newSelection);
        IType selectionType = getConfig().getSelectionType();
        // A row passes when its runtime type is assignable to the configured selection type,
        // either nominally or structurally.
        if (!TypeUtil.isNominallyOrStructurallyAssignable(selectionType, newSelectionType)) {
          //  this is a programmer error condition, rather than a user error condition
          throw new IllegalArgumentException("Cannot select row with type \""
              + newSelectionType + "\": incompatible with selectionType \"" + selectionType + "\"");
        }
      }
    }
    // The change can still be dropped here if the card view fails to revalidate.
    changeSelection_impl(newSelection);
  }

  /**
   * The change is applied only when nothing is selected yet, there is no card view, or the card
   * view revalidates its model. Any other change is dropped silently.
   */
  private void changeSelection_impl(Object newSelection) {
    if (newSelection != _selection && canChangeCurrentSelection()) {
      _selection = newSelection;
      // Only after the new value is stored are the detail iterators invalidated, so they rebuild
      // against it.
      invalidateChildIteratorData();
    }
  }

  public boolean forbidChangingSelection() {
    // The lock applies only when configured, something is already selected and the page is
    // editing; the first selection from null is always allowed.
    return getConfig().isLockWhileEditing() && _selection != null &&
        getLocation().isInEditMode();
  }

  public void invalidateSelectionData() {
    // Sets null directly, without the revalidation gate or iterator invalidation that
    // clearSelection goes through.
    _selection = null;
  }

  public void clearSelection() {
    changeSelection_impl(null);
  }

  public int getCurrentCardIndex() {
    CardViewWidget cardView = getCardView();
    if (cardView != null) {
      List cards = cardView.getCards();
      CardWidget curCard = cardView.getCurrentCard();
      // Matches by identity; the result is -1 when there is no card view or the current card is
      // not in the list.
      for (int i = 0; i < cards.size(); i++) {
        if (cards.get(i) == curCard) {
          return i;
        }
      }
    }
    return -1;
  }

  public void setCurrentCard(CardWidget newCard) {
    newCard.setCurrent();
  }

  public void setCurrentCardIndex(int newIndex) {
    CardViewWidget cardView = getCardView();
    if (cardView != null) {
      // An index outside the card list makes List.get throw IndexOutOfBoundsException.
      setCurrentCard((CardWidget) cardView.getCards().get(newIndex));
    }
  }

  private void invalidateChildIteratorData() {
    CardViewWidget cardView = getCardView();
    if (cardView != null) {
      // Only iterators beneath the card view are invalidated, not the list view's own iterator.
      Iterator iteratorWidgets = PCFElementFindUtil.findDescendentsByCriteria(cardView, PCFElementByClassCriteria.ITERATOR_WIDGET).iterator();
      while (iteratorWidgets.hasNext()) {
        IteratorWidget descendentIterator = (IteratorWidget) iteratorWidgets.next();
        // iterators that have already been left are skipped
        if (!descendentIterator.isLeaveCalled()) {
          descendentIterator.invalidateIteratorData();
        }
      }
    }
  }

  private IteratorWidget getListViewIteratorWidget() {
    ListViewWidget lv = getChild(ListViewWidget.class);
    if (lv != null) {
      // Looks within the list view for an iterator whose type matches the selection type; the
      // result may be null.
      return (IteratorWidget) PCFElementFindUtil.findDescendantByCriteria(lv,
          new IteratorOfTypeFindCriteria(getConfig().getSelectionType()));
    } else {
      return null;
    }
  }

  public CardViewWidget getCardView() {
    return PCFElementFindUtil.findDescendentByClass(this, PCFElementByClassCriteria.CARD_VIEW_WIDGET);
  }

  public String getSelectionName() {
    return getConfig().getSelectionName();
  }

  public IType getSelectionIType() {
    return getConfig().getSelectionType();
  }

  protected IMethodHandle getSelectionRangeExpression() {
    return _selectionRange;
  }

  public boolean isLockWhileEditing() {
    return getConfig().isLockWhileEditing();
  }

  public boolean canChangeCurrentSelection()
  {
    CardViewWidget cardView = getCardView();
    // Short-circuit order matters: reValidateModel runs only when something is selected and a card
    // view exists.
    return _selection == null || cardView == null || cardView.reValidateModel();
  }

   public void setCurrentCardAfterNewEntry() {
     // Requires a card view; each card flagged for new entries is made current in turn, so the
     // last flagged card wins.
     List<CardWidget> cards = getCardView().getCards();
     for (CardWidget card : cards) {
       if (card.isSelectOnNewEntry()) {
         setCurrentCard(card);
       }
     }
   }

  public void startEditing() {
    getLocation().startEditing();
  }

  public void commit() {
    getLocation().commit();
  }

  @WebImmediate
  public void cancel() {
    getLocation().cancel();
  }

  public Object loadFromDB(Object bean) {
    return getLocation().loadFromDB(bean);
  }
}
