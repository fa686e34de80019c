/*
 * Sizing source giving width and height as expression method handles.
 */
package com.elnovio.pl.web.config.sizing;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public interface IExpressionWidthHeightSizing {

  IMethodHandle getExpressionWidth();

  IMethodHandle getExpressionHeight();
}
