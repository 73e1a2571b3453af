package kr.co.velrotor.app.alrimee.http;

import java.util.ArrayList;

/**
 * Runs pushed HttpConnections on their own worker threads, at most MAX_CONNECTIONS at once; the
 * rest wait in order until a running one reports didComplete.
 */
public class ConnectionManager {

    public static final int MAX_CONNECTIONS = 5;

    private static ConnectionManager instance;

    private ArrayList<Runnable> active = new ArrayList<Runnable>();
    private ArrayList<Runnable> queue = new ArrayList<Runnable>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * The runnable always joins the queue first, so runnables start in push order; past
     * MAX_CONNECTIONS it waits for a didComplete.
     */
    public synchronized void push(Runnable runnable) {
        queue.add(runnable);
        if (active.size() < MAX_CONNECTIONS) {
            startNext();
        }
    }

    /**
     * Runs only under the lock that push or didComplete holds.
     */
    private void startNext() {
        if (!queue.isEmpty()) {
            Runnable next = queue.remove(0);
            active.add(next);
            new Thread(next).start();
        }
    }

    /**
     * Every started runnable must report here once, or its slot stays taken and the queue stalls
     * when all five are held.
     */
    public synchronized void didComplete(Runnable runnable) {
        active.remove(runnable);
        startNext();
    }
}
