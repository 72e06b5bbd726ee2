/*
 * Declares an empty class with no fields, methods or behavior.
 */
package luwa.marlin.eel.migrationtools;

public class MesszeitenVergleich {}
