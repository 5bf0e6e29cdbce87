// Stand-in for the npth crash SDK's report uploader.
package com.apm.lite.j;

public class e {
    private static final e INSTANCE = new e();

    public static e a() {
        return INSTANCE;
    }

    public void f(Object report) {
    }
}
