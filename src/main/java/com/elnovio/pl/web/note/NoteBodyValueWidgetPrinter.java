/*
 * Prints a note body into formatted print output. printBegin opens an fo:block that preserves line
 * feeds and white space, printValueWidget writes the XML-escaped text with newlines as character
 * references, and printEnd closes the block.
 */
package com.elnovio.pl.web.note;

import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetPrinter;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.util.StringUtil;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class NoteBodyValueWidgetPrinter extends ValueWidgetPrinter
{
  @Override
  protected void printValueWidget( PrintContext context, ValueWidget valueWidget ) throws IOException
  {
    // The cast requires the printed widget to be a NoteBodyValueWidget.
    NoteBodyValueWidget noteBodyValueWidget = (NoteBodyValueWidget) valueWidget;
    // Escaping must run before newline substitution. Otherwise the "&" of "&#xA;" would itself be
    // escaped to "&amp;#xA;" and print literally.
    String encodedVal = encode( noteBodyValueWidget.getCurrentValueAsString() );
    String val = newlineSubstitution( encodedVal );
    context.getPrintRenderer().write( val );
  }

  private String encode( String val )
  {
    return StringUtil.escapeForXML( val );
  }

  private String newlineSubstitution( String input )
  {
    // Newlines are written as character references so the formatter keeps them.
    return StringUtils.replace( input, "\n", "&#xA;" );
  }

  @Override
  public void printBegin( PrintContext context, Widget widget ) throws IOException
  {
    // The block is opened before the base printBegin, so everything the base writes lands inside
    // it.
    context.getPrintRenderer().write( "<fo:block linefeed-treatment=\"preserve\" white-space-treatment=\"preserve\""
                                      + " white-space-collapse=\"false\">" );
    super.printBegin( context, widget );
  }

  @Override
  public void printEnd( PrintContext context, Widget widget ) throws IOException
  {
    // Only the block opened in printBegin is closed here; the base printEnd is not called.
    context.getPrintRenderer().write( "</fo:block>" );
  }
}
