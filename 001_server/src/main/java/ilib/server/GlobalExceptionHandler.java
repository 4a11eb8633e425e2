/*
 * Turns exceptions thrown by @RestController handlers into plain-text HTTP responses and logs each
 * one. Spring picks the handler whose declared exception type is nearest to the thrown one.
 * ApiException and validation failures therefore get their own replies, and everything else falls
 * to the catch-all.
 */
package ilib.server;

import ilib.server.utils.ApiException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

@ControllerAdvice(annotations = RestController.class)
public class GlobalExceptionHandler {

    private static final Logger log = LogManager.getLogger();

    @ExceptionHandler(ApiException.class)
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public ResponseEntity<String> handleApiException(Exception ex, WebRequest request) {
        log.error("ApiException encountered: ", ex);
        // The exception message is sent to the client unchanged with status 500.
        return new ResponseEntity<>(ex.getMessage(), new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(Exception.class)
    @Order(Ordered.LOWEST_PRECEDENCE)
    public ResponseEntity<String> handleException(Exception ex, WebRequest request) {
        log.error("Unexpected error: ", ex);
        // Catch-all reply: status 500, with the exception message appended to a fixed request to
        // report the error.
        return new ResponseEntity<>("An unexpected error occured. Please inform the developers: " + ex.getMessage(), new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @Order(Ordered.HIGHEST_PRECEDENCE)
    protected ResponseEntity<String> handleMethodArgumentNotValid(MethodArgumentNotValidException ex, WebRequest request) {
        log.error("Validation Error: ", ex);
        StringBuilder allErrorsString = new StringBuilder("Validation error(s):");
        // Only field errors are listed, each adding one line; a rejected null for a field called
        // name gives "Validation error(s):\nInvalid value submitted for name: null" with status
        // 400.
        ex.getBindingResult().getFieldErrors().forEach(fieldError -> {
            String fieldname = fieldError.getField();
            Object rejectedValue = fieldError.getRejectedValue();
            allErrorsString.append(String.format("\nInvalid value submitted for %s: %s", fieldname, rejectedValue));
        });
        return new ResponseEntity<>(allErrorsString.toString(), HttpStatus.BAD_REQUEST);
    }

}
