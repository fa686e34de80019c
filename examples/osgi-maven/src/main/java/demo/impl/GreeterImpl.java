/*
 * Registers Greeter as a declarative-services component that answers "Hello " followed by the
 * name.
 */
package demo.impl;

import demo.api.Greeter;

import org.osgi.service.component.annotations.Component;

@Component
public class GreeterImpl implements Greeter {
  public String greet(String name) {
    return "Hello " + name;
  }
}
