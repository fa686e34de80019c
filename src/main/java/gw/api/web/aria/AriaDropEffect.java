/*
 * Lists the five values that the DROP_EFFECT aria key can carry.
 */
package gw.api.web.aria;

public enum AriaDropEffect {
  COPY,
  MOVE,
  LINK,
  EXECUTE,
  POPUP,
}
