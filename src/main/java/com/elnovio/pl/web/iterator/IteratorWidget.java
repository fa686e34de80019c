/*
 * Turns the result of the configured value expression into a list of entry child widgets and keeps
 * them in step with the page lifecycle. On enter it records the configs of its iterated children
 * and enters the header, footer, filter, paging and sort children first. On each visible
 * pre-render it rebuilds the iterator data, reusing old entry widgets whose value is equal, and it
 * drops everything when hidden. Add, pick and remove calls switch the location into edit mode,
 * load the data if needed, run the configured add hooks and enter each new entry at once. Commit,
 * cancel and leave clear blank entries, force a rebuild or hand settings back to the session; when
 * linked to a list-detail panel it keeps the panel's selection on a displayed entry.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.commons.entity.type2.QueryTypes;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.CheckedValuesActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementGenerator;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.iterator.data.IteratorDataFactory;
import com.elnovio.pl.web.iterator.data.IteratorSumValue;
import com.elnovio.pl.web.iterator.data.QueryNumResultsCache;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettingsCache;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.panel.toolbar.IteratorAddWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;
import com.elnovio.pl.web.search.SearchPanelWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.api.validation.BundleValidationOption;
import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.lang.parser.ICoercer;
import gw.lang.parser.ICoercionManager;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWConfigurationException;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

public class IteratorWidget<T extends IteratorWidgetConfig> extends Widget<T> {
    //
    //  member vars
    //

    protected IteratorData _iteratorData;
    /**
     * Configs of the iterated children, collected by buildEntryGenerators on the first enter; null
     * until then and not rebuilt afterwards.
     */
    protected PCFElementGenerator[] _entryGenerators;
    /**
     * Per-session settings, fetched lazily by getSettings, then stored back into the session cache
     * and nulled in onLeave.
     */
    protected IteratorWidgetSettings _settings;
    /**
     * Enclosing list-detail panel whose selection this iterator drives; stays null when there is
     * none or when this iterator sits inside that panel's own card view.
     */
    protected ListDetailPanelWidget _listDetailPanel;

    /**
     * Created on the first addUniquenessConstraint; while null, validation has no constraints to
     * run and need not load data for them.
     */
    private List<UniquenessConstraint> _uniquenessConstraints;
    /**
     * Last exception thrown by the value expression; a later failure with an equal message makes
     * getValueWithErrorChecking return null instead of logging and rethrowing.
     */
    private RuntimeException _valueException;
    /**
     * Set by the first refresh that rebuilds the data, so the auto-add check runs at most once for
     * this widget instance.
     */
    private boolean _checkAutoAddDone;
    /**
     * Weak keys, so an entry widget that is otherwise dropped is not kept alive by this map.
     */
    private Map<IteratorEntryWidget<?>, BundleValidationOption> _checkedEntryValidationOptions = null;

    /**
     * Maps each entry value to an id handed out from 1 in order of first request; cleared after a
     * commit and on cancel.
     */
    private Map<Object, Integer> _entryValueIds = null;


    /**
     * True once refreshEntries ran during the current request; onPreRender reads it and then
     * resets it, so each render rebuilds unless a refresh already happened in that request.
     */
    private boolean _refreshedSinceLastRequestRendered;
    /**
     * Set after a commit so the next rebuild happens even with changed or invalid entries; cleared
     * when a rebuild finishes.
     */
    private boolean _bForceRefreshBeforeNextRender = false;
    /**
     * Built once by getExtraChildrenForFirstPassVerify and returned for both verification passes.
     */
    private List<PCFElement> _extraChildrenForVerify;

    //
    //  setup
    //

    public IteratorWidget(T config) {
        super(config);
    }

    /**
     * The list-detail link is found here, before any refresh, because every entry created later is
     * given that panel.
     */
    protected void onPostCreate(PCFVerificationContext backingContext) {
        super.onPostCreate(backingContext);

        // find list-detail panel ancestor, and remember it
        findListDetailPanel();
    }

    /**
     * Links to the nearest list-detail panel ancestor unless one of this widget's card-view
     * ancestors is that panel's own card view, since the detail side must not drive the list
     * selection.
     */
    protected void findListDetailPanel() {
        ListDetailPanelWidget listDetailPanelWidget = PCFElementFindUtil.findAncestorByClass(this, ListDetailPanelWidget.class);
        if (listDetailPanelWidget != null) {
            CardViewWidget cardView = listDetailPanelWidget.getCardView();

            // don't wire me in if I am inside the card view of the list-detail panel
            CardViewWidget containingCV = (CardViewWidget) PCFElementFindUtil.findAncestorByCriteria(this, PCFElementByClassCriteria.CARD_VIEW_WIDGET);
            // Climbs card-view ancestors until it meets the panel's card view or runs out; ending
            // at null means this widget is outside that card view.
            while (cardView != containingCV && containingCV != null) {
                containingCV = (CardViewWidget) PCFElementFindUtil.findAncestorByCriteria(containingCV, PCFElementByClassCriteria.CARD_VIEW_WIDGET);
            }
            // The extra null check matters when the panel has no card view: then both sides are
            // null, the test fails, and the panel is still linked.
            if (cardView == containingCV && cardView != null) {
                return;
            }
            _listDetailPanel = listDetailPanelWidget;
        }
    }

    //
    //  validation: check the number of non-blank entries
    //

    protected boolean onValidateModel() {
        super.onValidateModel();

        // Data is loaded only when a count or uniqueness check needs it; otherwise the non-blank
        // count below looks only at entry children that already exist.
        int numEntriesRequired = (getConfig()).getNumEntriesRequired();
        if (numEntriesRequired > 0 || _uniquenessConstraints != null) {
            ensureIteratorDataLoaded();
        }

        // check for required number of entries
        List<? extends IteratorEntryWidget> nonBlankEntries = getNonBlankEntries();

        // now check to see if we're short on entries
        if (numEntriesRequired > 0 && nonBlankEntries.size() < numEntriesRequired) {
            // Example: with three entries required and only two non-blank entries, one message
            // carrying 3 and the validation label is added; blank entries never count toward the
            // total.
            getLocation().getWebMessageContext().addMessage(new WebMessage(this,
                new UserDisplayableException(new DisplayKey("Java.Validation.IteratorWidget.InvalidEntryCount"),
                    numEntriesRequired, getValidationLabel())));
        }

        // check uniqueness constraints
        if (_uniquenessConstraints != null) {
            // Each constraint is handed this widget and reports its own failures.
            for (UniquenessConstraint constraint : _uniquenessConstraints) {
                constraint.validate(this);
            }
        }

        // Returns false whatever the checks found; failures are reported only through the message
        // context.
        return false;
    }

    /**
     * Builds the data only when none exists; an existing data object is kept as it is, however
     * old.
     */
    private void ensureIteratorDataLoaded()
    {
        // make sure we have loaded the entries in the front-end
        if (_iteratorData == null) {
            refreshEntries();
        }
    }

    //
    //  enter/leave
    //

    protected void onEnter() {
        super.onEnter();

        // Must run before clearIteratorEntryChildren below, because the generator configs are read
        // from the very iterated children that call removes; on later enters the array built the
        // first time is reused.
        buildEntryGenerators();

        // Header, footer, filter, paging and sort children are entered here, ahead of the entries
        // that a later refresh creates.
        enterConfigElementsEarly();
        // remove any child data entries from our last visit
        clearIteratorEntryChildren(true);

        // if retainedStateOfLastVisit is true,
        // we will expand the hierarchical panels on the same visible hierarchy as last visit.
        if (getSettings().isRetainedStateOfLastVisit()) {
            // Walks up through every enclosing card and makes each visible one current, so the
            // same cards are shown as on the previous visit.
            CardWidget card = PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.CARD_WIDGET);
            while (card != null) {
                if (card.isVisible()) {
                    card.setCurrent();
                }
                // Continues the search from the card just handled, so each level is visited once
                // on the way to the root.
                card = PCFElementFindUtil.findAncestorByClass(card, PCFElementByClassCriteria.CARD_WIDGET);
            }
        }
    }

    /**
     * Enters non-iterated children in child order; iterated content is left alone because it is
     * removed right after.
     */
    private void enterConfigElementsEarly() {
        // enter the non-iterated children (headers, footers, filters, paging, sorting) before the entries are created
        for (Iterator iterator = iterateChildren(); iterator.hasNext(); ) {
            PCFElement child = (PCFElement)iterator.next();
            if (!isIteratedContent(child)) {
                child.enter();
            }
        }
    }

   /**
    * Stores the config of each iterated child in child order; the body runs only while the array
    * is null, so the first call fixes the list.
    */
   private void buildEntryGenerators() {
        if (_entryGenerators == null) {
            Iterator children = iterateChildren();
            ArrayList<PCFElementGenerator> entryGenerators = new ArrayList<PCFElementGenerator>();
            while (children.hasNext()) {
                PCFElement pcfElement = (PCFElement)children.next();
                if (isIteratedContent(pcfElement)) {
                    PCFElementGenerator elementGenerator = pcfElement.getConfig();
                    entryGenerators.add(elementGenerator);
                }
            }
            _entryGenerators = entryGenerators.toArray(new PCFElementGenerator[entryGenerators.size()]);
        }
    }

    /**
     * Every child that is not a header, footer, toolbar filter, paging or sort element counts as
     * iterated content, so it is removed and rebuilt on refresh.
     */
    public static boolean isIteratedContent(PCFElement pcfElement) {
        return !(pcfElement instanceof IteratorHeaderWidget
                 || pcfElement instanceof IteratorFooterWidget
                 || pcfElement instanceof ToolbarFilterWidget
                 || pcfElement instanceof IteratorPagingWidget
                 || pcfElement instanceof IteratorSortElement);
    }

    //
    //  render
    //

    protected boolean onPreRender(boolean visible) {
        super.onPreRender(visible);

        if (visible) {
            // Refreshes when nothing refreshed in this request or the data was dropped;
            // refreshEntries can still keep the current data when shouldRefresh answers false.
            if (!_refreshedSinceLastRequestRendered || _iteratorData == null) {
                 // Subclass hook, called only on this path and only right before the refresh.
                 beforeRefreshEntries();
                refreshEntries();
            }
        } else {
            // iterator not visible - no need to keep iterator entries
            invalidateIteratorData();
            // A hidden iterator drops its data and entry widgets, then clears a panel selection
            // whose bean has lost its bundle.
            clearListDetailPanelSelectionIfCancelled();
        }
        // Reset after every pre-render so the next request starts as not yet refreshed.
        _refreshedSinceLastRequestRendered = false;
        return true;
    }

    /**
     * Empty by default; subclasses can prepare state that the value expression or data factory
     * reads.
     */
    protected void beforeRefreshEntries() {
    }

    /**
     * Rebuilds the data and entry widgets only when none exist or shouldRefresh allows it; the
     * rebuild runs the value expression, builds data, swaps entry widgets, may auto-add, then
     * fixes the panel selection.
     */
    public void refreshEntries() {
        // Marked as refreshed even when the rebuild below is skipped, so onPreRender in the same
        // request does not try again.
        _refreshedSinceLastRequestRendered = true;
        IteratorData iteratorData = getIteratorData();

        if (iteratorData == null || shouldRefresh()) {
            // Can be null when the value expression repeats a failure already reported, and that
            // null is passed on to the data factory.
            Object backingData = getValueWithErrorChecking();
            displayMessageForCappedSearchResults(backingData);

            // a query already known to return nothing is replaced with an empty one
            QueryNumResultsCache resultsCache = QueryNumResultsCache.get();
            // Only a cached query known to be empty is swapped for an empty processor of the entry
            // type; an uncached query or one cached as non-empty is used as is.
            if (backingData instanceof IQueryBeanResult && resultsCache.contains((IQueryBeanResult) backingData)) {
                if (resultsCache.isEmpty((IQueryBeanResult) backingData)) {
                    backingData = new EmptyQueryProcessor<>((IEntityType)getEntryType());
                }
            }
            // The new data replaces the old one before entry widgets are rebuilt, because
            // createEntries reads it through getIteratorData.
            _iteratorData = createIteratorData(backingData);

            // Old entries are detached but kept, so createEntries can take back a widget for an
            // equal value instead of creating a new one.
            List oldEntries = clearIteratorEntryChildren(false);
            createEntries(oldEntries);
            // call leave on the old entries only after the new entries have been created
            callLeaveOnRemovedChildren(oldEntries);

            // The flag is set before the check, so auto-add is tried once even when the expression
            // is false or the widget is not editable.
            if (!_checkAutoAddDone) {
                _checkAutoAddDone = true;
                if (isAutoAdd() && isEditable(null)) {
                    addBlankEntries();
                }
            }

            // false keeps the current selection if it is still among the displayed entries.
            refreshListDetailPanelSelection(false);

            _bForceRefreshBeforeNextRender = false;
        }
    }

    /**
     * Builds data from the backing value with the root settings and the location's bundle;
     * subclasses can override how data is built.
     */
    protected IteratorData createIteratorData(Object backingData) {

        return IteratorDataFactory.buildIteratorData(backingData, this, getRootSettings(), getLocation().getBundle());
    }

    /**
     * Order matters: reusable search results win even over a forced refresh, and a forced refresh
     * wins over changed or invalid entries. Example: after a commit with no search panel, the
     * answer is true even though an entry holds invalid data.
     */
    protected boolean shouldRefresh() {
        if( canReuseSearchResults() ) {
            return false;
        }
        else if ( shouldForceRefresh())
        {
            return true;
        }
        else {
            // if we've got uncommitted entries, don't refresh the entries
            // also if any of our currently displayed entries contain invalid data, don't refresh since this
            // would cause that data to be lost
            return !(isAnyEntryChanged()) && !(hasInvalidChildren());
        }
    }

     /**
      * Only clears the per-request flag so the next pre-render calls refreshEntries; shouldRefresh
      * still decides whether data is actually rebuilt.
      */
     public void refreshOnNextRender()
    {
        _refreshedSinceLastRequestRendered = false;
    }
    /**
     * If Append Page Info is true, then the iterator it self will display details of page range it is currently displaying.
     */
    public boolean getAppendPageInfo(){

    return (getConfig()).getAppendPageInfo();
    }

   private boolean shouldForceRefresh()
    {
        // The config flag is compared with Boolean.TRUE, so a null setting counts as false.
        return _bForceRefreshBeforeNextRender || Boolean.TRUE.equals((getConfig()).getForceRefreshDespiteChangedEntries());
    }

    /**
     * Hook for the settings passed to the data factory; here it is this widget's own settings.
     */
    protected IteratorWidgetSettings getRootSettings() {
        return getSettings();
    }

    private boolean isAutoAdd() {
        IMethodHandle autoAddExpr = (getConfig()).getAutoAdd();
        // Only an exact Boolean.TRUE result enables auto-add; null or any other result counts as
        // false.
        return autoAddExpr != null && Boolean.TRUE.equals(autoAddExpr.invoke(this));
    }

    private boolean hasInvalidChildren() {
        // With a panel selection the check covers the whole panel, including its detail card,
        // otherwise only this widget's descendants.
        Widget scopeWidget = (_listDetailPanel != null) && _listDetailPanel.getCurrentSelection() != null
                             ? _listDetailPanel
                             : this;
        return PCFElementFindUtil.findDescendantByCriteria(scopeWidget, pcfElement -> pcfElement instanceof Widget && !((Widget) pcfElement).isValid(true)) != null;
    }

    private boolean isAnyEntryChanged() {
        // Outside edit mode nothing counts as changed. Inside it, new data entries answer first,
        // then the panel's value widgets if something is selected, otherwise the value widgets of
        // each direct entry child.
        if (getLocation().isInEditMode()) {
            IteratorData id = getIteratorData();
            if (id != null && id.hasNewEntries()) {
                return true;
            } else if (_listDetailPanel != null && _listDetailPanel.getCurrentSelection() != null) {
                if (ValueWidget.anyValueWidgetChanged(_listDetailPanel)) {
                    return true;
                }
            } else {
                for (Iterator entries = iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET); entries.hasNext();) {
                    IteratorEntryWidget entry = (IteratorEntryWidget) entries.next();
                    if (ValueWidget.anyValueWidgetChanged(entry)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private boolean canReuseSearchResults() {
        SearchPanelWidget searchPanel = PCFElementFindUtil.findAncestorByClass(this, SearchPanelWidget.class);
        // Reuse needs a search panel ancestor that does not search on refresh and whose stored
        // results are the very same object the value expression returns now; this evaluates the
        // value expression once more.
        return searchPanel != null &&
                !searchPanel.isSearchOnRefresh() &&
                searchPanel.getResultsValue() == getValueWithErrorChecking();
    }

    public IteratorData getIteratorData() {
        return _iteratorData;
    }

    public void invalidateIteratorData() {
        // Blank entries are removed even when no data exists; the other iterated children are
        // removed and left only when data existed.
        clearBlankEntries();
        if (_iteratorData != null) {
            _iteratorData = null;
            List removed = clearIteratorEntryChildren(false);
            callLeaveOnRemovedChildren(removed);
        }
    }

    private void refreshListDetailPanelSelection(boolean bForceInvalidateSelection) {
        if (isListViewOfListDetailPanel()) {
            // Only direct entry children are used for the first-entry fallback, while the contains
            // check below also searches nested entries.
            List entries = getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
            Object currentSelection = _listDetailPanel.getCurrentSelection();
            if (currentSelection != null) {
                if (bForceInvalidateSelection) {
                    _listDetailPanel.invalidateSelectionData();
                } else {
                    // if the current selection is not contained in the page entries, remove the selection
                    if (!isEntryFoundInChildren(entries, currentSelection)) {
                        _listDetailPanel.invalidateSelectionData();
                    }
                }
            }
            // Example: after the selected entry is removed with forced invalidation and the
            // entries are A and B, the panel selection moves to A's value; with no entries the
            // selection stays empty.
            if (_listDetailPanel.getCurrentSelection() == null && entries.size() > 0) {
                // if there is no selection and there are some iterator entries, move the selection to the new first entry
                Object value = ((IteratorEntryWidget) entries.get(0)).getValue();
                _listDetailPanel.changeSelection(value);
            }
        }
    }

    /**
     * Depth-first search comparing with equals against each entry value and then inside that
     * entry's own nested entries; find must not be null, and the only caller passes a non-null
     * selection.
     */
    private boolean isEntryFoundInChildren(List entries, Object find) {
        for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
            IteratorEntryWidget entryWidget = (IteratorEntryWidget)iterator.next();
            if (find.equals(entryWidget.getValue())) {
                return true;
            }
            if (isEntryFoundInChildren(entryWidget.getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET), find)) {
                return true;
            }
        }
        return false;
    }

    private void clearListDetailPanelSelectionIfCancelled() {
        // Clears the selection only when this iterator drives the panel and the selected bean has
        // no bundle any more.
        if (isListViewOfListDetailPanel() && isEvictedBean(_listDetailPanel.getCurrentSelection())) {
            _listDetailPanel.invalidateSelectionData();
        }
    }

    private boolean isListViewOfListDetailPanel() {
        // The panel link takes effect only when the panel's selection type fits the element type
        // used by the cells.
        return _listDetailPanel != null && TypeUtil.isNominallyOrStructurallyAssignable(_listDetailPanel.getSelectionIType(), getElementTypeForCells());
    }

    private boolean isEvictedBean(Object currentSelection) {
        // A bean whose bundle is null is treated as evicted; any other object, or null, is not.
        return currentSelection != null && currentSelection instanceof Bean && ((Bean)currentSelection).getBundle() == null;
    }

    private List clearIteratorEntryChildren(boolean clearErrorMessages) {
        // Children are collected first and removed in a second pass so the child list is not
        // changed while being iterated. Leave is not called here; callers pass the returned list
        // to callLeaveOnRemovedChildren when needed.
        List toRemove = new ArrayList(getNumChildren());
        WebMessageContext webMessageContext = getLocation().getWebMessageContext();
        for (ListIterator it = iterateChildren(); it.hasNext();) {
            PCFElement child = (PCFElement) it.next();
            if (isIteratedContent(child)) {
                toRemove.add(child);
            }
        }
        for (Iterator it = toRemove.iterator(); it.hasNext();) {
            PCFElement child = (PCFElement) it.next();

            // clear the messages of the entries just before removing them
            if (clearErrorMessages && child instanceof IteratorEntryWidget) {
                webMessageContext.clearMessages((IteratorEntryWidget)child);
            }
            remove(child);
        }
        return toRemove;
    }

    public Object removeIteratorEntryWidget(IteratorEntryWidget entryWidget) {
        Object valueRemoved = null;
        WebMessageContext webMessageContext = getLocation().getWebMessageContext();
        // The entry removes its own value, and the selected flag is read before the widget is
        // detached.
        valueRemoved = entryWidget.removeValue();
        boolean bRemoveSelectedEntryData = entryWidget.isSelected();
        webMessageContext.clearMessages(entryWidget);
        remove(entryWidget);

        // A removed selected entry forces the panel to drop its selection and fall back to the
        // first remaining entry, and the messages on its card view are cleared.
        if (bRemoveSelectedEntryData) {
            // refresh the selection and clear any messages on the list detail panel's card view
            refreshListDetailPanelSelection(true);
            webMessageContext.clearMessages(_listDetailPanel.getCardView());
        }
        return valueRemoved;
    }

    protected void createEntries(List oldEntries) {
        // Assumes the data was just built; the loop follows its display order. Example: old
        // widgets for A and B with new values B and C reuse B's widget, create and enter a widget
        // for C, and leave A in oldEntries for the caller.
        IteratorData data = getIteratorData();
        int numDisplayEntries = data.getNumDisplayEntries();
        for (int i = 0; i < numDisplayEntries; ++i) {
            IteratorEntryWidget entryWidget;
            Object entryValue = data.getDisplayEntryValue(i);
            // reuse an old entry widget that shows the same value; otherwise create and enter a new one
            if (entryValue != null && (entryWidget = removeReusableEntry(oldEntries, entryValue)) != null) {
                add(entryWidget);
                // A reused widget is given the new value object even though it equals the old one.
                entryWidget.setValue(entryValue);
            } else {
                // A null value never reuses an old widget and always gets a newly created, entered
                // entry.
                IteratorEntryWidget newEntryWidget = createNewEntry(false, entryValue);
                newEntryWidget.enter();
            }

        }

    }

    /**
     * Each removed child is put back for a moment so leave runs while attached; the finally block
     * detaches it again even when leave throws.
     */
    protected final void callLeaveOnRemovedChildren(List childrenRemoved) {
        WebMessageContext webMessageContext = getLocation().getWebMessageContext();
        for (Iterator iterator = childrenRemoved.iterator(); iterator.hasNext();) {
            Widget child = (Widget)iterator.next();
            if (child.getParent() == null) {
                try {
                    add(child);
                    webMessageContext.clearMessages(child);
                    child.leave();
                }
                finally {
                    remove(child);
                }
            } else {
                // Children still attached somewhere are skipped, and with assertions enabled this
                // fails.
                assert false : child + " is not yet removed from parent";
            }
        }
    }

    /**
     * Takes the first widget whose value equals entryValue out of the list; the loop stops right
     * after removing it, so the iterator is not used after the list changed.
     */
    private IteratorEntryWidget removeReusableEntry(List entryList, Object entryValue) {
        IteratorEntryWidget result = null;
        for (Iterator iterator = entryList.iterator(); iterator.hasNext();) {
            Object entry = iterator.next();
            if (entry instanceof IteratorEntryWidget && entryValue.equals(((IteratorEntryWidget)entry).getValue())) {
                entryList.remove(entry);
                result = (IteratorEntryWidget)entry;
                break;
            }
        }
        return result;
    }

    protected Object getValueWithErrorChecking()
    {
        try {
            return (getConfig()).getValue().invoke(this);
        } catch (RuntimeException e) {
            // Example: a first failure with message X is logged, stored and rethrown; a second
            // failure with X returns null; a failure with Y is logged and rethrown again. A
            // successful call leaves the stored exception in place.
            if (_valueException == null || !Objects.equals(e.getMessage(), _valueException.getMessage())) {
                PLLoggerCategory.UI.error("IteratorWidget failed to get value! Location: '{}' " +
                                          "File: '{}'; code: '{}'",
                    new Object[] {getLocation(), (getConfig()).getFileAndLineNumber(), (getConfig()).getValue().getCodeString()});
                _valueException = e;
                throw e;
            } else {
                // the same failure is not thrown again on every render
                return null;
            }
        }
    }

    /**
     * Shows a warning when the results of a query inside a search panel are capped.
     */
    protected void displayMessageForCappedSearchResults(Object backingData) {
        if (backingData instanceof IQueryBeanResult) {
            SearchPanelWidget searchpanel = PCFElementFindUtil.findAncestorByClass(this, SearchPanelWidget.class);
            if (searchpanel != null) {
                IQueryBeanResult qp = (IQueryBeanResult)backingData;
                if (qp.isCapped()) {
                    // The query's own count is passed as the message argument.
                    UserDisplayableException message = new UserDisplayableException(new DisplayKey("Java.SearchPanel.CappedResultsUnknownLimit"), qp.getCount());
                    getLocation().getWebMessageContext().addRequestScopeMessage(new WebMessage(this, WebMessage.Severity.WARNING, message));
                }
            }
        }
    }

    //
    //  access entries
    //
    
    public IteratorEntryWidget[] getCheckedEntries() {
        // Looks only at direct entry children and lets addEntryIfChecked decide, so subclasses can
        // change which entries count as checked.
        List<IteratorEntryWidget> result = new ArrayList<IteratorEntryWidget>();
        for (Iterator iterator = iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET); iterator.hasNext();) {
            IteratorEntryWidget entry = (IteratorEntryWidget)iterator.next();
            addEntryIfChecked(entry, result);
        }
        return result.toArray(new IteratorEntryWidget[result.size()]);
    }

    /**
     * Overridable filter used by getCheckedEntries only.
     */
    protected void addEntryIfChecked(IteratorEntryWidget entry, List<IteratorEntryWidget> result) {
        if (entry.isChecked()) {
            result.add(entry);
        }
    }

    /**
     * Values of checked direct entries in child order; this does not go through addEntryIfChecked,
     * so an override there does not change this list.
     */
    public List getCheckedEntryValues() {
        List<Object> result = new ArrayList<Object>();
        for (Iterator iterator = iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET); iterator.hasNext();) {
            IteratorEntryWidget entry = (IteratorEntryWidget)iterator.next();
            if (entry.isChecked()) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * All direct entry children in child order, blank ones included.
     */
    public IteratorEntryWidget[] getEntries() {
        List<IteratorEntryWidget> result = new ArrayList<IteratorEntryWidget>();
        for (Iterator iterator = iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET); iterator.hasNext();) {
            IteratorEntryWidget entry = (IteratorEntryWidget)iterator.next();
            result.add(entry);
        }
        return result.toArray(new IteratorEntryWidget[result.size()]);
    }

    /**
     * Values of all direct entry children in child order, nulls included.
     */
    public List<Object> getEntryValues() {
        List<Object> result = new ArrayList<Object>();
        for (Iterator iterator = iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET); iterator.hasNext();) {
            IteratorEntryWidget entry = (IteratorEntryWidget)iterator.next();
            result.add(entry.getValue());
        }
        return result;
    }

    //
    //  add entries
    //

    public boolean isAddEnabled() {
        return (getConfig()).isAddEnabled();
    }
    
    /**
     * Quick add on enter needs every condition: the config switch, adding enabled, no picker, no
     * list-detail panel and no multiple blank entries.
     */
    public boolean isQuickAddOnEnter() {
        return (getConfig()).isQuickAddOnEnter() &&
                isAddEnabled() &&
                getPickLocation() == null && // no picker
                getListDetailPanel() == null && // don't quick add spontaneously on selecting a new list value
                !isAllowMultiBlankEntries();
    }

    public boolean isRemoveEnabled() {
        // Removal counts as enabled whenever a toRemove expression is configured.
        return (getConfig()).getToRemove() != null;
    }
    
    public void addEntries() {
        assert getPickLocation() == null : "should add entry thru pick location instead";
        assert getListDetailPanel() == null : "should not add blank entries to the list of a list-detail panel";

        // Edit mode is started and data loaded before blank entries are created, because adding
        // requires both.
        prepareForAddOrRemoveEntries();
        addBlankEntries();
    }

    public IMethodHandle getPickLocation() {
        return (getConfig()).getPickLocation();
    }

    public Location openPickLocation(IteratorAddWidget addButton) {
        // if the iterator add button overrides the pick location, prefer that.
        IMethodHandle pickLocationExpr = addButton.getPickLocation();
        PCFThisSymbolProvider icon = addButton;
        if( pickLocationExpr == null )
        {
            pickLocationExpr = getPickLocation();
            icon = this;
        }
        assert pickLocationExpr != null;
        // Edit mode is started before the picker opens; the location it navigated to is read from
        // the navigator afterwards.
        prepareForAddOrRemoveEntries();
        pickLocationExpr.invoke(icon);
        Navigator navigator = PLDependencies.getNavigator();
        return navigator.getTopLocation();
    }

    public boolean isAllowMultiBlankEntries() {
        return (getConfig()).isAllowMultiBlankEntries();
    }

    private void addBlankEntries() {
        // The multi-blank setting decides whether added entries are blank. Example: with three
        // entries to add and multi-blank true, three blank entries are added and only the first is
        // marked newly created; with false each entry is marked newly created inside
        // addOneEntry_impl.
        boolean blank = isAllowMultiBlankEntries();
        int numEntriesToAdd = (getConfig()).getNumEntriesToAdd();
        for (int i = 0; i < numEntriesToAdd; ++i) {
            IteratorEntryWidget newEntry = addOneEntry_impl(blank);
            if ( blank && i == 0 && newEntry != null)
            {
                newEntry.setNewlyCreated();
            }
        }
    }

    private boolean prepareForAddOrRemoveEntries() {
        Location location = getLocation();
        // Returns the edit mode from before the call, so removeEntries can commit only edits it
        // started itself.
        boolean orignalMode = location.isInEditMode();
        if (!orignalMode) {
            location.startEditing();
        }
        if (getIteratorData() == null) {
            refreshEntries();
        }
        return orignalMode;
    }

    public IteratorEntryWidget addOneEntry() {
        // Edit mode and loaded data are required by addOneEntry_impl.
        prepareForAddOrRemoveEntries();
        return addOneEntry_impl(false);
    }
    
    private IteratorEntryWidget addOneEntry_impl(boolean blank) {
        assert getLocation().isInEditMode() : "Adding entry is not allowed when the page is not in edit mode";

        IteratorEntryWidget entryWidget = null;

        // A picker may return several values, so one-entry adds are refused when one is
        // configured.
        if (getPickLocation() != null) {
            throw new IllegalStateException("Cannot call addOneEntry on an IteratorWidget that has a Picker defined on it, since the Picker may choose more than one value");
        }

        Object newEntryValue;
        IMethodHandle toCreateAndAdd = (getConfig()).getToCreateAndAdd();

        // The value comes from toCreateAndAdd when set; otherwise a new entity instance of the
        // element type is created and passed through toAdd, which yields null if toAdd throws, and
        // then no entry is made.
        if (toCreateAndAdd != null) {
            newEntryValue = toCreateAndAdd.invoke(this);
        } else {
            if (getElementType() instanceof IEntityType) {
                newEntryValue = executeToAdd(getLocation().newInstance((IEntityType) getElementType()));
            } else {
                throw new GWConfigurationException("Iterator widget " + getId() + " at " + getFileAndLineNumber() + " is invalid - can't use toAdd on an iterator with a non-entity entry type.");
            }
        }

        entryWidget = addOneEntry_impl(newEntryValue, blank);
        return entryWidget;
    }

    private IteratorEntryWidget addOneEntry_impl(Object entryValue, boolean blank) {
        IteratorEntryWidget entryWidget = null;
        // A null value adds nothing and returns null; otherwise the value is registered with the
        // data before its widget is created.
        if (entryValue != null) {
            getIteratorData().addNewEntry(entryValue);
            entryWidget = createNewEntry(blank, entryValue);
            // enter the new entry right away
            if (entryWidget != null) {
                entryWidget.enter();
                // Blank entries are marked at creation, so only non-blank ones are flagged as
                // newly created here; both kinds are marked as added.
                if (!blank) { //if it's blank: entry has been marked as blank
                    entryWidget.setNewlyCreated();
                }
                entryWidget.markAsAdded();
            }
        }
        return entryWidget;
    }
    
    public IteratorEntryWidget onPick(Object picked, final IteratorAddWidget addButton) {
        PCFThisSymbolProvider ownerWidget = null;
        IMethodHandle conversionExpression = null;

        //if the iterator addButton declares an overriding conversion expression, use that
        if( addButton != null)
        {
           conversionExpression = addButton.getConversionExpression();
            ownerWidget = addButton;
        }

        if (conversionExpression == null) {
            // The iterator's own conversion is used only when the add button gives none, and it is
            // then invoked against this widget.
            conversionExpression = (getConfig()).getConversionExpression();
            ownerWidget = this;
        }

        if (conversionExpression != null) {
            picked = conversionExpression.invoke(ownerWidget,picked);
        }
        boolean doAddEntryToIteratorWidget = true;

        // First see if this IteratorWidget belongs to a containing IteratorEntryWidget,
        // and if so then check if the IteratorAddWidget being used to launch
        // the picker is also inside this containing IteratorEntryWidget
        // (Note IteratorEntryWidgets can contain other IteratorWidgets)
        IteratorEntryWidget ancestor = PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
        // Applies only to an iterator nested in an entry of another iterator: if the add button is
        // outside that entry's tree, the picked values still go through toAdd but no entry widget
        // is created here.
        if (ancestor != null) {
            // IteratorAddWidget is inside the containing IteratorEntryWidget's widget tree ?
            if (PCFElementFindUtil.findDescendantByCriteria(ancestor, pcfElement -> pcfElement == addButton) == null) {
                // IteratorAddWidget is not inside the containing IteratorEntryWidget's widget tree
                // in that case we must not add the new entry to the contained IteratorWidget
                doAddEntryToIteratorWidget = false;
            }
        }

        IteratorEntryWidget entryWidget = null;
        // For an array each element is added on its own and null is returned; a single value
        // returns its entry widget.
        if (picked instanceof Object[]) {
            Object[] pickedColletion = (Object[]) picked;
            for (Object pickedItem : pickedColletion) {
                addValue(pickedItem, doAddEntryToIteratorWidget);
            }
        } else {
            entryWidget = addValue(picked, doAddEntryToIteratorWidget);
        }

        return entryWidget;
    }

    private IteratorEntryWidget addValue(Object pickedValue, boolean doAddEntry) {
        // toAdd runs even when no entry widget is created; a null result from it means failure,
        // and no entry is added.
        pickedValue = executeToAdd(pickedValue);
        IteratorEntryWidget newEntry = null;
        if (doAddEntry) {
            newEntry = addOneEntry_impl(pickedValue, false);
            assert newEntry == null || !newEntry.isBlankEntry() : "entry returned from picker should not be blank";
        }
        return newEntry;
    }

    private Object executeToAdd(Object valueToAdd) {
        // Without a toAdd expression the value passes through unchanged; any exception from toAdd
        // becomes a request-scope message and the value is replaced by null.
        IMethodHandle toAdd = (getConfig()).getToAdd();
        try {
            if (toAdd != null) {
                toAdd.invoke(this, valueToAdd);
            }
            return valueToAdd;
        } catch (Exception e) {
            getLocation().getWebMessageContext().addRequestScopeMessage(
                new WebMessage(this, e));
            return null;
        }
    }

    protected IteratorEntryWidget createNewEntry(boolean blank, Object entryValue) {
        // Creates, attaches and post-creates the entry but does not enter it; callers that show it
        // call enter themselves.
        IteratorEntryWidget newEntry = new IteratorEntryWidget((getConfig()).getEntryConfig(),
                entryValue, blank, _listDetailPanel);
        add(newEntry);
        newEntry.postCreate();
        return newEntry;
    }

    //
    //  remove entries
    //

    public List removeEntries() {
        // Removes every checked entry and collects each removed value in order; changes are
        // committed here only when this call started edit mode.
        boolean startedInEditMode = prepareForAddOrRemoveEntries();

        IteratorEntryWidget[] checkedEntries = getCheckedEntries();

        // keep the list of deleted entry data
        List<Object> deletedValues = new ArrayList<Object>();
        for (IteratorEntryWidget checkedEntry : checkedEntries) {
            deletedValues.add(removeIteratorEntryWidget(checkedEntry));
        }

        if (!startedInEditMode) {
            getLocation().commitChanges();
        }
        return deletedValues;
    }

    //
    //  entering/commiting/cancelling edits
    //

    private List<IteratorEntryWidget> getNonBlankEntries() {
        // Direct entry children that are not blank, in child order.
        return childrenOfType(IteratorEntryWidget.class).filter(entry -> !entry.isBlankEntry()).collect(Collectors.toList());
    }

    private void clearBlankEntries() {
        // The blank entries are gathered into a list first, then removed, so removal does not
        // disturb the stream over the children.
        List<IteratorEntryWidget> blankEntries = childrenOfType(IteratorEntryWidget.class).filter(IteratorEntryWidget::isBlankEntry).collect(Collectors.toList());
        blankEntries.forEach(this::removeIteratorEntryWidget);
    }

    // clear blank entries before the commit
    public void onPreCommit() {
        super.onPreCommit();
        // Blank entries are removed before the commit so they are not part of it.
        clearBlankEntries();
    }

    public void onPostCommitChanges() {
        super.onPostCommitChanges();
        // don't force refresh if we have just left this widget.
        if( !isLeaveCalled() )
        {
            _bForceRefreshBeforeNextRender = true;
        }
        // Ids handed out before the commit are dropped, so the next request starts numbering from
        // 1 again.
        clearEntryValueIds();
    }

    protected void onPreCancel() {
        super.onPreCancel();
        // Cancel drops the data, blank entries and entry widgets, so the next visible render
        // rebuilds from the value expression.
        invalidateIteratorData();
        clearEntryValueIds();
    }

    private void clearEntryValueIds() {
        _entryValueIds = null;
    }

    //
    //  settings
    //

    public IteratorWidgetSettings getSettings() {
        // Settings must not be read after leave, because onLeave has already handed them back to
        // the session cache.
        assert !isLeaveCalled() : "accessing settings after leaving the widget is not allowed";

        // Fetched once per visit from the session cache, which creates them on first use.
        if (_settings == null) {
            WebSession session = PLDependencies.getWebController().getSession();
            IteratorWidgetSettingsCache iteratorSettingsCache = session.getIteratorSettingsCache();
            _settings = iteratorSettingsCache.getOrCreateSettings(this);
        }
        return _settings;
    }

    //
    //  leave
    //

    protected void onLeave() {
        super.onLeave();

        // Blank entries never outlive a visit.
        clearBlankEntries();

        // Entry widgets are cleared on leave only while the linked panel itself has not been left
        // yet.
        if (_listDetailPanel != null && !_listDetailPanel.isLeaveCalled()) {
            clearIteratorEntryChildren(true);
        }
        // Settings go back to the session cache so the next visit starts from them, and the field
        // is nulled so a later visit fetches again.
        if (_settings != null) {
            WebSession session = PLDependencies.getWebController().getSession();
            session.getIteratorSettingsCache().storeSettings(this, _settings);
            _settings = null;
        }
    }

    //
    //  misc.
    //

    public IteratorSumValue getSumOfValue(SumValueWidget sumValueWidget) {
        // No sum is given while the data is out of sync with its backing model or not loaded.
        return isInSyncWithBackingModel() && getIteratorData() != null ? getIteratorData().getSum(sumValueWidget, getElementName()) : null;
    }

    public Optional<IteratorSumValue> getReflectedSumOfValue(SumValueWidget sumValueWidget, Map<CellWidget<?>, String> updatedValues) {
        // Builds a map from each edited entry value to its new typed value and asks the data for
        // the sum with those values applied; empty when out of sync.
        if (isInSyncWithBackingModel()) {
            Map<Object, Object> entryValueToNewValue = new HashMap<>();
            for (Map.Entry<CellWidget<?>, String> mapEntry : updatedValues.entrySet()) {
                String valueAsString = mapEntry.getValue();
                CellWidget<?> cell = mapEntry.getKey();
                IteratorEntryWidget<?> entryWidget = cell.getRow().getIteratorEntry();
                ValueWidget valueWidget = cell.getValueWidget();
                // The edited text is turned into the value widget's type; when a coercer exists
                // between that type and the parsed value's type, the value is coerced further.
                Object userValue = valueWidget.convertReflectionValueFromString(valueAsString, false);
                if (userValue != null) {
                    IType myValueType = valueWidget.getValueType();
                    ICoercionManager iCoercionManager = CommonServices.getCoercionManager();
                    ICoercer coercer = iCoercionManager.findCoercer(myValueType, TypeSystem.getFromObject(userValue), true);
                    if (coercer != null) {
                        userValue = coercer.coerceValue(myValueType, userValue);
                    }
                }
                // Keys are entry values, so a later edit of another cell in the same row replaces
                // an earlier one in this map.
                entryValueToNewValue.put(entryWidget.getValue(), userValue);
            }
            return Optional.ofNullable(getIteratorData().getReflectedSum(sumValueWidget, entryValueToNewValue));
        }
        return Optional.empty();
    }
    

    protected List<PCFElement> getExtraChildrenForFirstPassVerify() {
        if (_extraChildrenForVerify == null) {
            _extraChildrenForVerify = new ArrayList<PCFElement>();
            // One blank entry with a null value is created and attached only so verification has
            // an entry child to check.
            IteratorEntryWidget newEntry = createNewEntry(true, null);
            if (!newEntry.isPostCreateCalled()) {
                newEntry.postCreate();
            }
            _extraChildrenForVerify.add(newEntry);
        }
        return _extraChildrenForVerify;
    }

    //
    //  config
    //
    public IType getEntryType() {
        return (getConfig()).getEntryType();
    }

    public IMethodHandle getValueExpression() {
        return (getConfig()).getValue();
    }

    public String getElementName() {
        return (getConfig()).getEntryName();
    }

    public int getPageSize() {
        return (getConfig()).getPageSize();
    }

    /**
     * @return the entry type specified on the config
     */
    public IType getElementType() {
        return (getConfig()).getEntryType();
    }

    /**
     * @return the entry type used by the cells, as specified on the config
     */
    public IType getElementTypeForCells() {
        return (getConfig()).getEntryTypeForCells();
    }

    public String getValidationLabel() {
        return ExpressionUtil.asStringOrNull((getConfig()).getValidationLabel(), this);
    }

    public boolean usesQuery() {
        // Example: a query type is a query; a type assignable to IQueryBeanResult counts only when
        // parameterized, because && binds tighter than ||; with no value expression the answer is
        // false.
        IType valueType = (getConfig()).getValue() == null ? null : (getConfig()).getValueType();
        return valueType != null &&
                (QueryTypes.isQueryType(valueType)
                 || TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(IQueryBeanResult.class), valueType)
                && valueType.isParameterizedType());
    }

    public void addUniquenessConstraint(UniquenessConstraint uniquenessConstraint) {
        // Rejects null, and the list is created on first use.
        ArgCheck.nonNull(uniquenessConstraint, "uniquenessConstraint");
        if (_uniquenessConstraints == null) {
            _uniquenessConstraints = new ArrayList<UniquenessConstraint>();
        }
        _uniquenessConstraints.add(uniquenessConstraint);
    }

    public ListDetailPanelWidget getListDetailPanel() {
        return _listDetailPanel;
    }

    public boolean isInSyncWithBackingModel() {
        // a non-editable iterator can be assumed to be in sync with its backing model
        return isEditable(null) == false || getIteratorData() == null
                || getIteratorData().KeepingBackingModelInSync();
    }
    
    public boolean canHideDisplayedEntries() {
        // Validation runs first and always; only when it passes is the panel asked whether its
        // selection may change.
        return reValidateModel() && (_listDetailPanel == null || _listDetailPanel.canChangeCurrentSelection());
    }

    public IteratorEntryWidgetConfig getEntryConfig() {
        return (getConfig()).getEntryConfig();
    }

    /**
     * Empty hook called when filters change; subclasses can react to it.
     */
    public void filtersChanged() {
    }

    public List<PCFElement> getExtraChildrenForSecondPassVerify() {
        // The second pass uses the same extra children built for the first.
        return getExtraChildrenForFirstPassVerify();
    }

    public IteratorEntryWidget addEntry(IteratorAddWidget addButton, IMethodHandle toCreateAndAdd) {
        IteratorEntryWidget result;
        // Without toCreateAndAdd this falls back to addOneEntry; with it, the expression gets the
        // add button and the data of the currently checked entries.
        if (toCreateAndAdd != null) {
            prepareForAddOrRemoveEntries();
            IteratorEntryWidget[] checkEntries = getCheckedEntries();
            Object newValue = toCreateAndAdd.invoke(addButton, CheckedValuesActionListener.makeCheckedDataArray(checkEntries, getElementTypeForCells()));

            IType valType = TypeSystem.getFromObject(newValue);
            //single value entry type, Just add it.
            if (TypeUtil.isNominallyOrStructurallyAssignable(getEntryType(), valType)) {
                result = addOneEntry_impl(newValue,false);
            } else if (valType.isArray()) {
                int length = valType.getArrayLength(newValue);
                //Some one returned an array of entryValues but our entryType is NOT array.
                if (!getEntryType().isArray()) {
                    assertAllValueElementsAreEntryElementType(newValue, valType, length, getEntryType(), -1);
                    for (int i = 0; i < length; i++) {
                        addOneEntry_impl(valType.getArrayComponent(newValue, i),false);
                    }
                    result = null;
                }
                //Some one returned an array of entryValue arrays but our entryType is a nested array
                else if (checkForCompoundArray(newValue, valType, length)) {
                    for (int i = 0; i < length; i++) {
                        addOneEntry_impl(valType.getArrayComponent(newValue, i),false);
                    }
                    result = null;
                }
                //look like entryValues are arrays and what was returned is a single entry value.
                else {
                    // An array that is not of entry-array shape is checked element by element
                    // against the entry type and then added as one entry.
                    assertAllValueElementsAreEntryElementType(newValue, valType, length, getEntryType(), -1);
                    result = addOneEntry_impl(newValue,false);
                }
            } else {
                throw new IllegalStateException("toCreateAndAdd returned a bad value of type " + valType.getName() + " that cannot be added to the iterator of type " + getEntryType().getName() + ", value was : " + newValue);
            }

            //clear the entries selection if a flag is present.
            if (addButton.getFlags() != null) {
                for (IteratorEntryWidget entry : checkEntries) {
                    entry.setChecked(false);
                }
            }
        } else {
            result = addOneEntry();
        }
        return result;
    }

    //valType is an Array of arrays, so just test it all.
    private boolean checkForCompoundArray(Object newValue, IType valType, int length) {
        // Checks element types against the component type of the entry type.
        IType entryElementType = getEntryType().getComponentType();
        for (int j = 0; j < length; j++) {
            Object newElementValue = valType.getArrayComponent(newValue, j);
            IType valueArrayType = TypeSystem.getFromObject(newElementValue);
            // Stops at the first element that is not an array; inner arrays already checked before
            // it may have thrown.
            if (!valueArrayType.isArray()) {
                return false;
            }
            assertAllValueElementsAreEntryElementType(newElementValue, valueArrayType, valueArrayType.getArrayLength(newElementValue), entryElementType, j);
        }
        return true;
    }

    private void assertAllValueElementsAreEntryElementType(Object arrayValue, IType valueArrayType, int length, IType entryElementType, int outerNdx) {
        // An outer index of -1 means a single-level array; otherwise the message index reads like
        // 2.5.
        for (int i = 0; i < length; i++) {
            Object el = valueArrayType.getArrayComponent(arrayValue, i);
            IType valueElementType = TypeSystem.getFromObject(el);
            if (!TypeUtil.isNominallyOrStructurallyAssignable(entryElementType, valueElementType)) {
                throw new IllegalStateException("toCreateAndAdd returned an array with a a bad value of type " + valueArrayType.getName() + " at index " + (outerNdx != -1 ? outerNdx + "." : "") + i + " but expected an element type " + entryElementType.getName());
            }
        }
    }

    /**
     * an iterator widget may be part of an iterator entry widget of an containing iterator widget
     * when called with the contained iterator widget, return the containing iterator widget
     * if not part of another iterator widget, return null
     * otherwise, return the ancestral iterator widget
     */
    public IteratorWidget getParentIterator(IteratorWidget iteratorWidget) {
        // Works on the argument, not on this widget, and climbs until the first ancestor that is
        // an iterator. When the argument has no parent the loop never runs, and the argument
        // itself is returned.
        PCFElement root = iteratorWidget;
        while (root.getParent() != null) {
            root = root.getParent();
            if (root instanceof IteratorWidget) {
                break;
            }
        }
        return root instanceof IteratorWidget ? (IteratorWidget) root : null;
    }

    public BundleValidationOption getAndClearBundleValidationOptionForEntry(IteratorEntryWidget<?> entry) {
        // The option is removed as it is read, so it applies once; an entry without one gets
        // errors-and-warnings validation.
        BundleValidationOption result = _checkedEntryValidationOptions != null ? _checkedEntryValidationOptions.remove(entry) : null;
        return result != null ? result : BundleValidationOption.validateErrorsAndWarnings();
    }

    public void setBundleValidationOptionForEntry(IteratorEntryWidget<?> entry, BundleValidationOption option) {
        // The map is created on first use.
        if (_checkedEntryValidationOptions == null) {
            _checkedEntryValidationOptions = new WeakHashMap<>();
        }
        _checkedEntryValidationOptions.put(entry, option);
    }

    public int getIdForValue(Object value) {
        // Example: values A, B, A get 1, 2, 1; null always gets 0 and is never stored.
        if (value == null) {
            return 0;
        }
        if (_entryValueIds == null) {
            _entryValueIds = new HashMap<Object, Integer>();
        }
        int nextId = _entryValueIds.size() + 1;
        // putIfAbsent returns the existing id for a known value, and only a new value takes
        // nextId.
        Integer currentId = _entryValueIds.putIfAbsent(value, nextId);
        return currentId != null ? currentId : nextId;
    }
}
