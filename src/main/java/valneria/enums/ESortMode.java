/*
 * Sort mode with two states, Normal and Edit, and no attached values.
 */
package valneria.enums;

public enum ESortMode {
    Normal, Edit
}
