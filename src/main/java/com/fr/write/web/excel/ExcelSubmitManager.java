package com.fr.write.web.excel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

/**
 * The running Excel submit processes by process id, and the queues that let the processes of one
 * task submit one after the other.
 */
public class ExcelSubmitManager {
    /**
     * The processes by their id.
     */
    public static final Map PROCESS_TABLE = new Hashtable();

    /**
     * A plain HashMap: every access is inside a static synchronized method, under the class lock.
     */
    private static final Map<String, LinkedList<String>> TASK_QUEUES = new HashMap<String, LinkedList<String>>();

    private ExcelSubmitManager() {
    }

    public static SubmitProcess getSubmitProcess(String processID) {
        // A null id looks nothing up, as a Hashtable throws on null keys.
        return processID == null ? null : (SubmitProcess) PROCESS_TABLE.get(processID);
    }

    public static void removeSubmitProcess(String processID) {
        if (processID != null) {
            PROCESS_TABLE.remove(processID);
        }
    }

    /**
     * Puts the process at the end of the queue of the task.
     */
    public static synchronized void addTaskQueue(String taskID, String processID) {
        LinkedList<String> queue = TASK_QUEUES.get(taskID);
        if (queue == null) {
            queue = new LinkedList<String>();
            TASK_QUEUES.put(taskID, queue);
        }
        // A process is queued at most once; adding it again keeps its place.
        if (!queue.contains(processID)) {
            queue.addLast(processID);
        }
    }

    /**
     * Whether the process is the first of the queue of the task (or in no queue), so it may run.
     */
    public static synchronized boolean isAheadInQueue(String taskID, String processID) {
        LinkedList<String> queue = TASK_QUEUES.get(taskID);
        // With queue [a, b], a may run and b waits. A process c in no queue may always run.
        return queue == null || queue.isEmpty() || queue.getFirst().equals(processID) || !queue.contains(processID);
    }

    public static synchronized void removeTaskQueue(String taskID, String processID) {
        LinkedList<String> queue = TASK_QUEUES.get(taskID);
        if (queue != null) {
            queue.remove(processID);
            // Empty queues are dropped, so the map holds only tasks that have queued processes.
            if (queue.isEmpty()) {
                TASK_QUEUES.remove(taskID);
            }
        }
    }
}
