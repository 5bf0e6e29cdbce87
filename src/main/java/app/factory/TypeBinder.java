package app.factory;

import encoder.Handler2;

public interface TypeBinder {
    /**
     * Returns a TypeBinder, so several bind calls can be chained in one expression.
     */
    TypeBinder bind(Class<?> cls, Handler2 handler2);
}
