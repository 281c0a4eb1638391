package model;

/**
 * Red-dot state of one badge, stored as JSON in the preferences: unread = totalCount - readCount.
 */
public class BadgeState {
    public int totalCount = 0;
    public int readCount = 0;

    public BadgeState() {
    }
}
