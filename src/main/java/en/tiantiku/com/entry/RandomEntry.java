/*
 * Reply whose data is a single string beside the code.
 */
package en.tiantiku.com.entry;

public class RandomEntry {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
