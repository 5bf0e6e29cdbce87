// Stand-in for an SDK's identity key builder: the values IdentityKey copies.
package keys;

public class IdentityKeyBuilder {
    public Object token;
    public Object index;
}
