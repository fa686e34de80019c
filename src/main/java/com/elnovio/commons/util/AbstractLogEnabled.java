package com.elnovio.commons.util;

import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.logging.LoggerFactory;

public abstract class AbstractLogEnabled implements LogEnabled
{
  private Logger _logger = null;

  protected AbstractLogEnabled()
  {
    LoggerFactory loggerFactory = LoggerFactory.getInstance();
    // The logger is named for the runtime subclass, not for AbstractLogEnabled. Unlike the
    // category constructors, this one never configures the factory first.
    _logger = loggerFactory.getLogger( getClass() );
    if ( _logger == null )
    {
      throw new IllegalStateException( "Cannot create a logger" );
    }
  }

  /**
   * Creates the logger for the given LoggerCategory.
   *
   * If the LoggerFactory has not been configured yet, it is configured from the
   * logging properties file found in the configuration.
   *
   * @param category the category of the logger
   */
  protected AbstractLogEnabled( LoggerCategory category )
  {
    // Configure on first use so category loggers work even when nothing else has set up logging
    // yet.
    if ( ! LoggerFactory.isConfigured() )
    {
      LoggerFactory.configure( Log4JUtil.getLoggingPropsFileFromConfigNoEnv() );
    }

    _logger = LoggerFactory.getInstance().getLogger( category.toString() );
    if ( _logger == null )
    {
      throw new IllegalStateException( "Cannot create a logger" );
    }
  }

  protected AbstractLogEnabled( LoggerCategory base, String name )
  {
    if ( ! LoggerFactory.isConfigured() )
    {
      LoggerFactory.configure( Log4JUtil.getLoggingPropsFileFromConfigNoEnv() );
    }

    // The logger name is the category, a dot, then the given name.
    _logger = LoggerFactory.getInstance().getLogger( base.toString() + "." + name );
    if ( _logger == null )
    {
      throw new IllegalStateException( "Cannot create a logger" );
    }
  }

  public Logger getLogger()
  {
    return _logger;
  }
}
