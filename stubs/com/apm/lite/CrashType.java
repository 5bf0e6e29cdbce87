// Stand-in for the npth crash SDK's crash type: a named kind of crash.
package com.apm.lite;

public final class CrashType {
    private final String name;

    public CrashType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
