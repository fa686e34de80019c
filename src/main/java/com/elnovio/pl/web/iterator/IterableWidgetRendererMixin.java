/*
 * Lets an iterated widget renderer tag editable widgets with the chain of iterator entries that
 * enclose them. Implementors supply nextEnclosingEntry, and the default method walks outward from
 * the innermost entry. The walk only runs when the location's config enables highlighting of
 * changed values.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.widget.Widget;

public interface IterableWidgetRendererMixin {
    IteratorEntryWidget<?> nextEnclosingEntry(Widget<?> widget);

    default void addEditableIteratedWidgetAttributes(HtmlAttributeBuilder attrBuilder, IteratorEntryWidget<?> firstEntry) {
        if (firstEntry.getLocation().getLocationConfig().highlightChangedValues()) {
            StringBuilder valueIds = new StringBuilder();
            boolean isInAddedEntry = false;
            // Walks outward until nextEnclosingEntry returns null and prepends each id, so the
            // list reads outermost first; for an outer id 3 and an inner id 7 the attribute is
            // "3,7".
            for (IteratorEntryWidget<?> entry = firstEntry; entry != null; entry = nextEnclosingEntry(entry)) {
                if (valueIds.length() > 0) {
                    valueIds.insert(0, ",");
                }

                valueIds.insert(0, entry.getEntryValueId());
                // Becomes true if any entry in the chain is added, not just the innermost one.
                isInAddedEntry |= entry.isAdded();
            }
            attrBuilder.addAttribute("data-gw-entry-value-ids", valueIds.toString());
            attrBuilder.addFlagAttribute("data-gw-added-entry", isInAddedEntry);
        }
    }
}
