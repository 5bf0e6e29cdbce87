/*
 * Two constants, each holding a fixed integer code set at construction.
 */
package app.auth;

public enum AuthType {

    BPEA_ENTRY(1),
    DIRECT_AUTH(2);

    private final int type;
AuthType(int type){
        this.type = type;
    }
}
