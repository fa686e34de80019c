package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.SqlStringBuilder;
import com.elnovio.pl.system.upgrader.SystemParameter;
import com.elnovio.pl.system.upgrader.gen.SystemParameterStub;

public class SystemParameterImpl  extends SystemParameterStub  implements com.elnovio.pl.system.upgrader.SystemParameter

{

    /**
     * Returns the SystemParameter stored in the database with the specified name
     * @param name the name of the system parameter to return.
     * @return the only matching system parameter.
     */
    public static SystemParameter get(String name) {
        // Builds a query on the SystemParameter table restricted to rows whose Name equals the
        // given name.
        Query q = new QueryImpl<SystemParameter>(SystemParameter.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(SystemParameter.NAME_PROP.get(), name, false);
        DBQueryProcessor processor = q.getProcessor();
        // The name is expected to identify a single row, which is why the only result is returned.
        return (SystemParameter) processor.getOnlyResult();
    }

    /**
     * Return an SQL Statement that will create an entry in the SystemParameters table with the specified 
     * name and value.
     * @param name the name of the system parameter.
     * @param value the value of the system parameter.
     * 
     */
    public static SqlStringBuilder getSQLForInsertIntoSystemParameter(String name, String value) {
       // This only builds the SQL text; the caller runs it. Both values are appended as SQL string
       // literals, not as raw SQL text.
       SqlStringBuilder sb = new SqlStringBuilder();
       // The statement has the shape INSERT INTO table (name column, value column) VALUES(name
       // literal, value literal).
       sb.append("INSERT INTO ")
         .append(SystemParameter.TYPE.get())
         .append(" (")
         .append(SystemParameter.NAME_PROP.get())
         .append(", ")
         .append(SystemParameter.VALUE_PROP.get())
         .append(") ")
         .append("VALUES(")
         .appendStringLiteral(name)
         .append(", ")
         .appendStringLiteral(value)
         .append(")");
       
       return sb;
    }

    /**
     * Return an SQL Statement that will update an entry in the SystemParameters table to a new 
     * value. The named system parameter must already exist.
     * @param name the name of the system parameter.
     * @param value the new value of the system parameter.
     * 
     */
    public static SqlStringBuilder getSQLForUpdatingSystemParameter(String name, String value) {
       SqlStringBuilder sb = new SqlStringBuilder();
       // An UPDATE that matches no row changes nothing and raises no error, which is why the
       // parameter must already exist. Every row with this name is updated.
       sb.append("UPDATE ")
         .append(SystemParameter.TYPE.get())
         .append(" SET ")
         .append(SystemParameter.VALUE_PROP.get())
         .append(" = ")
         .appendStringLiteral(value)
         .append(" ")
         .append("WHERE ")
         .append(SystemParameter.NAME_PROP.get())
         .append(" = ")
         .appendStringLiteral(name);
       
       return sb;
    }


    /**
     * Return an SQL Statement that will delete an entry from the SystemParameters table with the  
     * specified name.
     * @param name the name of the system parameter.
     * 
     */
    public static SqlStringBuilder getSQLForDeleteFromSystemParameter(String name) {
       SqlStringBuilder sb = new SqlStringBuilder();
       // If no row has this name, the DELETE removes zero rows without error.
       sb.append("DELETE FROM ")
         .append(SystemParameter.TYPE.get())
         .append(" WHERE ")
         .append(SystemParameter.NAME_PROP.get())
         .append(" = ")
         .appendStringLiteral(name);
       
       return sb;
    }
}
