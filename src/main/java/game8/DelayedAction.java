package game8;

public class DelayedAction extends Actor {
}
