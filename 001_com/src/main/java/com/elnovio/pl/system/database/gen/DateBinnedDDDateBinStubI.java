/*
 * Declares the DateBinnedDDDateBin contract together with the property constants that the bin stub
 * passes to the inherited field store. Each constant is built from the single TYPE reference.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.database.DateBinnedDDDateBin;
import com.elnovio.pl.system.database.DateBinnedDDValue;

import gw.entity.EntityName;

@EntityName(name="entity.DateBinnedDDDateBin" )

public interface DateBinnedDDDateBinStubI extends com.elnovio.commons.entity.KeyableBean  {

       /**
        * Declared before the property constants because each of their initializers reads TYPE.
        */
       public static final EntityIntrinsicTypeReference<DateBinnedDDDateBin> TYPE = 
      new EntityIntrinsicTypeReference<DateBinnedDDDateBin>("entity.DateBinnedDDDateBin") ;  
        public static final ColumnPropertyInfoCache COUNT_PROP = new ColumnPropertyInfoCache(TYPE, "Count") ;  
        /**
         * A link cache rather than a column cache; the stub reads it both as a Key and as a bean.
         */
        public static final LinkPropertyInfoCache VALUE_PROP = new LinkPropertyInfoCache(TYPE, "Value") ;  
        public static final ColumnPropertyInfoCache ENDDAYS_PROP = new ColumnPropertyInfoCache(TYPE, "EndDays") ;  
        public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID") ;  
        public static final ColumnPropertyInfoCache STARTDAYS_PROP = new ColumnPropertyInfoCache(TYPE, "StartDays") ;  
      
    /**
   * Returns the count of values represented by this bin
   */
  
    public Integer getCount() ;

    public void setCount( Integer value   ) ;

  

/**
 * Returns the ID side of the Value link as a fully qualified Key.
 */
public com.elnovio.commons.entity.Key getValueID() ;

public DateBinnedDDValue getValue() ;

public void setValue(DateBinnedDDValue value) ;

/**
 * Distinct from setValue; the stub routes this call to mergeForeignKeyBean.
 */
public void mergeImportedValue(DateBinnedDDValue value);

    /**
   * Returns the count of days represented by the end of this bin
   */
  
    public Integer getEndDays() ;

    public void setEndDays( Integer value   ) ;

    /**
   * Returns the count of days represented by the start of this bin
   */
  
    public Integer getStartDays() ;

    public void setStartDays( Integer value   ) ;

}
