/*
 * Collects PCF configuration errors per thread: getCurrent lazily creates the thread's context,
 * initializeContext replaces it with an empty one, and destroyContext clears it. Each addError
 * overload wraps the element's file and line, plus any throwable or attribute, in an XMLParseError
 * and adds it to a set, so equal issues are stored once. logResults then writes the sorted errors
 * and warnings to the UI logger.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.parser.resources.ResourceKey;
import gw.xml.parser2.IXMLParseIssue;
import gw.xml.parser2.XMLParseError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* This class stores all the PCF configuration errors and warnings.
*/
public class PCFVerificationContextImpl implements PCFVerificationContext
{
  /**
   * Each thread sees its own context, which stays with that thread until destroyContext is called.
   */
  private static ThreadLocal<PCFVerificationContextImpl> _errorContext = new ThreadLocal<PCFVerificationContextImpl>();

  public static PCFVerificationContextImpl getCurrent()
  {
    if( _errorContext.get() == null )
    {
      initializeContext();
    }
    return _errorContext.get();
  }

  public static void initializeContext()
  {
    if( _errorContext.get() != null )
    {
      // Any existing context is dropped first, so errors from an earlier run never carry over.
      destroyContext();
    }
    _errorContext.set(new PCFVerificationContextImpl());
  }

  public static void destroyContext()
  {
    _errorContext.set(null);
  }

  private Set<IXMLParseIssue> _errors;
  private Set<IXMLParseIssue> _warnings;

  {
    // Hash sets drop an issue equal to one already recorded.
    _errors = new HashSet<IXMLParseIssue>();
    _warnings = new HashSet<IXMLParseIssue>();
  }

  public void addError( PCFElement pcfElement, ResourceKey messageKey, Object... messageArguments )
  {
    // Assumes a non-null element; only the config overload without a throwable accepts null, and
    // it then records no location.
    XMLParseError e = new XMLParseError( null, pcfElement.getFileAndLineNumber(), messageKey, messageArguments );
    _errors.add( e );
  }
  public void addError( PCFElementConfig pcfElement, ResourceKey messageKey, Object... messageArguments )
  {
    XMLParseError e = new XMLParseError( null, pcfElement == null ? null : pcfElement.getFileAndLineNumber(), messageKey, messageArguments );
    _errors.add( e );
  }
  public void addError( PCFElement pcfElement, Throwable t, ResourceKey messageKey, Object... messageArguments )
  {
    XMLParseError e = new XMLParseError( null, pcfElement.getFileAndLineNumber(), t, messageKey, messageArguments );
    _errors.add( e );
  }
  public void addError( PCFElementConfig pcfElement, Throwable t, ResourceKey messageKey, Object... messageArguments )
  {
    XMLParseError e = new XMLParseError( null, pcfElement.getFileAndLineNumber(), t, messageKey, messageArguments );
    _errors.add( e );
  }
  public void addError( PCFElementConfig pcfElement, String attribute, ResourceKey messageKey, Object... messageArguments )
  {
    XMLParseError e = new XMLParseError( null, pcfElement.getFileAndLineNumber(), attribute, messageKey, messageArguments );
    _errors.add( e );
  }

  public Collection<IXMLParseIssue> getErrors()
  {
    // Returns the live set, so callers see later additions and can change it.
    return _errors;
  }

  public Collection<IXMLParseIssue> getWarnings()
  {
    return _warnings;
  }

  public void logResults()
  {
    // Sorts a copy because the sets themselves are unordered; issues are logged in their natural
    // order.
    List<IXMLParseIssue> errors = new ArrayList<IXMLParseIssue>(getErrors());
    Collections.sort(errors);
    if(errors.size() > 0 )
    {
      PLLoggerCategory.UI.error("***************************");
      PLLoggerCategory.UI.error(errors.size() +" ERRORS IN PCF CONFIGURATION");
      for(IXMLParseIssue error : errors)
      {
        PLLoggerCategory.UI.error(error.toString());
      }
    }

    List<IXMLParseIssue> warnings = new ArrayList<IXMLParseIssue>(getWarnings());
    Collections.sort(warnings);

    if(warnings.size() > 0 )
    {
      PLLoggerCategory.UI.warn("***************************");
      PLLoggerCategory.UI.warn(warnings.size() +" WARNINGS IN PCF CONFIGURATION");
      for(IXMLParseIssue warning : warnings)
      {
        PLLoggerCategory.UI.warn(warning.toString());
      }
    }
  }

  /**
   * Looks only at errors, so warnings alone never make the context non-empty.
   */
  public boolean isEmpty() {
    return _errors.isEmpty();
  }

  /**
   * Warnings are left in place.
   */
  public void clearErrors() {
    _errors.clear();
  }
}
