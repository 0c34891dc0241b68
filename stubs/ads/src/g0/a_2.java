/*
 * Stand-in for the ads SDK's AdError (obfuscated name g0.a_2): an error code and a message.
 * Part of the plain ads stand-in: no ads are served.
 */
package g0;

public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error message. */
    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}
