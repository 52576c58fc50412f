// Stand-in for the Mob SMS verification SDK (host not rebuilt): the code is written to the log.
package cn.smssdk;

/** Receives the results of SMSSDK requests on a worker thread. */
public class EventHandler {
    /** data: on RESULT_COMPLETE the event's answer, on RESULT_ERROR a Throwable whose message is JSON with "status". */
    public void afterEvent(int event, int result, Object data) {
    }
}
