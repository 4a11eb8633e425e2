package ilib.server.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) //shape of annotation accessible at runtime 
@Target(ElementType.METHOD) // can only be used on method declarations
public @interface LogExecution {

}
