// Stand-in for commons-io: a three-argument function that may throw IOException.
package org.apache.commons.io.function;

import java.io.IOException;

public interface IOTriFunction {
    Object apply(Object first, Object second, Object third) throws IOException;
}
