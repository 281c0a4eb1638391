package helper;

/**
 * The badge helper HomeActivity hands to its layout binding (variable badgeHelper).
 */
public class BadgeAdapterHelper {
}
