/*
 * Merges two metadata generators into one whose sources are the first generator's XMLSources
 * followed by the second's, built as a lazy Guava view rather than a copied list. The static
 * factory avoids wrapping when either side is null, and the checked MetadataGeneratorException is
 * carried through the Guava Function inside a RuntimeException and unwrapped again where it can be
 * caught.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.List;

/**
 * An implementation of MetadataGenerator that simply combines inner generators.
 * The combined generator will simply concatenate the XMLSource's
 * from the inner generators.
 */
public class CompoundMetadataGenerator implements MetadataGenerator {

  private final List<MetadataGenerator> _generators;
    
  /**
   * Returns the other argument when one is null, so a null plus a generator yields that generator
   * unchanged and two nulls yield null; only two non-null generators get wrapped.
   */
  public static MetadataGenerator make(MetadataGenerator gen1, MetadataGenerator gen2) {
      if(gen1 == null) {
          return gen2;
      }
      if(gen2 == null) {
          return gen1;
      }
      return new CompoundMetadataGenerator(gen1, gen2);
  }

  private CompoundMetadataGenerator(MetadataGenerator... generators) {
    _generators = Arrays.asList(generators);
  }

  @Override
  public Iterable<? extends XMLSource> generate(final EntityLoader entityLoader) throws MetadataGeneratorException {
      try {
          // transform and concat build views, so each inner generate call runs when iteration
          // reaches it, in list order, and the catch below only sees exceptions raised while the
          // view is built.
          return Iterables.concat(Iterables.transform(_generators,
                                                     new Function<MetadataGenerator, Iterable<? extends XMLSource>>() {
                                                         @Override
                                                         public Iterable<? extends XMLSource> apply(MetadataGenerator generator) {
                                                             try {
                                                                 return generator.generate(entityLoader);
                                                             } catch(MetadataGeneratorException e) {
                                                                 throw new RuntimeException(e);
                                                             }
                                                         }
                                                     }));
      } catch(RuntimeException e) {
          Throwable t = e.getCause();
          if(t instanceof MetadataGeneratorException) {
              throw (MetadataGeneratorException) t;
          } else {
              throw e;
          }
      }
  }
  
  
}
