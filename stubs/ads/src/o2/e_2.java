/*
 * Stand-in for the consent SDK's FormError (obfuscated name o2.e_2): a = error code,
 * b = message. Part of the plain consent stand-in.
 */
package o2;

public final class e_2 {
    private final int errorCode;
    private final String message;

    public e_2(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int a() {
        return errorCode;
    }

    public String b() {
        return message;
    }
}
