package com.elnovio.pl.web.dashboard;

import com.google.common.base.Strings;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.BadgeWidget;
import com.elnovio.pl.web.widget.IWidgetWithBadge;

import gw.api.financials.IMoney;
import gw.api.web.color.GWColor;

import java.util.Optional;

/**
 * PerformanceIndicatorWidget KPI block view component.
 */
public class PerformanceIndicatorWidget<T extends PerformanceIndicatorWidgetConfig> extends ValueWidget<T>
  implements IWidgetWithBadge
{

  private BadgeWidget _badge = null;

  public PerformanceIndicatorWidget( T config )
  {
    super( config );
  }

  public final Object getValue()
  {
    // Evaluated on every call, not cached. Formatting, format type and visibility each evaluate
    // the expression again.
    return getConfig().getValueExpression().invoke( this );
  }

  public final Boolean isPercentageFormat()
  {
    Boolean percentageFormat = getConfig().getPercentageFormat();
    // An unset (null) setting counts as false.
    return percentageFormat != null ? percentageFormat : false;
  }

  public final GWColor getColor() {
    // Falls back to the neutral theme color when the color expression yields no color.
    return ExpressionUtil.getGWColor(getConfig().getColor(), this).orElse(GWColor.THEME_ACTION_NEUTRAL);
  }

  /**
   * Gets the BadgeWidget associated with the widget.
   *
   * @return the Badge Widget
   */
  @Override
  public Optional<BadgeWidget> getBadge()
  {
    return Optional.ofNullable(_badge);
  }

  /**
   * Gives a maxwidth value for the PerformanceIndicator labels.
   * @return maxLabelWidth String optional
   */
  public final Optional<String> getMaxLabelWidth()
  {
    // An empty or unset width gives an empty Optional; otherwise the value is passed through
    // processLengthWithPxDefault.
    return getConfig().getMaxLabelWidth().map(this::processLengthWithPxDefault);
  }

  /**
   * Responsible for any augmentation following the verification of a widget.
   *
   * @param context The verification context associated with the parse of the PCF structure.
   */
  @Override
  protected void onPostCreate(PCFVerificationContext context)
  {
    super.onPostCreate(context);

    // Resolved once after verification. Only the first BadgeWidget child is kept, and it stays
    // null when there is none.
    _badge = childrenOfType(BadgeWidget.class).findFirst().orElse(null);
  }

  /**
   * Relies on ValueWidget impl for most part. Adds a check for percentage formatting to ensure the value is numeric.
   * @return String, The formatted value
   */
  @Override
  public String getFormattedValue()
  {
    // Percentage format needs a Number. A null value gives an empty string; non-numeric values
    // throw here, and the exception also reaches isWidgetVisible.
    if ( isPercentageFormat() && getValue() == null )
    {
      return "";
    }
    if ( isPercentageFormat() && !isNumericValue() )
    {
      throw new IllegalStateException("Percentage formatting can only be applied to numeric values.");
    }
    else
    {
      return super.getFormattedValue();
    }
  }

  // Returns true if the value is a Number
  private boolean isNumericValue()
  {
    Object value = getValue();
    return value != null && value instanceof Number;
  }

  /**
   * If percentage format is set, we return FormatType.PERCENTAGEPOINTS. If no percentage format is set but a currency
   * value is being used, return FormatType.CURRENCY. Else return FormatType.GENERAL.
   * @return PERCENTAGEPOINTS, CURRENCY or GENERAL as the FormatType
   */
  @Override
  public FormatType getFormatType()
  {
    // Percentage is checked first, so it wins over currency formatting.
    if ( isPercentageFormat() )
    {
      return FormatType.PERCENTAGEPOINTS;
    }
    else if ( getValue() instanceof IMoney )
    {
      return FormatType.CURRENCY;
    }
    else
    {
      return FormatType.GENERAL;
    }
  }

  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable )
  {
    // Hidden when the formatted value is null or empty. The value is formatted before the
    // inherited check, so it is evaluated even for otherwise hidden widgets.
    return !Strings.isNullOrEmpty( getFormattedValue() ) && super.isWidgetVisible( renderedOnly, renderContext, parentEditable );
  }
}
