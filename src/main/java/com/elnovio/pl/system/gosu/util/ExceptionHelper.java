package com.elnovio.pl.system.gosu.util;

import gw.lang.parser.exceptions.IEvaluationException;

import java.lang.reflect.InvocationTargetException;

/**
 * Strips the wrappers added by reflective calls and Gosu evaluation, so callers record the
 * underlying failure.
 */
public class ExceptionHelper
{
  /**
   * Given an exception thrown by Gosu code, this method will unwrap the root exception that should be saved.
   * Things like InvocationTargetException/EvaluationException may wrap the actual root exception
   * @param t the exception to unwrap
   * @return the unwrapped root exception
   */
  public static Throwable unwrapException( Throwable t )
  {
    return unwrapException(t, false);
  }

  /**
   * Given an exception thrown by Gosu code, this method will unwrap the root exception that should be saved.
   * Things like InvocationTargetException/EvaluationException may wrap the actual root exception
   * @param t the exception to unwrap
   * @param bKeepGosuStackTrace true to return a Gosu evaluation exception as is instead of unwrapping it
   * @return the unwrapped root exception
   */
  public static Throwable unwrapException( Throwable t, boolean bKeepGosuStackTrace )
  {
    if( t instanceof IEvaluationException )
    {
      //Keep the Gosu evaluation exception itself when its stack trace is wanted
      if (bKeepGosuStackTrace)
      {
        return t;
      }
      Throwable t2 = t.getCause();
      // An evaluation exception with no cause is its own root. The recursive call drops the keep
      // flag, so only the outermost evaluation exception can be kept.
      return (t2 == null ? t : unwrapException(t2));
    }
    else if( t instanceof InvocationTargetException )
    {
      // Unwrapping repeats through nested wrappers. For example, an InvocationTargetException
      // around an evaluation exception around an IOException yields the IOException.
      t = ((InvocationTargetException)t).getTargetException();
      return unwrapException( t );
    }
    else
    {
      return t;
    }
  }
}
