/*
 * Config parser for document template descriptors that differs from its base only in the handler
 * it makes: an ExtraAttributeHandlingConfigHandler bound to this parser with flags false and true.
 */
package gw.api.util;

import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ExtraAttributeHandlingConfigHandler;

import javax.xml.parsers.SAXParserFactory;

public class DocumentTemplateDescriptorParser extends ConfigParser {
  public DocumentTemplateDescriptorParser() {
  }

  public DocumentTemplateDescriptorParser(SAXParserFactory factory) {
    super(factory);
  }

  @Override
  protected ConfigHandler makeConfigHandler() {
    return new ExtraAttributeHandlingConfigHandler(this, false, true);
  }
}
