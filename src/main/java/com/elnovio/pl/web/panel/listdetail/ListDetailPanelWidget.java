/*
 * Keeps the selected row of a list-detail panel and ties it to the card view found among its
 * descendants. The selection comes from an optional expression on enter, from changeSelection
 * (which checks the edit lock and the type) or directly from the named native property. Each
 * accepted change invalidates the data of iterators under the card view. Selections get small
 * integer ids that last until a cancel or commit. The ListDetail methods forward to the location.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pcf.api.ListDetail;

public class ListDetailPanelWidget extends SectionWidget<ListDetailPanelWidgetConfig> implements PCFNativePropertyProvider, ListDetail {

  private Object _selection = null;
  private Map<Object, Integer> _selectionValueIds = null;

  public ListDetailPanelWidget(ListDetailPanelWidgetConfig panelConfig) {
    super(panelConfig);
  }

  @Override
  protected void onEnter() {

    super.onEnter();
    // The enter path skips the edit lock, type check and history recording and goes straight to
    // changeSelection_impl; a null result keeps the current selection.
    IMethodHandle selectionOnEnter = getConfig().getSelectionOnEnter();
    if( selectionOnEnter != null ) {
      Object objectToSelect = selectionOnEnter.invoke(this);
      if( objectToSelect != null ) {
        changeSelection_impl(objectToSelect);
      }
    }

  }


  @Override
  public void setPropertyValue(String propertyName, Object value) {
    // The property named by the config's selection name reads and writes the field directly,
    // bypassing the checks and iterator invalidation of changeSelection.
    if( propertyName.equals(getConfig().getSelectionName()) ) {
      _selection = value;
    } else {
      super.setPropertyValue(propertyName, value);
    }
  }

  @Override
  public Object getPropertyValue(String propertyName) {
    if( propertyName.equals(getConfig().getSelectionName()) ) {
      return _selection;
    } else {
      return super.getPropertyValue(propertyName);
    }
  }

  public Object getCurrentSelection() {
    return _selection;
  }
  
  public void setCurrentSelection(Object value) {
    _selection = value;
  }
  
  public int getCurrentSelectionValueId() {
    // A null selection always maps to 0, so real ids start at 1.
    if (_selection == null) {
      return 0;
    }
    if (_selectionValueIds == null) {
      _selectionValueIds = new HashMap<>();
    }
    // The candidate id is one more than the number of selections seen so far, and putIfAbsent
    // keeps an earlier id. Example: selecting A gives 1, then B gives 2, then A again computes 3
    // but returns the stored 1. Keys match by equals and hashCode.
    int valueId = _selectionValueIds.size() + 1;
    Integer existingId = _selectionValueIds.putIfAbsent(_selection, valueId);
    return existingId != null ? existingId : valueId;
  }

  public void changeSelection(Object newSelection) {
    // Identity comparison: selecting the same object again does nothing, not even recording
    // history.
    if (newSelection == _selection) {
      return;
    }

    // History is recorded before the checks, so it is recorded even when the change is then
    // refused.
    PLDependencies.getBrowserHistory().recordHistoryItem();

    // Check to see if it's okay to change the selected row
    if (newSelection != null) {
      // If it's not, report an error
      if (forbidChangingSelection()) {
        WebMessage message = new WebMessage(this, new UserDisplayableException(DisplayKey.get("Web.Error.CannotChangeSelectedRow")));
        getLocation().getWebMessageContext().addRequestScopeMessage(message);
        return;
      }
      // Only a non-null selection is checked. A locked selection adds a request-scoped message and
      // returns, while an incompatible type throws.
      IType newSelectionType = TypeSystem.getFromObject(newSelection);
      IType selectionType = getConfig().getSelectionType();
      if (!TypeUtil.isNominallyOrStructurallyAssignable(selectionType, newSelectionType)) {
        throw new IllegalArgumentException("Cannot select row with type \"" + newSelectionType + "\": " +
                "incompatible with selectionType \"" + selectionType + "\"");
      }
    }

    changeSelection_impl(newSelection);
  }

  private void changeSelection_impl(Object newSelection) {
    if (newSelection != _selection) {
      // If revalidation fails, the selection stays unchanged and no message is added.
      if (canChangeCurrentSelection()) {
        _selection = newSelection;
        // Invalidate all other iterators within the card view
        invalidateChildIteratorData();
      }
    }
  }

  /**
   * Checks whether the selection is locked while the location is being edited
   * @return true if changing the selected row should be disabled
   */
  public boolean forbidChangingSelection() {
    // The lock applies only when configured, something is already selected and the location is in
    // edit mode, so a first selection is never blocked.
    return getConfig().isLockWhileEditing()
            && _selection != null
            && getLocation().isInEditMode();
  }
  
  /**
   * Clears the field without revalidation or iterator invalidation, unlike clearSelection.
   */
  public void invalidateSelectionData() {
    _selection = null;
  }

  public void clearSelection() {
    changeSelection_impl(null);
  }

  public int getCurrentCardIndex() {
    CardViewWidget cardView = getCardView();
    if (cardView != null) {
      // Cards are matched by identity; -1 means there is no card view or the current card is not
      // in its list.
      List<CardWidget> cards = cardView.getCards();
      CardWidget currCard = cardView.getCurrentCard();
      for (int i = 0; i < cards.size(); i++) {
        if (cards.get(i) == currCard) {
          return i;
        }
      }
    }
    return -1;
  }

  public void setCurrentCard(CardWidget newCard) {
    newCard.setCurrent();
  }

  public void setCurrentCardIndex(int newIdx) {
    CardViewWidget cardView = getCardView();
    if (cardView != null) {
      // An index outside the card list makes List.get throw IndexOutOfBoundsException; with no
      // card view the call does nothing.
      CardWidget card = cardView.getCards().get(newIdx);
      setCurrentCard(card);
    }
  }

  private void invalidateChildIteratorData() {
    CardViewWidget cardView = getCardView();
    if( cardView != null ) {
      for (Object next : PCFElementFindUtil.findDescendentsByCriteria(cardView, PCFElementByClassCriteria.ITERATOR_WIDGET)) {
        IteratorWidget candidateIterator = (IteratorWidget) next;
        // Iterators that have already left are skipped.
        if (!candidateIterator.isLeaveCalled()) {
          candidateIterator.invalidateIteratorData();
        }
      }
    }
  }

  private IteratorWidget getListViewIteratorWidget() {
    ListViewWidget lv = getChild(ListViewWidget.class);
    if( lv != null ) {
      return (IteratorWidget) PCFElementFindUtil.findDescendantByCriteria(lv, new IteratorOfTypeFindCriteria(getConfig().getSelectionType()));
    } else {
      return null;
    }
  }
  
  public CardViewWidget getCardView() {

    return PCFElementFindUtil.findDescendentByClass(this, PCFElementByClassCriteria.CARD_VIEW_WIDGET);
  }

  public IType getSelectionIType() {
    return getConfig().getSelectionType();
  }

  public boolean isLockWhileEditing() {
    return getConfig().isLockWhileEditing();
  }
  
  public boolean canChangeCurrentSelection() {
    if (_selection != null) {
      CardViewWidget cardView = getCardView();
      // Revalidation is needed only when replacing an existing selection and there is a card view.
      if (cardView != null && !cardView.reValidateModel()) {
        return false;
      }
    }
    return true;
  }

  public void setCurrentCardAfterNewEntry() {
    // Needs a card view under the panel, since the result is used without a null check; every card
    // flagged select-on-new-entry is passed to setCurrentCard in list order.
    List<CardWidget> cards = getCardView().getCards();
    for (CardWidget card : cards) {
      if (card.isSelectOnNewEntry()) {
        setCurrentCard(card);
      }
    }
  }

  // ListDetail implementation
  @Override
  public void startEditing() {
    getLocation().startEditing();
  }

  @Override
  public void commit() {
    getLocation().commit();
  }

  @Override
  @WebImmediate
  public void cancel() {
    getLocation().cancel();
  }

  @Override
  public Object loadFromDB(Object entity) {
    return getLocation().loadFromDB(entity);
  }

  @Override
  protected void onPreCancel() {
    super.onPreCancel();
    
    // Value ids are dropped on cancel and after commit, so numbering starts again at 1.
    clearSelectionValueIds();
  }

  @Override
  public void onPostCommitChanges() {
    super.onPostCommitChanges();

    clearSelectionValueIds();
  }

  private void clearSelectionValueIds() {
    _selectionValueIds = null;
  }

}
