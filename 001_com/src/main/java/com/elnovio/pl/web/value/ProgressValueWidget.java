/*
 * Runtime progress widget that evaluates its config's percentage, status and hideAnimation
 * expressions against itself. It also finds the ancestor widget to refresh when progress
 * completes.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.cell.ValueWidgetWithoutValue;
import com.elnovio.pl.web.widget.Widget;

public class ProgressValueWidget extends ValueWidgetWithoutValue
{
  public ProgressValueWidget( ProgressValueWidgetConfig config )
  {
    super( config );
  }

  public int getProgressPercentage()
  {
    // The getter returns an Object because the expression is user-defined (thus of type Object)
    // Convert this number to an int.
    Number value = (Number)getConfig().getPercentage().invoke( this );
    return value.intValue();
  }

  public String getProgressStatus()
  {
    return ExpressionUtil.asStringOrEmpty( getConfig().getStatus(), this );
  }

  private ProgressValueWidgetConfig getConfig()
  {
    return (ProgressValueWidgetConfig) getCompiledElement();
  }

  public boolean hasActionOnComplete()
  {
    return getConfig().getActionListener() != null;
  }

  public boolean isHideAnimation()
  {
    BaseMethodCall hideAnimation = getConfig().getHideAnimation();
    // Only an explicit TRUE hides the animation. An absent expression, or a null or false result,
    // shows it.
    return hideAnimation != null && Boolean.TRUE.equals( hideAnimation.invoke( this ) );
  }

  public Widget getContainerToRefresh()
  {
    // Searches ancestors for a Widget flagged isRefreshOnProgressComplete.
    return (Widget)PCFElementFindUtil.findAncestor( this, new PCFElementFindCriteria()
    {
      @Override
      public boolean isMatch( PCFElement pcfElement )
      {
        return pcfElement instanceof Widget && ((Widget)pcfElement).isRefreshOnProgressComplete();
      }
    } );
  }
}
