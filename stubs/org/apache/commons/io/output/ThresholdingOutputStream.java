// Stand-in for commons-io: a stream that switches at a size threshold.
package org.apache.commons.io.output;

public class ThresholdingOutputStream {
}
