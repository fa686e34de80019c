package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.rest.swagger.model.SwaggerDocument;

/**
 * Interface for the cache used to access Swagger schemas.
 */
public interface SwaggerSchemaCache {

  /**
   * Returns the schema for the given name and version. The key takes the same form as in
   * schemaExists.
   */
  public SwaggerDocument getSchema(String nameAndVersion);

  /**
   * Checks to see whether a schema file exists for the given schema.
   * @param nameAndVersion the name and version for a schema.
   * @return {@code true} if the schema file exists, else {@code false}.
   */
  public boolean schemaExists(String nameAndVersion);

  /**
   * Clears the cached schemas.
   */
  public void reset();

}
