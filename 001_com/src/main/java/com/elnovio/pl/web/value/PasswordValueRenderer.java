/*
 * Renders a text value widget as a password input, and as a fixed row of asterisks when read-only.
 * On a login page the input is always shown empty, and autocomplete is turned off in every case.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.auth.LoginPage;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;

import org.apache.commons.lang.StringUtils;

public class PasswordValueRenderer extends TextValueRenderer
{
  /**
   * The mask length does not depend on the stored value, so read-only display never shows how long
   * the password is.
   */
  private static final int NUM_ASTERISKS = 12;
  
  @Override
  protected void renderEditableItem( RenderContext context, ValueWidget value )
  {
    // The cast assumes the widget is a TextValueWidget; the column count and style class come from
    // it.
    TextValueWidget text = (TextValueWidget)value;
    String renderId = text.getRenderId( context );
    HTMLRenderUtil.printStartTag( context.getOut(), "input",
                                  new String[][] {
                                          {"type", "password" },
                                          {"name", renderId },
                                          {"id", text.getRenderId( context ) },
                                          {"label", value.getLabel() },
                                          // for the login page, don't show the password that was used for other login attempts
                                          { "value", ((value.getLocation() instanceof LoginPage) ? "" : value.getCurrentValueAsString()) },
                                          {"onChange", prepareChangedEventJS( value, context ) },
                                          {"delayOnChange", value.isPostOnChange() ? "true" : "false" },
                                          {"class", getTextItemStyleClass( text, null ) },
                                          // don't allow the user to type into a disabled widget
                                          {"disabled", value.isAvailable() ? null : Boolean.TRUE.toString() },
                                          // avoid autocomplete from displaying list of recent logins on the login page
                                          {"autocomplete", "off" },
                                          {"size", Integer.toString( text.getNumCols() ) },
                                  },
                                  prepareCommonValueAttributes( value ) );
    // The disabled flag for the description follows the widget's availability, the same as the
    // input's disabled attribute.
    buildWebInputDescription(context,text,true, !value.isAvailable());
  }

  @Override
  protected void renderReadOnlyItem( RenderContext context, ValueWidget value, boolean asLink )
  {
    // For example, any stored password, even an empty one, displays as twelve asterisks.
    String mask = StringUtils.repeat( "*", NUM_ASTERISKS );
    // The mask is passed as the display text, so the real value never reaches the read-only span.
    renderReadOnlySpan( context, value, mask, null, false, false, null );
  }

}
