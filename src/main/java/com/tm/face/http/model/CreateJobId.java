package com.tm.face.http.model;

/**
 * Answer of a face-fusion submit: the id of the job to poll.
 */
public class CreateJobId {

    /**
     * The field name is the JSON key "job_id"; renaming it breaks the mapping.
     */
    private String job_id;

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }
}
