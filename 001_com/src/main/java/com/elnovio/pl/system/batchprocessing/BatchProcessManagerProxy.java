/*
 * Routes batch process management calls either to a wrapped local manager or, on other nodes,
 * through forwardCallWrapExceptions, depending on isBatchServer(). Each overload that takes a
 * BatchProcessType passes the type's code to its String overload, so the routing decision is made
 * once per call. Forwarded calls are named by method name and parameter-type array, and
 * getMethodFromName resolves them against the BatchProcessManager interface, so those arrays must
 * match an interface signature exactly. The wrapped manager always handles start, stop and
 * terminateAllProcessesLocally.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.processes.BatchProcess;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Date;

import org.quartz.CronTrigger;

/**
 * A BatchProcess Proxy
 *
 */
public class BatchProcessManagerProxy
    extends ForwardingProxyBase
    implements BatchProcessManager, ImInUrData
{

  /**
   * The wrapped manager handles a call only when this node is the batch server, except in start,
   * stop and terminateAllProcessesLocally, which use it unconditionally.
   */
  private BatchProcessManager _manager;

  /**
   * Package-private, so other code obtains the proxy through init() rather than building one.
   */
  BatchProcessManagerProxy(BatchProcessManager manager){
    _manager = manager;
  }

  public static void init(){
    // Installs the proxy, wrapping a fresh BatchProcessManagerImpl, as the shared manager returned
    // through PLDependencies.
    PLDependencies.setBatchProcessManager(new BatchProcessManagerProxy( new BatchProcessManagerImpl()));
  }
  public ProcessID startBatchProcess(BatchProcessType type, Object[] args) throws AlreadyRunningException {
    return startBatchProcess(type.getCode(), args);
  }

  public ProcessID startBatchProcess(String type, Object[] args) throws AlreadyRunningException {
    if(isBatchServer()){
      return _manager.startBatchProcess(type, args);
    }
    else{
      // The Class array must equal the interface signature, here (String, Object[]), or the method
      // lookup on the receiving side fails.
      return (ProcessID) forwardCallWrapExceptions("startBatchProcess", new Class[]{String.class, Object[].class}, new Object[]{type,args});
    }
  }

  public ProcessID startBatchProcess(BatchProcess batchProcess) throws AlreadyRunningException {
    if(isBatchServer()){
      return _manager.startBatchProcess(batchProcess);
    }
    else{
      // No forwarding branch exists for a BatchProcess object, so on any other server this call
      // always throws.
      throw new UnsupportedOperationException("Cannot start a staging table batch process on a non-batch server");
    }
  }

  public boolean requestTermination(BatchProcessType type){
    return requestTermination(type.getCode());
  }

  public boolean requestTermination(String type) {
    if(isBatchServer()){
      return _manager.requestTermination(type);
    }
    else{
      return (Boolean) forwardCallWrapExceptions("requestTermination", new Class[]{String.class}, new Object[]{type});
    }
  }

  public boolean requestTermination(ProcessID pid) {
    if(isBatchServer()){
      return _manager.requestTermination(pid);
    }
    else{
      return (Boolean) forwardCallWrapExceptions("requestTermination", new Class[]{ProcessID.class}, new Object[]{pid});
    }
  }

  public ProcessStatus batchProcessStatus(BatchProcessType type){
    return batchProcessStatus(type.getCode());
  }

  public ProcessStatus batchProcessStatus(String type){
    if(isBatchServer()){
      return _manager.batchProcessStatus(type);
    }
    else{
      return (ProcessStatus)forwardCallWrapExceptions("batchProcessStatus", new Class[]{String.class}, new Object[]{type});
    }
  }

  public String batchProcessSchedule(BatchProcessType type)
  {
    return batchProcessSchedule(type.getCode());
  }

  public String batchProcessSchedule(String type)
  {
    if (isBatchServer())
    {
      return _manager.batchProcessSchedule(type);
    }
    else
    {
      return (String)forwardCallWrapExceptions("batchProcessSchedule", new Class[]{String.class}, new Object[] {type});
    }
  }

  public String startSchedule(BatchProcessType type, String schedule) {
    return startSchedule(type.getCode(), schedule);
  }

  public String startSchedule(String type, String schedule) {
    if (isBatchServer())
    {
      return _manager.startSchedule(type, schedule);
    }
    try
    {
      // The cron expression is checked locally before any forwarding. A malformed schedule makes
      // setCronExpression throw ParseException, so nothing is forwarded. A null schedule skips the
      // check and is forwarded as is.
      if (schedule != null)
      {
        CronTrigger test = new CronTrigger();
        test.setCronExpression(schedule);
      }

      return (String)forwardCallWrapExceptions("startSchedule", new Class[]{String.class, String.class}, new Object[] {type, schedule});
    }
    catch (ParseException pe)
    {
      // The parse error text comes back through the same String result a successful forward would
      // return, so callers cannot tell the two apart by type.
      return pe.getMessage();
    }
  }

  public String startSchedule(BatchProcessType type) {
    return startSchedule(type.getCode());
  }

  public String startSchedule(String type) {
    if (isBatchServer())
    {
      return _manager.startSchedule(type);
    }
    return (String)forwardCallWrapExceptions("startSchedule", new Class[]{String.class}, new Object[] {type});
  }

  public String stopSchedule(BatchProcessType type) {
    return stopSchedule(type.getCode());
  }

  public String stopSchedule(String type) {
    if (isBatchServer())
    {
      return _manager.stopSchedule(type);
    }
    return (String)forwardCallWrapExceptions("stopSchedule", new Class[]{String.class}, new Object[] {type});
  }

  public Date batchProcessStarted(BatchProcessType type) {
    return batchProcessStarted(type.getCode());
  }

  public Date batchProcessStarted(String type) {
    if(isBatchServer()){
      return _manager.batchProcessStarted(type);
    }
    else{
      return (Date)forwardCallWrapExceptions("batchProcessStarted", new Class[]{String.class}, new Object[]{type});
    }
  }

  public ProcessStatus batchProcessStatus(ProcessID pid) {
    if(isBatchServer()){
      return _manager.batchProcessStatus(pid);
    }
    else{
      return (ProcessStatus)forwardCallWrapExceptions("batchProcessStatus", new Class[]{ProcessID.class}, new Object[]{pid});
    }
  }

  public void terminateAllProcesses() {
    if(isBatchServer()){
      _manager.terminateAllProcesses();
    }
    else{
      // Null arrays stand for a no-argument method, because Class.getMethod treats a null
      // parameter-type array as empty.
      forwardCallWrapExceptions("terminateAllProcesses", null, null);
    }
  }


  public void terminateAllProcesses(long timePerProcessMillis) {
    if(isBatchServer()){
      _manager.terminateAllProcesses(timePerProcessMillis);
    }
    else{
      // The lookup needs long.class, the primitive class, because getMethod matches exactly and
      // Long.class would not find this overload.
      forwardCallWrapExceptions("terminateAllProcesses", new Class[]{long.class}, new Object[]{timePerProcessMillis});
    }
  }

  public boolean processExists(ProcessID pid) {
    if(isBatchServer()){
      return _manager.processExists(pid);
    }
    else{
      return (Boolean)forwardCallWrapExceptions("processExists", new Class[]{ProcessID.class}, new Object[]{pid});
    }
  }
  
  public Date getNextRun(BatchProcessType type) {
    return this.getNextRun(type.getCode());
  }
  
  public Date getNextRun(String type) {
    if(isBatchServer()) {
      return _manager.getNextRun(type);
    }
    else {
      return (Date)forwardCallWrapExceptions("getNextRun", new Class[]{String.class}, new Object[]{type});
    }
  }
  
  /**
   * Skips both the isBatchServer() check and forwarding, so only processes held by this node's
   * wrapped manager are terminated.
   */
  public void terminateAllProcessesLocally() {
      _manager.terminateAllProcesses();
  }

  @Override
  protected Class getImplementingClass() {
    return BatchProcessManager.class;
  }

  @Override
  protected Method getMethodFromName(String methodName, Class[] paramTypes) throws NoSuchMethodException {
    // Only public methods that match both name and parameter types are found. Any mismatch raises
    // NoSuchMethodException.
    return BatchProcessManager.class.getMethod(methodName, paramTypes);
  }

  @Override
  public void start() throws Exception {
    // start and stop are never forwarded, so each node starts and stops its own wrapped manager.
    _manager.start();
  }

  @Override
  public void stop() throws Exception {
    _manager.stop();
  }

}
