/*
 * Pairs the id -1 with a display label for non-safe-ordered messages.
 */
package gw.api.messaging;

public interface MessagingConstants {
  int NON_SAFE_ORDERED_OBJECT_ID = -1;
  String NON_SAFE_ORDERED_OBJECT_NAME = "Non-safe-ordered messages";
}
