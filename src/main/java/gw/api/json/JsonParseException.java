package gw.api.json;

/**
 * Thrown when JSON text can't be read, or names a schema or definition that can't be resolved.
 */
public class JsonParseException extends RuntimeException {

  public JsonParseException(String message) {
    super(message);
  }

  public JsonParseException(Throwable cause) {
    super(cause);
  }
}
