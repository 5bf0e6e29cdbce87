// Stand-in for the Alipay security SDK's value supplier handed to the cached config fetch.
package providers;

public class ValueSupplier {
}
