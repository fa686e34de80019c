/*
 * Collects schema errors and warnings from validation and writes them to a logger, errors first
 * and each group sorted. Both are kept in hash sets, so an issue equal to one already added is
 * stored once. The getters hand out new lists, and logResults sorts those lists without touching
 * the sets.
 */
package gw.xml.parser2;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.system.PLLoggerCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public class SchemaValidationResults
{
  private Set<XMLParseError> _errors = new HashSet<XMLParseError>();
  private Set<XMLParseError> _warnings = new HashSet<XMLParseError>();

  public void addError( XMLParseError error ) {
    _errors.add( error );
  }

  public void addWarning( XMLParseError warning ) {
    _warnings.add( warning );
  }

  /**
   * Returns a fresh copy in no set order, so callers may sort or change it freely.
   */
  public List<XMLParseError> getErrors() {
    return new ArrayList<XMLParseError>( _errors );
  }

  public List<XMLParseError> getWarnings() {
    return new ArrayList<XMLParseError>( _warnings );
  }

  public void logResults( Logger logger, String desc )
  {
    logResults(logger, desc, true);
  }

  /**
   * Each group is logged only when it is non-empty, under a banner naming desc. With localization
   * on, each issue's toString() is logged. With it off, the raw message key and arguments are
   * logged instead.
   */
  public void logResults( Logger logger, String desc, boolean enableLocalization )
  {
    List<XMLParseError> errors = getErrors();
    Collections.sort( errors );
    if ( errors.size() > 0 )
    {
      logger.error( "***************************" );
      logger.error( "SCHEMA ERRORS IN " + desc );
      
      for ( XMLParseError error : errors )
      {
        if (enableLocalization) {
          logger.error( error.toString() );
        } else {
          printNonLocalizedMessage(logger, error, true);
        }
        
      }
    }

    List<XMLParseError> warnings = getWarnings();
    Collections.sort( warnings );
    if ( warnings.size() > 0 )
    {
      logger.warn( "***************************" );
      logger.warn( "SCHEMA WARNINGS IN " + desc );
      
      for ( XMLParseError warning : warnings )
      {
        if (enableLocalization) {
          logger.warn( warning.toString() );
        }
        else {
          printNonLocalizedMessage(logger, warning, false);
        }
      }
    }
  }

  /**
   * Builds the message as the key followed by each argument after a comma, so key K with args a
   * and b gives "K, a, b". When the issue names an attribute, that note is written first and goes
   * to PLLoggerCategory.XML rather than to the given logger.
   */
  private void printNonLocalizedMessage( Logger logger, XMLParseIssue issue, boolean isError )
  {
    if ((issue.getAttribute() != null) && !StringUtils.isEmpty(issue.getAttribute())) {
      if (!isError) {
        PLLoggerCategory.XML.warn( new DisplayKey("Java.Web.PCFVerification.Base.WarningOnAttribute").toString(), issue.getAttribute() );
      } else {
        PLLoggerCategory.XML.error( new DisplayKey("Java.Web.PCFVerification.Base.ErrorOnAttribute").toString(), issue.getAttribute() );
      }
    }
    StringBuilder buf = new StringBuilder(256);
    buf.append(issue.getMessageKey().getKey());
    if ( issue.getMessageArgs() != null ) {
      for ( Object arg: issue.getMessageArgs() ) {
        buf.append(", ");
        buf.append(arg.toString());
      }
    }
    
    if (isError) {
      logger.error(buf.toString());
    } 
    else {      
      logger.warn(buf.toString());
    }
  }

  public boolean hasErrors()
  {
    return !_errors.isEmpty();
  }

  public boolean hasWarnings()
  {
    return !_warnings.isEmpty();
  }
}
