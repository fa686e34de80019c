/*
 * Builds user-facing error text. One method gives a localized notice that carries the current
 * timestamp in short date and time format. The other gives the exception's simple class name,
 * optionally followed by its message.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.locale.DisplayKey;
import gw.i18n.DateTimeFormat;
import gw.lang.reflect.ClassUtil;

public class ExceptionRenderUtil {

  public static String getStackTraceInLogString() {
    String timestamp = DateFormatUtil.getOutputDateFormat( DateTimeFormat.SHORT, DateTimeFormat.SHORT )
            .format( DateTimeUtil.getNow() );
    return DisplayKey.get( "Java.Error.Web.StackTraceInLog", timestamp );
  }

  public static String getMessageForNonDisplayableError(Throwable error) {
    StringBuilder msg = new StringBuilder( ClassUtil.getNameNoPackage( error.getClass() ) );
    // The message is appended unless the error is a RootCauseToRender that declines it. For
    // example, IllegalStateException("bad") yields "IllegalStateException: bad", while a declining
    // RootCauseToRender yields only its class name.
    if (!( error instanceof RootCauseToRender ) || ((RootCauseToRender) error).renderExceptionMessageOnUI() ) {
      msg.append( ": " ).append( error.getLocalizedMessage() );
    }
    return msg.toString();
  }
}
