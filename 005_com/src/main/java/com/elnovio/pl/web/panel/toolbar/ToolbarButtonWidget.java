/*
 * Resolves and caches the iterator a toolbar button acts on, and registers the button as flagged
 * on it. The iterator is either the one named by the config or, implicitly, the first row or input
 * iterator found after the button. getIteratorWidget resolves lazily and resolves again once the
 * cached iterator reports leave called. All changes go through setIteratorWidget, so the button is
 * flagged on at most one iterator at a time. The static findIterator first checks the nearest
 * enclosing toolbar button set reference, then searches from the button's iterator boundary.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.ButtonWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementByIdCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.find.PCFExposeElementUtil;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.widget.MenuContainer;

import gw.pl.exception.GWConfigurationException;

import java.util.List;

public class ToolbarButtonWidget<T extends ToolbarButtonWidgetConfig> extends ButtonWidget<T> implements MenuContainer {
    /**
     * Matches an iterator entry whose owning iterator is a row or input iterator; the cast to
     * IteratorEntryWidget is reached only after the first check has matched, because of
     * short-circuit evaluation.
     */
    private static final PCFElementFindCriteria ENTRY_OF_ROW_OR_INPUT_ITERATOR = new PCFElementFindCriteria() {
        public boolean isMatch(PCFElement pcfElement) {
            return PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET.isMatch(pcfElement) && PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET.isMatch(((IteratorEntryWidget)pcfElement).getIteratorWidget());
        }
    };
    public static final String ANYTHING_CHECKED_CONDITION = "any *";
    /**
     * Cached resolved iterator, null when none was found; assign it only through setIteratorWidget
     * so the flagged registration stays consistent.
     */
    private IteratorWidget _iteratorWidget;

    public ToolbarButtonWidget(T config) {
        super(config);
    }

    public String getFlags() {
        return (getConfig()).getFlags();
    }

    public final IteratorWidget getIteratorWidget() {
        // A cached iterator whose leave has been called is treated as stale and looked up again
        // instead of being reused.
        if (this._iteratorWidget == null || this._iteratorWidget.isLeaveCalled()) {
            if ((getConfig()).getIterator() != null) {
                this.setIteratorWidget(findIterator(this, (getConfig()).getIterator()));
            } else {
                this.populateImplicitIterator();
            }
        }

        return this._iteratorWidget;
    }

    private void populateImplicitIterator() {
        // With no iterator configured, the button binds to the first row or input iterator found
        // after it in the element tree.
        this.setIteratorWidget((IteratorWidget)PCFElementFindUtil.findAfter(this, PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET));
        if (_iteratorWidget != null) {
            // Drop the found iterator if this button sits inside an iterator entry that does not contain it
            final PCFElement containingEntry = PCFElementFindUtil.findAncestorByCriteria(this, ENTRY_OF_ROW_OR_INPUT_ITERATOR);
            // The iterator is kept only if the enclosing entry is one of its ancestors; when the
            // button is not inside such an entry (containingEntry null), any found iterator is
            // kept.
            if (containingEntry != null && PCFElementFindUtil.findAncestorByCriteria(_iteratorWidget, new PCFElementFindCriteria() {
                        public boolean isMatch(PCFElement pcfElement) {
                            return pcfElement == containingEntry;
                        }
                    }) == null) {

                this.setIteratorWidget(null);
            }
        }
    }

    /**
     * Unflags the button on the previous iterator before flagging it on the new one; passing null
     * just clears the registration.
     */
    private void setIteratorWidget(IteratorWidget it) {
        if (this._iteratorWidget != null) {
            this._iteratorWidget.removeFlagged(this);
        }
        this._iteratorWidget = it;
        if (this._iteratorWidget != null) {
            this._iteratorWidget.addFlagged(this);
        }
    }

    public int getNumEntriesPerColumn() {
        return (getConfig()).getNumEntriesPerColumn();
    }

    public boolean isFlatten() {
        return (getConfig()).isFlatten();
    }

    public static IteratorWidget findIterator(PCFElement eventSource, String iteratorName) {
        PCFElementConfig cfg = eventSource.getConfig();
        // The set-reference lookup applies only when the config root is a toolbar button set
        // config; otherwise the search starts straight at the boundary element.
        if (cfg.getRoot() instanceof ToolbarButtonSetWidgetConfig) {
            PCFElement element = eventSource;

            while(element.getParent() != null) {
                element = element.getParent();
                if (element instanceof ToolbarButtonSetRefWidget) {
                    ToolbarButtonSetRefWidget refWidget = (ToolbarButtonSetRefWidget)element;
                    ToolbarButtonSetWidget toolbarSet = (ToolbarButtonSetWidget)refWidget.getReferencedChild();
                    IteratorWidget iteratorWidget = toolbarSet.findIteratorWidget(iteratorName);
                    if (iteratorWidget != null) {
                        return iteratorWidget;
                    }
                    // Only the nearest enclosing set reference is asked; if it has no such
                    // iterator, the loop stops and the general search below runs.
                    break;
                }
            }
        }

        PCFElement root = eventSource.getBoundaryElementForIterator();
        PCFElement widget;
        // A ref id is split into two parts, which are passed to findExposedElement to find the
        // exposed element under the boundary.
        if (PCFIteratorConfigUtil.isRefedId(iteratorName)) {
            String[] refParts = PCFIteratorConfigUtil.parseRefId(iteratorName);
            widget = PCFExposeElementUtil.findExposedElement(root, refParts[0], refParts[1]);
            // An exposed non-iterator element must hold exactly one non-nested descendant
            // iterator: one is used, none gives null, and two or more throw a configuration
            // exception.
            if (widget != null && !(widget instanceof IteratorWidget)) {
                List<IteratorWidget> widgets = PCFElementFindUtil.findNonNestedDescendents(widget, PCFElementByClassCriteria.ITERATOR_WIDGET);
                if (widgets.size() == 1) {
                    widget = widgets.get(0);
                } else if (widgets.size() > 1) {
                    throw new GWConfigurationException("Found multiple child iterators in LV " + widget);
                } else {
                    widget = null;
                }
            }

            return (IteratorWidget)widget;
        } else {
            // A plain id is matched against elements after the event source; a non-iterator match
            // is replaced by its first descendant iterator, which may be null.
            widget = PCFElementFindUtil.findAfter(eventSource, new PCFElementByIdCriteria(iteratorName));
            if (widget != null && !(widget instanceof IteratorWidget)) {
                widget = PCFElementFindUtil.findDescendantByCriteria(widget, PCFElementByClassCriteria.ITERATOR_WIDGET);
            }

            return (IteratorWidget)widget;
        }
    }

    public boolean hasIteratorDefined() {
        return (getConfig()).getIterator() != null;
    }
}
