/*
 * Sets up the search item's text field so its value is read from and written to the owning
 * SearchItemWidget's stored search value rather than a model property.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.value.TextValueWidgetConfig;

public class SearchItemValueWidgetConfig extends TextValueWidgetConfig
{

  public SearchItemValueWidgetConfig()
  {
    setValueExpression( new SearchItemTextValue() );
    setSetter( new SearchItemTextSetter() );
  }

  /**
   * Resolves the owning widget from the parent config in the given context and returns its stored
   * search value.
   */
  private class SearchItemTextValue extends JavaMethodHandle
  {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args )
    {
      return ( (SearchItemWidget) PCFTypeUtil.getWidget( SearchItemValueWidgetConfig.this.getParent(), context ) ).getSearchValue();
    }
  }

  /**
   * Takes the new value from the first argument, cast to String, and returns null because a setter
   * has no result.
   */
  private class SearchItemTextSetter extends JavaMethodHandle
  {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args )
    {
      ( (SearchItemWidget) PCFTypeUtil.getWidget( SearchItemValueWidgetConfig.this.getParent(), context ) ).setSearchValue( (String) args[0] );
      return null;
    }
  }
}
