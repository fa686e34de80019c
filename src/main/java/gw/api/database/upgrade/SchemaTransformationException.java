package gw.api.database.upgrade;

/**
 * Thrown when a before-upgrade schema change cannot be made as asked (e.g. renaming a table that
 * does not exist).
 */
public class SchemaTransformationException extends RuntimeException
{
  public SchemaTransformationException( String message )
  {
    super( message );
  }
}
