/*
 * Stand-in for the ads SDK's OnInitializationCompleteListener (obfuscated name l0.c_2).
 * Part of the plain ads stand-in.
 */
package l0;

public interface c_2 {
    void a(b_2 initializationStatus);
}
