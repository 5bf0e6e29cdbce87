// Stand-in for Apache Tika: Metadata (the fragment calls a synthetic accessor the served jar lacks).
package org.apache.tika.metadata;

public class Metadata {
}
