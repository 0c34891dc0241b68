/*
 * Stand-in for the ads SDK's InitializationStatus (obfuscated name l0.b_2).
 * Part of the plain ads stand-in: initialization always completes.
 */
package l0;

public final class b_2 {
}
