// Stand-in for the scripting-language runtime's initializer that binds services in the kernel (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public interface ServiceKernelInit
{
  void init( ServiceKernel kernel );
}
