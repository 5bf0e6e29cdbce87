// Stand-in for commons-io: an unsynchronized byte buffer.
package org.apache.commons.io.output;

public class UnsynchronizedByteArrayOutputStream {
}
