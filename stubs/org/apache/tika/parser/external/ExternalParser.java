// Stand-in for Apache Tika: ExternalParser's lambda accessor.
package org.apache.tika.parser.external;

import java.io.InputStream;

public class ExternalParser {
    public static void c(ExternalParser parser, InputStream stream, org.apache.tika.metadata.Metadata metadata) {
    }
}
