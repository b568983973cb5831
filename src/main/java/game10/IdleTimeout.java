package game10;

public final class IdleTimeout implements Runnable {
    private ClientLink screen;

    IdleTimeout(ClientLink screen) {
        this.screen = screen;
    }

    /**
     * After 20 seconds the session is torn down only if it is still marked connected. An interrupt
     * ends the wait early and goes straight to that check.
     */
    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
        }

        if (this.screen.session.connected) {
            try {
                // A failing close is ignored so that the state flags below are still cleared.
                Connection2.of(this.screen.session).close();
            } catch (Exception e) {
            }

            Connection2.closed = true;
            this.screen.session.connected = false;
            this.screen.session.loggedIn = false;
            Connection2.dispatcher.stop();
        }

    }
}
