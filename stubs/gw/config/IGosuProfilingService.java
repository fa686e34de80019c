// Stand-in for the scripting-language runtime's profiling service (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public interface IGosuProfilingService
{
  void completed( long startTime, long endTime, String path, String location, int count, long waitTime );
}
