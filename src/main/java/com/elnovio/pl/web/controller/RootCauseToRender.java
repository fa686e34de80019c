package com.elnovio.pl.web.controller;

/**
 * Marks an exception that, found in the cause chain of a failed request, is the one shown to the
 * user instead of the outer exception.
 */
public interface RootCauseToRender
{
  /**
   * @return true to show the exception's message, false to show only its type
   */
  boolean renderExceptionMessageOnUI();
}
