/*
 * Declares a runtime-retained annotation whose flags and default text describe null, emptiness and
 * whitespace checks for an annotated element.
 */
package app.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value=RetentionPolicy.RUNTIME)
public @interface Constraint
{
    boolean nonNull() default false;
    
    boolean useDefault() default false;
    
    String defaultValue() default "";
    
    boolean nonEmpty() default false;
    
    boolean nonWhitespace() default false;
}
