package gw.api.iterator;

import gw.api.financials.IMoney;
import gw.api.financials.IPairedMoney;

import java.math.BigDecimal;

/**
 * Represents the summary results, essentially number(s) / math results of the iterator
 */
public class IteratorSumResult {

  private final IMoney _money;
  private final BigDecimal _number;

  /**
   * A null argument gives a result where isMoney, isNumber and isPairedMoney are all false.
   */
  public IteratorSumResult(IMoney money) {
    _money = money;
    _number = null;
  }

  public IteratorSumResult(BigDecimal number) {
    _number = number;
    _money = null;
  }

  /**
   * A paired amount is held in _money, so isMoney is also true for it. Test isPairedMoney first
   * when telling the two apart.
   */
  public IteratorSumResult(IPairedMoney pairedMoney) {
    _number = null;
    _money = pairedMoney;
  }
  /**
   * @return true if this instance has single Money math result
   */
  public boolean isMoney() {
    return _money != null;
  }

  /**
   * @return true if this instance has single number math result
   */
  public boolean isNumber() {
    return _number != null;
  }

  /**
   * @return true if this instance has two types of Money math results
   */
  public boolean isPairedMoney() {
    return _money instanceof IPairedMoney;
  }

  public IMoney getMoney() {
    return _money;
  }

  public BigDecimal getNumber() {
    return _number;
  }

  public IPairedMoney getPairedMoney() {
    // Returns null when no money is held, and throws ClassCastException when the money held is a
    // plain IMoney.
    return (IPairedMoney) _money;
  }
}
