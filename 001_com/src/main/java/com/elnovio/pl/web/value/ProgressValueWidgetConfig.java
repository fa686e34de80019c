/*
 * Configures a progress widget with no-argument status, percentage and hideAnimation expressions
 * and an action to run on completion. It holds no bound value of its own. It can also locate,
 * within the config tree, the enclosing widget config that is marked to refresh when progress
 * completes.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsNumber;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.widget.WidgetConfig;

public class ProgressValueWidgetConfig extends ValueWidgetConfig
{
  private NoArgExpression _status = new NoArgExpression( this, "status", "String" );
  public BaseMethodCall getStatus()
  {
    return _status.get();
  }
  public void setStatus( String status )
  {
    _status.set( status );
  }

  /**
   * Declared as a number expression so the widget can cast its result to Number and read an
   * integer percentage.
   */
  private NoArgExpression _percentage = new NoArgExpressionAsNumber( this, "percentage" );
  public BaseMethodCall getPercentage()
  {
    return _percentage.get();
  }
  public void setPercentage( String percentage )
  {
    _percentage.set( percentage );
  }

  private NoArgExpression _hideAnimation = new NoArgExpressionAsBoolean( this, "hideAnimation" );
  public BaseMethodCall getHideAnimation()
  {
    return _hideAnimation.get();
  }
  public void setHideAnimation( String hideAnimation )
  {
    _hideAnimation.set( hideAnimation );
  }

  public WidgetConfig getContainerToRefresh()
  {
    return (WidgetConfig) PCFElementConfigFindUtil.findAncestor( this, new PCFElementConfigFindCriteria()
    {
      @Override
      public boolean isMatch( PCFElementConfig pcfElement )
      {
        return (pcfElement instanceof WidgetConfig) && ((WidgetConfig)pcfElement).isRefreshOnProgressComplete();
      }
    });
  }

  public void setActionOnComplete( String actionOnComplete )
  {
    // actionOnComplete is stored as the widget's ordinary action attribute rather than as a
    // separate one.
    setAction( actionOnComplete );
  }

  @Override
  protected boolean shouldHaveValue()
  {
    // False marks this widget as having no bound value.
    return false;
  }
}
