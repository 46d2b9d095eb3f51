/*
 * Reply to a profile change, holding a status code, a message and the avatar address in data.
 */
package en.tiantiku.com.entry;

public class AmendEntry {
    private int code;
    private String msg;
    // 头像地址
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
