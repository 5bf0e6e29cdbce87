// Stand-in for commons-io: a function that may throw IOException.
package org.apache.commons.io.function;

import java.io.IOException;

public interface IOFunction {
    Object applyToOutput(Object output) throws IOException;
}
