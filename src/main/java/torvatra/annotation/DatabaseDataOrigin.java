package torvatra.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a generated field with the database column it was generated from.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseDataOrigin
{
    /**
     * @return the database schema, empty if unknown
     */
    String schema() default "";

    /**
     * @return the database entity (table)
     */
    String entity() default "";

    /**
     * @return the database attribute (column)
     */
    String attribute();
}
