/*
 * Wraps a Quartz scheduler as a singleton server component that fires batch processes on cron
 * schedules. When the base component rules and the SchedulerEnabled parameter both allow it,
 * starting builds the Quartz scheduler from a bundled properties file and parses the scheduler
 * config XML into cron expressions per batch process type. It then registers one job per type with
 * one cron trigger per expression and starts firing. Each firing runs BatchProcessJob, which maps
 * the job name back to a type and asks the batch process manager to start it. The public start and
 * stop methods return null on success and otherwise a localized message or exception text. Every
 * job and trigger lives in group "DEFAULT" and is keyed by the type code.
 */
package com.elnovio.pl.system.scheduler;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.batchprocessing.BatchProcessManagerProxy;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.scheduler.config.CronSchedule;
import com.elnovio.pl.system.scheduler.config.ProcessSchedule;
import com.elnovio.pl.system.scheduler.config.Schedule;
import com.elnovio.pl.system.server.AbstractSingletonComponent;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.FileUtil;

import gw.api.system.PLConfigParameters;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.MDC;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * This is a scheduler for Quartz-based schedules. It encapsulates Quartz and provides
 * means to get and modify schedules programmatically.
 */
@SuppressWarnings("PMD.AvoidThrowingRawExceptionTypes")
public class QuartzScheduler extends AbstractSingletonComponent   //NOPMD
{

    /**
     * Classpath resource that createScheduler reads through FileUtil.getFileStream and passes
     * as-is to StdSchedulerFactory.
     */
    private static final String PROPERTIES_FILE = "com/elnovio/pl/system/scheduler/quartz.properties"; //NOLINT
    /**
     * A Quartz cron expression, whose first field is seconds, that fires every ten seconds
     * starting at second 0: at 0, 10, 20, 30, 40 and 50.
     */
    public static final String FAST_WORKFLOW_SCHEDULE = "0/10 * * * * ?";

    ////////////////////////////////////////////////////
    /// Fields
    ////////////////////////////////////////////////////

    private Scheduler                         _scheduler;
    /**
     * Created at most once by init and shared by every caller.
     */
    private static  QuartzScheduler                  _instance;
    /**
     * Per type, its cron expressions in config order; index 0 becomes the trigger named after the
     * type code. Null before scheduleJobs has run and again after doStop.
     */
    private Map<BatchProcessType, List<String>> _schedules;

    ////////////////////////////////////////////////////
    /// Construction
    ////////////////////////////////////////////////////

    private QuartzScheduler() {
    }

    /**
     * Synchronized so concurrent callers create only one instance; the instance is registered with
     * PLDependencies on every call, even when it already existed.
     */
    public static synchronized void init()
    {
        if( _instance == null )
        {
            _instance = new QuartzScheduler();
        }
        PLDependencies.setQuartzScheduler(_instance);
    }

    ////////////////////////////////////////////////////
    /// Lifecycle
    ////////////////////////////////////////////////////


    @Override
    public void start() throws Exception//NOPMD
    {
        try
        {
            super.start();
            // Registered only after the base start succeeds; any failure here or in super.start()
            // is rethrown wrapped in a GWLifecycleException.
            ServerDependencies.getSystemConfiguration().registerPostCallback( PLConfigParameters.SchedulerEnabled, _callback );
        }
        catch( Exception e )
        {
            throw new GWLifecycleException( "Error starting scheduler", e );
        }
    }


    @Override
    public void stop() throws Exception//NOPMD
    {
        try
        {
            // Unregisters before the base stop, reversing the order used in start.
            ServerDependencies.getSystemConfiguration().unregisterPostCallback(PLConfigParameters.SchedulerEnabled, _callback);
            super.stop();
        }
        catch( Exception e )
        {
            throw new GWLifecycleException( "Error stopping scheduler", e );
        }
    }


    @Override
    protected boolean shouldStartComponent()
    {
        // Both the base condition and the SchedulerEnabled parameter must be true.
        return super.shouldStartComponent() &&
               ( PLConfigParameters.SchedulerEnabled.getValue().booleanValue() );
    }


    @Override
    protected synchronized void doStart() throws Exception
    {
        PLLoggerCategory.SERVER_BATCHPROCESS.info( "Starting scheduler ..." );
        // A non-null _scheduler means already started, so a repeated doStart only logs.
        // createScheduler must come first because scheduleJob uses _scheduler, and all jobs are
        // registered before start() begins firing triggers.
        if( _scheduler == null )
        {
            createScheduler();
            scheduleJobs();
            _scheduler.start();
            PLLoggerCategory.SERVER_BATCHPROCESS.info( "Started scheduler" );
        }
    }


    @Override
    protected synchronized void doStop() throws Exception
    {
        try
        {
            // Cleared first so startSchedule(type) reports not started instead of reusing stale
            // expressions.
            _schedules = null;
            if( _scheduler != null )
            {
                String[] jobs = _scheduler.getJobNames( "DEFAULT" );
                for( String job: jobs )
                {
                    _scheduler.deleteJob( job, "DEFAULT" );
                }
                // Passing true makes Quartz wait for jobs that are still running to complete
                // before shutdown returns.
                _scheduler.shutdown( true );
                PLLoggerCategory.SERVER_BATCHPROCESS.info( "Stopped scheduler" );
            }
        }
        finally
        {
            // Runs even if deleting jobs or shutdown throws, so the next doStart builds a fresh
            // scheduler; locally running batch processes are then terminated.
            _scheduler = null;
            ( (BatchProcessManagerProxy) PLDependencies.getBatchProcessManager() ).terminateAllProcessesLocally();
        }
    }


    private void createScheduler() throws SchedulerException, IOException
    {
        InputStream is = FileUtil.getFileStream( QuartzScheduler.class, PROPERTIES_FILE );
        Properties props = new Properties();
        // A failure while closing the stream is ignored, since the properties are already loaded.
        props.load( is );
        try
        {
            is.close();
        }
        catch( Exception e ) { /* do nothing */ }
        SchedulerFactory factory = new StdSchedulerFactory( props );
        // The returned scheduler is not yet started; doStart starts it after the jobs are
        // registered.
        _scheduler = factory.getScheduler();
    }


    public String startSchedule( BatchProcessType type, String[] schedules )
    {
        return startSchedule( type, Arrays.asList( schedules ) );
    }


    public String startSchedule( BatchProcessType type, String schedule )
    {
        return startSchedule( type, Collections.singletonList( schedule ) );
    }


    /**
     * Restarts a type from its cached expressions. A type absent from the cache yields a null
     * list, which the private overload reports as not found.
     */
    public String startSchedule( BatchProcessType type ) {
        if (_schedules == null)
          return PLDisplayKeys.Java_Scheduler_NotStarted.localize();     
        
        return startSchedule( type, _schedules.get(type));
    }


    /**
     * Checks run in a fixed order: scheduler not started, then null type, then a null or empty
     * list. Scheduler and cron parse errors are returned as their message text, not thrown.
     * Example: ("0 0 2 * * ?") replaces any existing job for the type with one trigger that fires
     * daily at 02:00:00.
     */
    private String startSchedule( BatchProcessType type, List<String> schedules )
    {
        try
        {
            if( _scheduler == null )
            {
                return PLDisplayKeys.Java_Scheduler_NotStarted.localize();
            }
            if( type == null )
            {
                return PLDisplayKeys.Java_Scheduler_NoType.localize();
            }
            else if ( schedules == null || schedules.size() == 0)
            {
                return PLDisplayKeys.Java_Scheduler_NotFound.localize(type);
            }
            if ( !scheduleJob( type, schedules) )
            {
                return PLDisplayKeys.Java_Scheduler_NotFound.localize(type);
            }
            return null;
        }
        catch( SchedulerException e )
        {
            return e.getMessage();
        }
        catch( ParseException e )
        {
            return e.getMessage();
        }
    }


    /**
     * Leaves _schedules untouched, so startSchedule(type) can later restore the cached schedule.
     */
    public String stopSchedule( BatchProcessType type )
    {
        if( _scheduler == null )
        {
            return PLDisplayKeys.Java_Scheduler_NotStarted.localize();
        }
        try
        {
            if( type == null )
            {
                return PLDisplayKeys.Java_Scheduler_NoType.localize();
            }
            localStopSchedule( type );
            return null;
        }
        catch( SchedulerException e )
        {
            return e.getMessage();
        }
    }


    private void localStopSchedule( BatchProcessType type ) throws SchedulerException
    {
        if( (_scheduler != null) && (type != null))
        {
            // unscheduleJob removes only the trigger named after the code; deleteJob then removes
            // the job together with all its remaining triggers, such as the "-1" and "-2" ones.
            _scheduler.unscheduleJob( type.getCode(), "DEFAULT" );
            _scheduler.deleteJob( type.getCode(), "DEFAULT" );
            if (PLLoggerCategory.SERVER_BATCHPROCESS.isDebugEnabled())
            {
              PLLoggerCategory.SERVER_BATCHPROCESS.debug(PLDisplayKeys.Java_Scheduler_Stopped.localize( type ));
            }
        }
    }


    public String getSchedule( BatchProcessType type )
    {
        if( _scheduler == null )
        {
            return PLDisplayKeys.Java_Scheduler_NotStarted.localize();
        }
        try
        {
            // Live triggers take precedence. With none, for example after stopSchedule, the cached
            // expressions are reported instead: a single one bare, several in list form such as
            // "[0 0 2 * * ?, 0 30 14 * * ?]".
            Trigger[] triggersOfJob = _scheduler.getTriggersOfJob( type.getCode(), "DEFAULT" );
            if( triggersOfJob == null || triggersOfJob.length == 0 )
            {
                List<String> strings = _schedules.get(type);
                if ( strings == null || strings.size() == 0)
                    return "";
                else if ( strings.size() == 1)
                    return strings.get(0);
                else
                    return strings.toString();
            }
            else if( triggersOfJob.length == 1 && triggersOfJob[ 0 ] instanceof CronTrigger )
            {
                return ( (CronTrigger) triggersOfJob[ 0 ] ).getCronExpression();
            }
            else
            {
                List<String> rtnList = new ArrayList<String>();
                for( Trigger trigger : triggersOfJob )
                {
                    // Triggers that are not cron triggers are reported by their name.
                    rtnList.add( trigger instanceof CronTrigger
                                 ? ( (CronTrigger) trigger ).getCronExpression()
                                 : trigger.getName() );
                }
                return rtnList.toString();
            }
        }
        catch( SchedulerException e )
        {
            return e.getMessage();
        }
    }

    private void scheduleJobs() throws ParseException, SchedulerException, FileNotFoundException {

        // The node factory maps XML elements to classes in the scheduler config package.
        ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory( new String[]{ "com.elnovio.pl.system.scheduler.config" } );
        File file = PLConfigResourceKeys.SCHEDULER_CONFIG_XML.getFile();
        PLLoggerCategory.CONFIG.info( "Parsing schedule file " + file );
        InputStream is = new FileInputStream(file);
        Schedule schedule = (Schedule) new PLXMLParser<Schedule>( (XMLNodeFactory) nodeFactory ).parseInputStream( is, file.getName() );
        // The cache is rebuilt from the file each time the scheduler starts.
        initScheduleCache();
        for(int i = 0; i < schedule.getProcessSchedules().size(); i++ )
        {
            ProcessSchedule ps = (ProcessSchedule) schedule.getProcessSchedules().get(i);
            CronSchedule cron = ps.getCronSchedule();
            BatchProcessType bpType = ps.getBatchProcess();
            if( bpType == null)
            {
                // A schedule whose process cannot be resolved is logged and skipped; the others
                // still load.
                PLLoggerCategory.SERVER_BATCHPROCESS.error( PLDisplayKeys.Java_Scheduler_NotFound.localize( ps.getAttributeValue( ProcessSchedule.PROCESS_ATTRIB ) ));
            }
            else
            {
                // Joins the six fields with spaces in Quartz order: seconds, minutes, hours, day
                // of month, month, day of week. For example, 0, 30, 2, *, * and ? give "0 30 2 * *
                // ?". An invalid result throws ParseException out of doStart.
                initializeSchedule( bpType, cron.getSeconds() + " " + cron.getMinutes() + " " + cron.getHours() + " " + cron.getDayofmonth() + " " + cron.getMonth() + " " + cron.getDayofweek());
            }
        }

        for(Map.Entry<BatchProcessType,List<String>> entry: _schedules.entrySet())
        {
            // Schedules one job per type, covering all of its collected expressions.
            scheduleJob(entry.getKey(), entry.getValue());
        }

    }

    private void initScheduleCache() {
        _schedules = new HashMap<BatchProcessType, List<String>>();

    }
    
    /**
     * Appends rather than replaces, so several entries for the same type in the file become
     * several triggers, kept in file order.
     */
    protected void initializeSchedule( BatchProcessType batch, String schedule ) {
      List<String> schedules = _schedules.get(batch);
      if (schedules == null) {
        schedules = new ArrayList<String>();
        _schedules.put(batch, schedules);
      }
      schedules.add(schedule);
    }

    /**
     * Removes any existing job first, so the type code can be registered again as a job name. The
     * first trigger stores the job along with it; later triggers point at that job by name. The
     * list is cached as given.
     */
    boolean /*NOPMD*/ scheduleJob(BatchProcessType type, List<String> schedules)
            throws SchedulerException, ParseException
    {
        // Be a pal and get rid of the old one first, if any

        localStopSchedule( type );
        Class<BatchProcessJob> jobClass = BatchProcessJob.class;
        JobDetail job = new JobDetail( type.getCode(), "DEFAULT", jobClass);

        for (int i = 0; i != schedules.size(); i++)
        {
          CronTrigger newTrigger = createCronTrigger(type, i, schedules.get(i));
          if ( i == 0 ) {
            _scheduler.scheduleJob( job, newTrigger );
          }
          else {
            _scheduler.scheduleJob( newTrigger );
          }
        }

        // Remember the schedule

        _schedules.put( type, schedules );

        if (PLLoggerCategory.SERVER_BATCHPROCESS.isDebugEnabled())
        {
          PLLoggerCategory.SERVER_BATCHPROCESS.debug(PLDisplayKeys.Java_Scheduler_Started.localize(type));
        }
        return true;
    }


    CronTrigger createCronTrigger( BatchProcessType type, int i, String schedule ) throws ParseException
    {
        // Trigger names are the type code for index 0, then the code followed by "-1", "-2" and so
        // on, so each name is unique within the group. setCronExpression throws ParseException for
        // a malformed expression.
        CronTrigger trigger = new CronTrigger( type.getCode() + ((i == 0) ? "" : ("-" + Integer.toString(i))), "DEFAULT", type.getCode(), "DEFAULT" );
        trigger.setCronExpression( schedule );
        return trigger;
    }



    /**
     * Retrieve the earliest next fire time for this process to run
     * @param bType The batch process type 
     * @return The earliest time the process is scheduled to run, null if never
     */
    public Date getEarliestNextExecution(BatchProcessType bType)
    {
      if (_scheduler == null)
        return null;

      try
      {
        Trigger[] triggers = _scheduler.getTriggersOfJob( bType.getCode(), "DEFAULT" );
        if (triggers == null || triggers.length == 0)
          return null;
        
        // Keeps the earliest non-null next fire time; a trigger that returns null is skipped.
        // Example: 03:00, null and 01:00 give 01:00. A SchedulerException also yields null, the
        // same as having no schedule.
        Date nextExecute = null;
        for (Trigger t : triggers)
        {
          if (nextExecute == null)
            nextExecute = t.getNextFireTime();
          else
          {
            Date tmp = t.getNextFireTime();
            nextExecute = ( tmp == null ) ? nextExecute : (tmp.before(nextExecute) ? tmp: nextExecute);
          }
        }
        return nextExecute;
      }
      catch (SchedulerException ignore)
      {
        // Just return null
      }
      
      return null;
    }

    ////////////////////////////////////////////////////
    /// Inner-classes
    ////////////////////////////////////////////////////


    @SuppressWarnings( { "PMD.ClassNamingConventions" } )
    public static final class BatchProcessJob implements Job
    {
        // The job name equals the type code, which getTypeKey maps back to the type. The server id
        // is put in the log MDC so log lines from this thread carry it. An AlreadyRunningException
        // is swallowed so an overlapping firing is not treated as a job failure; any other
        // exception propagates to Quartz.
        @SuppressWarnings( { "PMD.AvoidCatchingThrowable" } )
        public void execute( JobExecutionContext jobExecutionContext ) throws JobExecutionException   //NOPMD
        {
            try
            {
                // put server id for batch processes started by scheduler
                final String serverId = getServerId();
                MDC.put("server", serverId);

                BatchProcessType type = BatchProcessType.getTypeKey(jobExecutionContext.getJobDetail().getName());
                assert (type != null) : "Batch process type not found for " + jobExecutionContext.getJobDetail().getName();
                PLDependencies.getBatchProcessManager().startBatchProcess(type, null);
            }
            // Just ignore ... someone else is running this guy.
            catch( AlreadyRunningException so ) { /* do nothing */ }
        }
    }

    private static String getServerId() {
      // Reads the server id from the InitTab environment.
      return InitTab.getInstance().getEnvironment().getServerId();
    }

}
