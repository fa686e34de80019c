/*
 * Text value widget that returns empty reflection details and ties its hide-if-disabled flag to
 * editability, checked with a null argument.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import java.util.Optional;

public class BulletPointTextValueWidget<T extends BulletPointTextValueWidgetConfig> extends TextValueWidget<T> {
  public BulletPointTextValueWidget(T config)
  {
    super( config );
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails()
  {
    return Optional.empty();
  }

  @Override
  public boolean isHideIfDisabled()
  {
    // Hidden whenever the widget is not editable
    return !isEditable(null);
  }
}
