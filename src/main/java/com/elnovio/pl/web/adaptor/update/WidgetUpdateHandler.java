/*
 * Updates a widget from the request. The before-children and after-children hooks default to doing
 * nothing, so an implementation needs only handleUpdate.
 */
package com.elnovio.pl.web.adaptor.update;

import com.elnovio.pl.web.widget.Widget;

public interface WidgetUpdateHandler<T extends Widget>
{
  void handleUpdate( ValueUpdateContext context, T widget, Boolean parentEditable );

  default void beforeChildrenUpdateHandler( ValueUpdateContext context, T widget ) {}

  default void afterChildrenUpdateHandler( ValueUpdateContext context, T widget ){}

}
