package shop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type of the shop.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Marker
{
  /**
   * The label.
   *
   * @return the label
   */
  String value() default "none";

  /**
   * The rank.
   *
   * @return the rank
   */
  int rank() default 1;
}
