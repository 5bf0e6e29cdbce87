// Stand-in for an SDK's token type held by IdentityKey.
package app.crash.report;

public class Token {
}
