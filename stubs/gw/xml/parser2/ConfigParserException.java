// Stand-in for the scripting-language runtime's gw.xml.parser2.ConfigParserException (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

/**
 * A configuration file could not be parsed.
 */
public class ConfigParserException extends RuntimeException {

  public ConfigParserException(String message) {
    super(message);
  }

  public ConfigParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
