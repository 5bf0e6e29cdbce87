// Stand-in for the npth crash SDK's table of sessions.
package com.apm.lite;

import java.util.concurrent.ConcurrentHashMap;

public final class e {
    public static final ConcurrentHashMap b = new ConcurrentHashMap();
}
