// Stand-in for the Sleep language's Scalar, here only a string value.
package sleep.runtime;

public class Scalar {
    private final String value;

    Scalar(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
