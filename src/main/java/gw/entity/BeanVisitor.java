/*
 * Callback interface taking one KeyableBean per visit call.
 */
package gw.entity;

import entity.KeyableBean;

public interface BeanVisitor {
  void visit(KeyableBean bean);
}
