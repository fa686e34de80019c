/*
 * Base for tasks that read the project's WebUtilitiesExtension, looked up on first use and then
 * cached, and that stop the build with a GradleException when a required value is null or a
 * condition is false.
 */
package com.elnovio.pl.web.gradle.tasks;

import com.elnovio.pl.web.gradle.extensions.WebUtilitiesExtension;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.Internal;

abstract class WebTask extends DefaultTask implements WebIncremental
{
  private WebUtilitiesExtension _webUtilitiesExtension;

  WebTask()
  {
  }

  /**
   * Internal keeps Gradle from treating the extension as a task input or output in up-to-date
   * checks.
   */
  @Internal
  WebUtilitiesExtension getExtension()
  {
    if( _webUtilitiesExtension == null )
    {
      // getByType fails if the project has no extension of this type registered.
      _webUtilitiesExtension = getProject().getExtensions().getByType( WebUtilitiesExtension.class );
    }
    return _webUtilitiesExtension;
  }

  /**
   * Both checks stop the build with a GradleException that carries the given message.
   */
  void checkNotNull( Object prop, String message )
  {
    if( prop == null )
    {
      throw new GradleException( message );
    }
  }

  void checkArgument( boolean check, String message )
  {
    if( !check )
    {
      throw new GradleException( message );
    }
  }
}
