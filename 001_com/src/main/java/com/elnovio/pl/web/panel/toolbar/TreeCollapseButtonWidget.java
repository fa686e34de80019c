/*
 * Runtime button that collapses all rows of its iterator. Second-pass verification requires that
 * iterator to be a RowTree, and the narrowed getter lets the action call collapseAll directly.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.RowTreeWidget;

/**
 * A widget for a button that will collapse all the rows in an associated RowTree.
 */
public class TreeCollapseButtonWidget extends IteratorButtonWidget {

  public TreeCollapseButtonWidget(TreeCollapseButtonWidgetConfig compiledElement) {
    super(compiledElement);
  }

  public void secondPassVerify(PCFVerificationContext ctx) {
    super.secondPassVerify(ctx);

    // A missing iterator and a non-RowTree iterator are reported as separate errors. The cast in
    // getIteratorWidget assumes this check passed.
    IteratorWidget iteratorWidget = super.getIteratorWidget();
    if (iteratorWidget == null) {
      ctx.addError(this, "Can not find associated Iterator", null);
    }
    else
    if (!(iteratorWidget instanceof RowTreeWidget)) {
      ctx.addError(this, "TreeButtons can only be used with a RowTree.", null);
    }
  }

  public RowTreeWidget getIteratorWidget() {
    return (RowTreeWidget) super.getIteratorWidget();
  }
}
