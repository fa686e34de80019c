package gw.currency.fxrate;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A FX Rate that also knows the FXContext that it was retrieved for
 */
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface FXRate extends FXRateContext {

  /** How many units of the *to* currency in the context
   * is equal to one unit of *from* currency in the context.
   * <p>
   * Example1:
   * <p>
   * if {@code from = USD, to = EUR} and {@code rate = 0.89} at the time of fetching the rate,
   * then 1 USD was equal to 0.89 EUR, i.e., 1 US Dollar was 89 Euro cents.
   * <p>
   * Example2:
   * <p>
   * If {@code from = USD, to = JPY} at the time when {@code rate = 105.93}, then 1 US Dollar
   * was worth 105.93 Japanese Yen.
   */
  public BigDecimal getRate();

  /**
   * Time this rate was fetched, which the examples above call "at the time of fetching". It is
   * separate from the market time requested in the context.
   */
  public Date getRetrievedAt();

}
