// Stand-in for the Sleep language's SleepUtils: makes scalars.
package sleep.runtime;

public class SleepUtils {
    public static Scalar getScalar(String value) {
        return new Scalar(value);
    }

    public static Scalar getEmptyScalar() {
        return new Scalar("");
    }
}
