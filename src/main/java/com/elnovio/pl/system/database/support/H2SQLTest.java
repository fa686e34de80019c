/*
 * Standalone program for trying SQL on H2 and comparing timestamp handling across H2, SQL Server
 * and Oracle. main loads the three JDBC drivers and then runs a foreign-key and truncate script on
 * a fresh in-memory H2 database. doH2, doSQLServer and doOracle each create table FOO with two
 * timestamp columns, copy A into B and shift A forward by 4320000 seconds in that database's own
 * syntax. Each then prints the rows through doTimeSelect.
 */
package com.elnovio.pl.system.database.support;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class H2SQLTest
{
  public static void main(String[] args)
  {
    try
    {
      // Any missing driver class stops the program, even though main itself connects only to H2.
      Class.forName( "org.h2.Driver" );
      Class.forName( "com.microsoft.sqlserver.jdbc.SQLServerDriver" );
      Class.forName( "oracle.jdbc.OracleDriver" );
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException( e );
    }



    try
    {
      // An unnamed in-memory URL gives a database private to this connection, so each run starts
      // empty and the database disappears on close.
      Connection connection = DriverManager.getConnection( "jdbc:h2:mem:" );

      Statement s = connection.createStatement();

      // One execute call runs the whole semicolon-separated script; truncating BAR, the
      // referencing table, exercises TRUNCATE on a table that has a foreign key.
      s.execute("create table FOO(id integer primary key);\n" +
                 "create table BAR(fooId integer);\n" +
                 "alter table bar add foreign key (fooid) references foo (id);\n" +
                 "truncate table bar;");

      System.out.println( "H2:" );
      System.out.println( "" );
      connection.close();
    }
    catch (SQLException e)
    {
      throw new RuntimeException( e );
    }
  }

  private static void doH2()
  {
    try
    {
      Connection connection = DriverManager.getConnection( "jdbc:h2:mem:" );

      Statement s = connection.createStatement();
      // Same steps as the other helpers, in H2 syntax, using DATEADD with the 'second' unit.
      s.execute( "create table FOO (a timestamp, b timestamp);\n" +
                 "insert into FOO (A) values(now());\n" +
                 "update foo set B=A;\n" +
                 "update FOO set a = dateadd('second', 4320000, a);\n" );
      System.out.println( "H2:" );
      doTimeSelect( s );
      System.out.println( "" );
      connection.close();
    }
    catch (SQLException e)
    {
      throw new RuntimeException( e );
    }
  }

  private static void doSQLServer()
  {
    try
    {
      Connection connection = DriverManager.getConnection( "jdbc:sqlserver://sqlserver-db.example:2005;databaseName=testdb;user=sa;password=<password>" );

      Statement s = connection.createStatement();
      s.execute( "drop table foo;\n " +
                       "create table FOO (a datetime, b datetime);\n" +
                       "insert into FOO (A) values(getDate());\n" +
                       "update foo set B=A;\n" +
                       "update FOO set a = dateadd(s, 4320000, a);\n" );
      System.out.println( "SQL server:" );
      doTimeSelect( s );
      System.out.println( "" );
      connection.close();
    }
    catch (SQLException e)
    {
      throw new RuntimeException( e );
    }
  }

  private static void doOracle()
  {
    try
    {
      Connection connection = DriverManager.getConnection( "jdbc:oracle:thin:<user>/<password>@(DESCRIPTION=(SDU=32767)(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=oracle-db.example)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=ClaimCtr)))" );

      Statement s = connection.createStatement();
      // Oracle runs each statement in its own execute call and adds the seconds with an INTERVAL
      // literal.
      s.execute( "create table FOO (a TIMESTAMP WITH TIME ZONE, b TIMESTAMP WITH TIME ZONE)" );
      s.execute( "insert into FOO (A) values(localtimestamp)" );
      s.execute( "update foo set B=A" );
      s.execute( "update FOO set a = a + INTERVAL '4320000' SECOND " );
      System.out.println( "Oracle:" );
      doTimeSelect( s );
      System.out.println( "" );
      connection.close();
    }
    catch (SQLException e)
    {
      throw new RuntimeException( e );
    }
  }


  private static void doTimeSelect( Statement s ) throws SQLException
  {
    // Both selected columns are printed for each row, read by the 1-based index i + 1.
    int numParams = 2;
    s.execute( "select a, b from foo" );
    System.out.print( "(" );
    ResultSet rs = s.getResultSet();
    while (rs.next())
    {
      for (int i = 0; i < numParams; i++)
      {
        if (i != 0)
          System.out.print( "), (" );
        // Each timestamp is shown in the local time zone in full date-time format, and values are
        // separated by ), ( inside the outer parentheses.
        Timestamp timestampValue = rs.getTimestamp( i + 1 );
        //the Timestamp normalized to "Local" timezone
        Date cal = new Date( timestampValue.getTime() );
        //using "Local"
        Calendar calendar = Calendar.getInstance();
        //It takes a date and reports the date as a human reader in "Local" 
        calendar.setTime( cal );

        DateFormat sdf = SimpleDateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL );
        String s2 = sdf.format( calendar.getTime() );
        System.out.print( s2 );
      }
      System.out.println( ")" );
      // Milliseconds of A minus B; with A moved 4320000 seconds ahead, this prints 4320000000 when
      // the database shifts by exact elapsed time.
      System.out.println( "difference in long time is " + (rs.getTimestamp( 1 ).getTime() - rs.getTimestamp( 2 ).getTime()) );
    }
  }
}
