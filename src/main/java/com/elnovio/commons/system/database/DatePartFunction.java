package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.api.database.DatePart;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

/**
 * Retrieve the given datepart for the timestamp property.
 * For example with {@link DatePart#DAY} will return the day from the timestamp.
 */
public class DatePartFunction extends ExpressionBasedSQLFunctionImpl
{
    public DatePartFunction(DatePart datepart, IEntityPropertyInfo date)
    {
        // The expression starts as null and is set afterwards, because getDatePartExpression is an
        // instance method and cannot run before super.
        super("DATEPART ", null, date);
        setExpression(getDatePartExpression(datepart));
    }

    private String getDatePartExpression(DatePart datepart)
    {
        DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
        String dp = dbSupport.getDatePart( datepart, "${1}" );
        
        //At this moment we want to escape only single quote characters (').
        //The idea/algo is to iterate over each char in 'dp' datepart, append to 'newdp' string.
        //Whenever we meet the single quote character ('). We append 2 of those as an escape for: '' 
        StringBuilder newdp = new StringBuilder();
        for( int i=0, len=dp.length(); i<len; i++ )
        {
            char c = dp.charAt( i );
            newdp.append( c );
            // Example: 'dd' becomes ''dd''; all other characters are copied unchanged.
            if( c == '\'' )
                newdp.append( c );
        }
            
        return newdp.toString();
    }

    @Override
    public IDataType getDataTypeForColumn() {
        return PLDataTypes.integer();
    }

    @Override
    public String wrapInFunctionName( final String value )
    {
        // No wrapper is added; DATEPART here serves only as the function name.
        return value;
    }

}
