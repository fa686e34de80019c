package com.elnovio.pl.htmltemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Thrown for invalid HTML templates.
 */
public class HtmlTemplateParseException extends RuntimeException {

  /**
   * An HTML template error.
   */
  public static class Error {

    private final String _templateName;
    private final int _line;
    private final int _column;
    private final String _message;

    public Error ( String templateName, int line, int column, String message ) {
      _templateName = templateName;
      _line = line;
      _column = column;
      _message = message;
    }

    /**
     * Template name.
     */
    public String getTemplateName () {
      return _templateName;
    }

    /**
     * Line.
     */
    public int getLine () {
      return _line;
    }

    /**
     * Column.
     */
    public int getColumn () {
      return _column;
    }

    /**
     * Message.
     *
     * @return The error message.
     */
    public String getMessage () {
      return _message;
    }

    /**
     * Converts to a string.
     * <p>
     * The string has the following format:
     * <code><var>templateName</var>:<var>line</var>,<var>column</var>:
     * <var>message</var></code>.
     */
    @Override
    public String toString () {
      return ( _templateName + ":" + _line + "," + _column + ": " + _message );
    }
  }

  /**
   * Throws an {@link HtmlTemplateParseException} if there were parse errors.
   *
   * @param errors The actual list of errors.
   */
  public static void throwIfErrors ( List<Error> errors ) {
    if ( !errors.isEmpty() ) {
      throw new HtmlTemplateParseException( errors );
    }
  }

  private final List<Error> _errors;

  /**
   * Private, so the only way to create this exception is throwIfErrors. That method throws only
   * for a non-empty list.
   */
  private HtmlTemplateParseException ( List<Error> errors ) {
    super( constructMessage( errors ) );
    // The list is copied before wrapping, so later changes to the caller's list do not alter it.
    // getErrors hands out a list that callers cannot modify.
    _errors = Collections.unmodifiableList( new ArrayList<>( errors ) );
  }

  /**
   * List of errors.
   */
  public List<Error> getErrors () {
    return _errors;
  }

  private static String constructMessage ( List<Error> errors ) {
    // The name comes from the first error only. For example, two errors in a.html give "Could not
    // parse 'a.html':", then each error on its own line indented by two spaces, then a final
    // newline.
    return "Could not parse '" + errors.get( 0 ).getTemplateName() + "':" +
        errors.stream().map( Error::toString ).collect( Collectors.joining( "\n  ", "\n  ", "\n" ) );
  }
}
