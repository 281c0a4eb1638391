// Stand-in for the badge interface of the BadgeView library (q.rorbin.badgeview.Badge), which is
// not served by Maven Central: a number badge bound to a view.
package badge;

public interface Badge {

    /** Shows the number; 0 or less hides the badge. */
    Badge setCount(int count);

    /** Corner of the target the badge sits in (Gravity flags, e.g. TOP | END). */
    Badge setGravity(int gravity);
}
