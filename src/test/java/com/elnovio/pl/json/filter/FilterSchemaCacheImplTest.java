/*
 * Checks which schema key FilterSchemaCacheImpl asks its loader for, given a query that starts
 * with a comment line.
 */
package com.elnovio.pl.json.filter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FilterSchemaCacheImplTest {

  @Test
  public void aQueryWithACommentKeepsItsSchemaKey() {
    List<String> loaded = new ArrayList<>();
    // The loader records each name it is asked for and then fails, so the test sees the key
    // without needing a real schema.
    FilterSchemaCacheImpl cache = new FilterSchemaCacheImpl(fqn -> {
      loaded.add(fqn);
      throw new IllegalStateException("no schema " + fqn);
    });
    try {
      // Of "x.y-1.0#Claim", only the part before '#', "x.y-1.0", is expected as the key, even with
      // "# the ids" heading the query.
      cache.getQLCtx("# the ids\n{ id }", "x.y-1.0#Claim");
    } catch (RuntimeException e) {
      // no schema can be loaded here; only the schema asked for matters
    }
    assertEquals(Collections.singletonList("x.y-1.0"), loaded);
  }
}
