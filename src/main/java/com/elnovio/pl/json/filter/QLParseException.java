/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.elnovio.pl.json.filter;

 public class QLParseException extends RuntimeException {
   public QLParseException(String message) {
     super(message);
   }
 }
