/*
 * Job lifecycle states; Job stores them by constant name.
 */
package ilib.server.persistence.entity;

public enum JobStatus {
	RUNNING_OR_PENDING, FINISHED_SUCCESS, POST_PROCESSING, FINISHED_CANCELED, FINISHED_ERROR;
}
