/*
 * Offers one static method whose empty body makes calling it have no effect.
 */
package app.util;

public class UiHelper {
    public static void doNothing() {
    }
}
