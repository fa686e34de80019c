/*
 * Combines metadata generators so that one's output follows the other's. make returns the non-null
 * argument when one is null, returns null when both are, and otherwise wraps both in order.
 * generate lazily concatenates the XML sources of each wrapped generator, passing the same entity
 * loader to every one.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.List;

public class CompoundMetadataGenerator implements MetadataGenerator
{
  private final List<MetadataGenerator> _generators;

  public static MetadataGenerator make(MetadataGenerator generator1, MetadataGenerator generator2)
  {
    final MetadataGenerator result;
    if (generator1 == null)
    {
      result = generator2;
    }
    else if (generator2 == null)
    {
      result = generator1;
    }
    else
    {
      result = new CompoundMetadataGenerator(generator1, generator2);
    }
    return result;
  }

  private CompoundMetadataGenerator(MetadataGenerator... generators) {
    _generators = Arrays.asList(generators);
  }

  @Override
  public Iterable<? extends XMLSource> generate(final EntityLoader entityLoader) {
    // Guava's transform and concat give lazy views, so each wrapped generator's generate runs only
    // when iteration reaches it, and runs again on every fresh iteration.
    return Iterables.concat(
      Iterables.transform(_generators,
        new Function<MetadataGenerator, Iterable<? extends XMLSource>>() {
          @Override
          public Iterable<? extends XMLSource> apply(MetadataGenerator generator) {
            return generator.generate(entityLoader);
          }
        }
    ));
  }
}
