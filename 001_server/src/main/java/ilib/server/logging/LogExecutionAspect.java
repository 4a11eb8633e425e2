/*
 * Wraps each call of a method annotated with LogExecution, times it with the wall clock and logs
 * the method's short signature and the elapsed milliseconds at info level, whether the call
 * returns or throws.
 */
package ilib.server.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

/**
 * Logs each call of a method annotated with {@link LogExecution}: its name and how long it took.
 */
@Aspect
@Component
public class LogExecutionAspect {

    private static final Logger log = LogManager.getLogger(LogExecutionAspect.class);

    @Around("@annotation(ilib.server.logging.LogExecution)")
    public Object logExecution(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.currentTimeMillis();
        try {
            return joinPoint.proceed();
        } finally {
            log.info(String.format("%s executed in %d ms", joinPoint.getSignature().toShortString(),
                    System.currentTimeMillis() - start));
        }
    }
}
