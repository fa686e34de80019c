/*
 * Relays OSGi log service entries into SLF4J, with one logger per originating bundle. When the log
 * reader is bound, the listener is registered and the existing history is fed through it. Each
 * entry's level selects debug, error, info or warn on a logger derived from the shared OSGi logger
 * and cached by bundle symbolic name. The component publishes no service interface.
 */
package com.elnovio.pl.log.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.google.common.collect.Maps;

import gw.pl.logging.LoggerCategory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogListener;
import org.osgi.service.log.LogReaderService;
import org.osgi.service.log.LogService;
import org.slf4j.Logger;

@Component(
  provide = {}
  )
public class LoggerAdapter {

  // Handles both live entries and the replayed history, so each entry takes the same level
  // mapping.
  private final LogListener _listener = new LogListener() {

    @Override
    public void logged(LogEntry entry) {        
      Logger logger = OSGiLoggerFactory.getLogger(entry.getBundle());
      switch (entry.getLevel()) {
        case LogService.LOG_DEBUG:
          logger.debug(entry.getMessage(), entry.getException());
          break;
        case LogService.LOG_ERROR:
          logger.error(entry.getMessage(), entry.getException());
          break;
        case LogService.LOG_INFO:
          logger.info(entry.getMessage(), entry.getException());
          break;
        case LogService.LOG_WARNING:
          logger.warn(entry.getMessage(), entry.getException());
          break;
        default:
          // Only the four standard OSGi levels are mapped; any other value fails inside the
          // callback.
          throw new IllegalArgumentException("Unsupported log level " + entry.getLevel());
      }
    }
    
  };
  
  @Reference
  public void setLogReaderService(LogReaderService service) {
    service.addLogListener(_listener);
    // getLog lists entries newest first, so reversing replays the history in chronological order.
    List entries = Collections.list(service.getLog());
    Collections.reverse(entries);
    Iterator iterator = entries.iterator();
    while (iterator.hasNext()) {
      _listener.logged((LogEntry) iterator.next());
    }
  }
  
  // Removes the same listener instance registered in setLogReaderService.
  public void unsetLogReaderService(LogReaderService service) {
    service.removeLogListener(_listener);
  }
  
  // TODO Refactor and move somewhere reasonable
  private static class OSGiLoggerFactory extends LoggerCategory {
    public static final Logger OSGI = createLogger("OSGi");
    
    /**
     * A plain HashMap is used, so every read and write goes through the synchronized block below.
     */
    private static final Map<String, Logger> _LOGGERS = Maps.newHashMap();
    
    
    public static Logger getLogger(Bundle bundle) {
      String bundleName = bundle.getSymbolicName();
      synchronized(_LOGGERS) {
        Logger logger = _LOGGERS.get(bundleName);
        if (logger == null) {
          // The first request for a bundle name builds its logger from OSGI and caches it; later
          // entries from that bundle reuse it.
          logger = createLogger(OSGI, bundleName);
          _LOGGERS.put(bundleName, logger);
        }
        return logger;
      }
    }
    
  }

}
