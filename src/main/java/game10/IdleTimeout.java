package game10;

public final class IdleTimeout implements Runnable {
    private ConnectTask screen;

    IdleTimeout(ConnectTask screen) {
        this.screen = screen;
    }

    /**
     * After 20 seconds the session is torn down only if its connect attempt is still pending. An
     * interrupt ends the wait early and goes straight to that check.
     */
    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
        }

        if (this.screen.owner.connecting) {
            try {
                // A failing close is ignored so that the state flags below are still cleared.
                Connection2.socket(this.screen.owner).close();
            } catch (Exception e) {
            }

            Connection2.closed = true;
            this.screen.owner.connecting = false;
            this.screen.owner.running = false;
            Connection2.dispatcher.stop();
        }

    }
}
