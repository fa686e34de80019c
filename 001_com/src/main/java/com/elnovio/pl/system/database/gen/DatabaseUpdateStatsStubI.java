/*
 * Declares the DatabaseUpdateStats entity contract: the accessor signatures the stub class
 * implements and the static property constants it passes to the inherited field store. Every
 * constant is built from the one TYPE reference and pairs that type with a property name. The kind
 * of cache chosen for each property, column, typekey or array, matches the kind of accessor the
 * stub offers for it.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.database.DatabaseUpdateStats;
import com.elnovio.pl.system.database.TableUpdateStats;

import gw.entity.EntityName;

/**
 * Binds this interface to the entity name given here, which is the same string TYPE is built from.
 */
@EntityName(name="entity.DatabaseUpdateStats" )

public interface DatabaseUpdateStatsStubI extends com.elnovio.commons.entity.KeyableBean  {

       /**
        * TYPE must stay above the property constants, because each of their initializers reads it.
        * Moving it below them would be an illegal forward reference.
        */
       public static final EntityIntrinsicTypeReference<DatabaseUpdateStats> TYPE = 
      new EntityIntrinsicTypeReference<DatabaseUpdateStats>("entity.DatabaseUpdateStats") ;  
        public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description") ;  
        public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime") ;  
        public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID") ;  
        public static final ColumnPropertyInfoCache INCREMENTAL_PROP = new ColumnPropertyInfoCache(TYPE, "Incremental") ;  
        public static final ColumnPropertyInfoCache MAJORSCHEMAVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "MajorSchemaVersion") ;  
        public static final ColumnPropertyInfoCache MINORSCHEMAVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "MinorSchemaVersion") ;  
        public static final ColumnPropertyInfoCache NUMTHREADS_PROP = new ColumnPropertyInfoCache(TYPE, "NumThreads") ;  
        public static final ColumnPropertyInfoCache PLATFORMMINORSCHEMAVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "PlatformMinorSchemaVersion") ;  
        /**
         * RunnerType uses a TypekeyPropertyInfoCache rather than a column cache, matching its
         * DBUpdateStatsRunnerType value.
         */
        public static final TypekeyPropertyInfoCache RUNNERTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "RunnerType") ;  
        public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime") ;  
        /**
         * This is an array cache, so the interface pairs it with add and remove methods instead of
         * a setter.
         */
        public static final ArrayPropertyInfoCache TABLEUPDATESTATS_PROP = new ArrayPropertyInfoCache(TYPE, "TableUpdateStats") ;  
/**
 * Declared after the other property constants, by which point TYPE is already initialized.
 */
public static final ColumnPropertyInfoCache INCREMENTALTHRESHOLDPERCENT_PROP = new ColumnPropertyInfoCache(TYPE, "incrementalThresholdPercent");
public static final ColumnPropertyInfoCache UPDATESTATISTICSSQL_PROP = new ColumnPropertyInfoCache(TYPE, "updateStatisticsSQL");

  

public java.lang.String getDescription() ;

public void setDescription( java.lang.String value   ) ;

public java.util.Date getEndTime() ;

public void setEndTime( java.util.Date value   ) ;

/**
 * A Boolean property with an is prefix instead of get, returning the wrapper type.
 */
public java.lang.Boolean isIncremental() ;

public void setIncremental( java.lang.Boolean value   ) ;

public java.lang.Integer getMajorSchemaVersion() ;

public void setMajorSchemaVersion( java.lang.Integer value   ) ;

public java.lang.Integer getMinorSchemaVersion() ;

public void setMinorSchemaVersion( java.lang.Integer value   ) ;

public java.lang.Integer getNumThreads() ;

public void setNumThreads( java.lang.Integer value   ) ;

public java.lang.Integer getPlatformMinorSchemaVersion() ;

public void setPlatformMinorSchemaVersion( java.lang.Integer value   ) ;

public com.elnovio.pl.system.typelist.tl.DBUpdateStatsRunnerType getRunnerType() ;

public void setRunnerType( com.elnovio.pl.system.typelist.tl.DBUpdateStatsRunnerType value   ) ;

public java.util.Date getStartTime() ;

public void setStartTime( java.util.Date value   ) ;

/**
 * A read-only array accessor; elements change through the add and remove methods below.
 */
public TableUpdateStats[] getTableUpdateStats() ;

public void addToTableUpdateStats( TableUpdateStats value   ) ;

/**
 * There are two removal overloads: one takes the element's Key, the other takes the element
 * itself.
 */
public void removeFromTableUpdateStats(Key elementID);

public void removeFromTableUpdateStats(TableUpdateStats element);

public Integer getIncrementalThresholdPercent();

public void setIncrementalThresholdPercent(Integer value);

public String getUpdateStatisticsSQL();

public void setUpdateStatisticsSQL(String value);

}
