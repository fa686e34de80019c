/*
 * Callbacks a node uses while being parsed: source file identity, reporting unknown attributes,
 * errors and warnings, and making child elements by name.
 */
package gw.xml.parser2;

import java.io.File;

@Deprecated
public interface ConfigParserContext {
  public String getFileName();

  public File getFile();

  public void handleUnknownColumn(BaseAbstractNode node, String name, String value);

  public void error(String message, Throwable cause);

  public void warn(String message);

  public BaseAbstractNode makeChildElement(String elementName);

}
