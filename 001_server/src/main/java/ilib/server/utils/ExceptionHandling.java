/*
 * Method-only annotation kept at runtime, so code can read its errorMessage by reflection; unset
 * messages use the default.
 */
package ilib.server.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ExceptionHandling {

	public String errorMessage() default "An unexpected problem occured.";
}
