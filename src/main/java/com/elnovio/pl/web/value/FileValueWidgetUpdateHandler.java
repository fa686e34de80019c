/*
 * For file widgets, a request value update only queues the widget's on-change event when one is
 * needed.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

public class FileValueWidgetUpdateHandler extends ValueWidgetUpdateHandler<FileValueWidget> {

  @Override
  protected void updateWidgetRequestValue(FileValueWidget value, ValueUpdateContext context) {
    value.queueOnChangeEventIfNeeded(context);
  }
}
