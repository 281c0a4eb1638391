package valneria.config.event;

/**
 * Posted on the bus by App when the app comes to the foreground: START every time, preceded by
 * RESUME_IDLE after five minutes or more in the background.
 */
public enum LifeCycleEvent {
    START,
    RESUME_IDLE
}
