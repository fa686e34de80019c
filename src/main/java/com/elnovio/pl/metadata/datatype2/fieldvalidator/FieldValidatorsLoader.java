/*
 * Loads parsed field-validator and data type definitions and caches them in a lazily created
 * singleton. The default set is built in the constructor by merging every fieldvalidators and
 * datatypes XML file. A per-country set is built on first request for that country and cached for
 * the life of the instance. clear() drops the singleton, so the next getInstance() rereads all
 * files and starts with an empty country cache. IO failures while reading are rethrown as
 * unchecked RuntimeExceptions.
 */
package com.elnovio.pl.metadata.datatype2.fieldvalidator;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.metadata.datatype.FieldValidators;
import com.elnovio.pl.metadata.datatype.FieldValidatorsParser;

import gw.api.util.ArrayUtil;
import gw.pl.io.StreamBlock;
import gw.pl.util.FileUtil;
import gw.util.concurrent.LockingLazyVar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

import typekey.Country;

public class FieldValidatorsLoader
{
  /**
   * The loader, and with it the default file parse, is created on the first getInstance call
   * rather than at class load.
   */
  private static final LockingLazyVar<FieldValidatorsLoader> _instanceCache = new LockingLazyVar<FieldValidatorsLoader>() {
    protected FieldValidatorsLoader init()
    {
      return new FieldValidatorsLoader();
    }
  };

  private final FieldValidators _defaultFieldValidators;
  /**
   * No eviction is configured, so each country's set is kept until clear() discards this instance.
   * Exceptions thrown by load reach callers of getUnchecked wrapped by Guava.
   */
  private final LoadingCache<Country, FieldValidators> _localizedFieldValidators = CacheBuilder.newBuilder()
      .build(new CacheLoader<Country, FieldValidators>()
          {
            @Override
            public FieldValidators load(Country key)
                throws Exception
            {
              return loadInternationFieldValidator(key);
            }
          });

  public static final String FIELDVALIDATORS_FILE_PREFIX = "fieldvalidators";

  private FieldValidatorsLoader()
  {
    _defaultFieldValidators = loadFieldValidators();
  }

  public static FieldValidatorsLoader getInstance()
  {
    return _instanceCache.get();
  }

  public static void clear()
  {
    _instanceCache.clear();
  }

  /**
   * A null country gives the default set. Any other country goes through the cache, whose set is
   * built from that country's fieldvalidators files and the datatypes files, not from the default
   * fieldvalidators files.
   */
  public FieldValidators getFieldValidatorForCountry(Country country)
  {
    FieldValidators result = getDefaultFieldValidators();
    if (country != null)
    {
      result = _localizedFieldValidators.getUnchecked(country);
    }
    return result;
  }

  private FieldValidators getDefaultFieldValidators()
  {
    return _defaultFieldValidators;
  }

  private FieldValidators loadFieldValidators()
  {
    final FieldValidators result = new FieldValidators();
    // Files are merged in the reverse of the order getFiles returns them, all into the same
    // result.
    for(final File file : ArrayUtil.reverse(PLConfigResourceKeys.FIELDVALIDATORS_XML.getFiles()))
    {
      try
      {
        FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>()
        {
          @Override
          public void run(BufferedInputStream stream)
                  throws IOException
          {
            result.mergeExtensions(FieldValidatorsParser.parse(stream));
          }
        });
      }
      catch(IOException e)
      {
        throw new RuntimeException(e);
      }
    }

    // Data type files are parsed with the same parser and merged after all validator files.
    for(final File file : ArrayUtil.reverse(PLConfigResourceKeys.DATATYPES_XML.getFiles()))
    {
      try
      {
        FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>()
        {
          @Override
          public void run(BufferedInputStream stream)
                  throws IOException
          {
            result.mergeExtensions(FieldValidatorsParser.parse(stream));
          }
        });
      }
      catch(IOException e)
      {
        throw new RuntimeException(e);
      }
    }
    // Marks this set as the default one; country sets are marked false.
    result.setDefault(true);
    return result;
  }

  private FieldValidators loadInternationFieldValidator(Country country)
  {
    final FieldValidators result = new FieldValidators();
    // Country files are found by the country's code. Ones that don't exist on disk are skipped
    // below.
    File[] countryFiles = ArrayUtil.reverse(PLConfigResourceKeys.FIELDVALIDATORS_XML.getFilesForLocaleCode(country.getCode()));
    for(File countryFile : countryFiles)
    {
      if (countryFile.exists())
      {
        try
        {
          FileUtil.readBytes(countryFile, new StreamBlock<BufferedInputStream>()
          {
            @Override
            public void run(BufferedInputStream stream)
                    throws IOException
            {
              result.mergeExtensions(FieldValidatorsParser.parse(stream));
            }
          });
        }
        catch(IOException e)
        {
          throw new RuntimeException(e);
        }
        // The data type files are merged again for every existing country file. With two country
        // files, each datatypes file is parsed twice into the same result.
        for(final File file : ArrayUtil.reverse(PLConfigResourceKeys.DATATYPES_XML.getFiles()))
        {
          try
          {
            FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>()
            {
              @Override
              public void run(BufferedInputStream stream)
                      throws IOException
              {
                result.mergeExtensions(FieldValidatorsParser.parse(stream));
              }
            });
          }
          catch(IOException e)
          {
            throw new RuntimeException(e);
          }
        }
      }
    }

    // A country with no existing files still yields an empty, non-default set. That set is cached
    // like any other.
    result.setDefault(false);
    return result;
  }


}
