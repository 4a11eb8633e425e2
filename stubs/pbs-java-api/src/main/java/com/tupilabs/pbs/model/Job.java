/*
 * Stand-in for the Job model of the PBS Java API (com.tupilabs:pbs-java-api): a job's id and state letter.
 */
package com.tupilabs.pbs.model;

public class Job {

    private String id;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
