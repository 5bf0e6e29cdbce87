/*
 * Declares one method that pairs a class with an ObjectEncoder and returns a TypeBinder, so calls
 * can be chained.
 */
package app.factory;

import encoder.ObjectEncoder;

public interface TypeBinder {
    TypeBinder bind(Class<?> cls, ObjectEncoder handler2);
}
