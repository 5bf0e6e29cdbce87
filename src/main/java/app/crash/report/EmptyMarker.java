/*
 * Abstract class with no members, so it can only be subclassed or used as a type.
 */
package app.crash.report;

public abstract class EmptyMarker {}
