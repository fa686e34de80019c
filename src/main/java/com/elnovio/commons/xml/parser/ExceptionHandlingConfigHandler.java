package com.elnovio.commons.xml.parser;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.key.SingleFileKey;

import gw.xml.parser2.BaseAbstractNode;
import gw.xml.parser2.ConfigParserContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Process callbacks from the SAX parser and logging errors as normal
 */
public class ExceptionHandlingConfigHandler extends ConfigHandler {

  private boolean _logErrorsOnly;
  private boolean _warnForInvalidColumn;

  /**
   * Constructs a new config driver
   *
   * @param logErrorsOnly if false, parse errors are rethrown as runtime exceptions, otherwise they are just logged
   */
  public ExceptionHandlingConfigHandler(ConfigParserContext parser, boolean logErrorsOnly, boolean warnForInvalidColumn) {
    super(parser);
    _logErrorsOnly = logErrorsOnly;
    _warnForInvalidColumn = warnForInvalidColumn;
  }

  public void error(SAXParseException e) throws SAXException {
    handleSAXException(e);
  }

  protected void handleSAXException(SAXException e) {
    String message = "Parse Error in file " + getParserContext().getFileName();
    // When only logging, the parse continues past recoverable errors.
    if (_logErrorsOnly) {
      getParserContext().error(message, e);
    } else {
      throw new RuntimeException(message + ": " + e.getMessage(), e);
    }
  }


  public void handleUnknownColumn(BaseAbstractNode clazz, String name, String valueToSet) {
    String message = "Couldn't find setter for [" + name + "] on " + clazz.getClass();
    // When warnings are off, an unknown attribute aborts with a RuntimeException.
    if (_warnForInvalidColumn) {
      getParserContext().warn(message);
    } else {
      throw new RuntimeException(message);
    }
  }

  /**
   * This is a 2nd layer guess. If the name fits a typical schema name from an xsd, we will try to locate and use the file
   */
  public InputSource resolveEntity(String publicId, String systemId)
      throws IOException, SAXException {

    if (systemId != null && systemId.endsWith(".xsd")) {
      String[] path = systemId.split("/");
      String fileName = path[path.length - 1];
      SingleFileKey key = SingleFileKey.get(fileName);
      if (key != null) {
        File file = ConfigFileAccess.INSTANCE.get().getFile(key);
        if (file.exists()) {
          return new InputSource(new FileInputStream(file));
        }
      }
    }
    // Returning null lets the parser resolve the entity in its default way.
    return null;
  }
}
