/*
 * Declares the greeting service: greet takes a name and returns a greeting.
 */
package demo.api;

public interface Greeter {
  String greet(String name);
}
