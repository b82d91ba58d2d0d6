/*
 * Runnable that calls requestAllocation(true) on its TurnClient, so the request runs on its own
 * thread.
 */
package unnamed;

final class AllocateTask implements Runnable {

    private final TurnClient turnClient;

    public AllocateTask(TurnClient turnClient) {
        this.turnClient = turnClient;
    }

    @Override
    public final void run() {
        turnClient.requestAllocation(true);
    }
}
