// Stand-in for commons-io: a supplier that may throw IOException.
package org.apache.commons.io.function;

import java.io.IOException;

public interface IOSupplier {
    Object get() throws IOException;
}
