/*
 * Reply to an order request, holding a code, a message and the order info string in data.
 */
package en.tiantiku.com.entry;

public class PayEntry {
    private int code;
    private String message;
    // 支付宝订单信息
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
