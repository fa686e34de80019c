/*
 * A data type factory that looks each name up in the loaded data type definitions and wraps the
 * definition and parameters in a new DataTypeImpl. init registers an instance with
 * MetadataDependencies.
 */
package com.elnovio.pl.metadata.datatype2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.datatype2.DataTypeFactory;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefLoader;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;

import gw.datatype.IDataType;

import java.util.Map;

/**
 * Builds data types from the definitions in the datatypes directory.
 */
public class DataTypeFactoryImpl implements DataTypeFactory
{
  /**
   * Each call registers a new factory instance.
   */
  public static void init()
  {
    MetadataDependencies.setDataTypeFactory( new DataTypeFactoryImpl() );
  }

  /**
   * An unknown name throws IllegalArgumentException.
   */
  @Override
  public IDataType getDataType( String name, Map<? extends String, ? extends String> parameters )
  {
    // Every successful call builds a new DataTypeImpl. Nothing is cached, and the parameters are
    // not checked against the definition here.
    DataTypeDefNode defNode = DataTypeDefLoader.getInstance().getDataTypeDef( name );
    if( defNode == null )
    {
      throw new IllegalArgumentException( "No data type named \"" + name + "\"" );
    }
    return new DataTypeImpl( name, defNode, parameters );
  }
}
