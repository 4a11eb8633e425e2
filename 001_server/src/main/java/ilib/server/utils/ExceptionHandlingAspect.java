package ilib.server.utils;

import ilib.server.persistence.entity.Job;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Catches what a method annotated with {@link ExceptionHandling} throws and logs the annotation's error message,
 * formatted with the ID of the job the method was given, so that its caller goes on. It runs inside the method's
 * transaction (whose advice comes first), so a failure it handles does not roll back the caller's work.
 */
@Aspect
@Component
@Order(Ordered.LOWEST_PRECEDENCE)
public class ExceptionHandlingAspect {

    private static final Logger log = LogManager.getLogger(ExceptionHandlingAspect.class);

    @Around("@annotation(exceptionHandling)")
    public Object handleException(ProceedingJoinPoint joinPoint, ExceptionHandling exceptionHandling) {
        try {
            return joinPoint.proceed();
        } catch (Throwable e) {
            Object jobId = Arrays.stream(joinPoint.getArgs()).filter(arg -> arg instanceof Job).findFirst()
                    .map(job -> ((Job) job).getId()).orElse(null);
            log.error(String.format(exceptionHandling.errorMessage(), jobId), e);
            return null;
        }
    }
}
