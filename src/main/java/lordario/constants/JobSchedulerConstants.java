package lordario.constants;

/**
 * This class contains constants for Job Schedulers
 */
public class JobSchedulerConstants {
    /**
     * JobScheduler identifies jobs by this number. Scheduling another job with 101 replaces the
     * pending one, so each job needs its own ID.
     */
    public static final int JOB_ID_NETWORK_CHANGE = 101;
}
