/*
 * Runtime-retained annotation giving bounds and an optional default for a numeric value; bounds
 * default to the full finite double range.
 */
package app.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NumericRange
{
  double maxValue() default Double.MAX_VALUE;
  double defaultValue() default 0.0D;
  boolean useDefault() default false;
  double minValue() default -Double.MAX_VALUE;
}
