/*
 * Two-state mode with the constants Normal and Edit and no attached values.
 */
package valneria.enums;

public enum EEditMode {
    Normal, Edit
}
