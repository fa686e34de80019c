/*
 * Exposes a layout element's configured type, border flag and column count, evaluating the columns
 * expression against this element on every call.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.LayoutType;

import java.util.Optional;

public class LayoutElement extends PCFElement<LayoutElementConfig>
{
  public LayoutElement( LayoutElementConfig config )
  {
    super( config );
  }

  public LayoutType getType()
  {
    return getConfig().getType();
  }

  public Optional<Integer> getColumns()
  {
    IMethodHandle columns = getConfig().getColumns();
    // With no columns expression configured, there is no column count.
    if( columns == null )
    {
      return Optional.empty();
    }

    // The expression result may be any Number and is truncated to an int, so 2.7 gives 2.
    int colSpan = ((Number)columns.invoke( this )).intValue();
    // Zero and negative counts, such as 0 or -1, are reported as empty rather than returned.
    if (colSpan <= 0)
    {
      return Optional.empty();
    }

    return Optional.of( colSpan );
  }

  public boolean hasBorder()
  {
    return getConfig().isBorder();
  }
}
