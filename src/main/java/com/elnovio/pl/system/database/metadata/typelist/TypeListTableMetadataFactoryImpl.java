package com.elnovio.pl.system.database.metadata.typelist;

import com.elnovio.pl.system.database.DatabaseDependencies;

/**
 * The production factory. The layout has a localized column pair per language, so it is built
 * when the factory starts, once the languages are loaded, and dropped when it stops.
 */
public class TypeListTableMetadataFactoryImpl implements TypeListTableMetadataFactory
{
  private volatile TypeListTableMetadata _typeListTableMetadata;

  public static void init()
  {
    DatabaseDependencies.setTypeListTableMetadataFactory( new TypeListTableMetadataFactoryImpl() );
  }

  TypeListTableMetadataFactoryImpl()
  {
  }

  /**
   * Throws IllegalStateException until start has run.
   */
  public TypeListTableMetadata getTypeListTableMetadata()
  {
    TypeListTableMetadata typeListTableMetadata = _typeListTableMetadata;
    if( typeListTableMetadata == null )
    {
      throw new IllegalStateException( "TypeListTableMetadataFactory not started" );
    }
    return typeListTableMetadata;
  }

  public void start() throws Exception
  {
    _typeListTableMetadata = new TypeListTableMetadata();
  }

  public void stop() throws Exception
  {
    _typeListTableMetadata = null;
  }
}
