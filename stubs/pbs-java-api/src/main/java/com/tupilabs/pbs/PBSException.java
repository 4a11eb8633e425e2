/*
 * Part of the stand-in for the PBS Java API (com.tupilabs:pbs-java-api): the unchecked error its calls throw.
 */
package com.tupilabs.pbs;

public class PBSException extends RuntimeException {

    private static final long serialVersionUID = 6384201987163520471L;

    public PBSException(String message, Throwable cause) {
        super(message, cause);
    }
}
