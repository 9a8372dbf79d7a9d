/*
 * Checks reply parsing with no Android runtime or server. BaseModel.parse takes a reply string and
 * a function that turns its result object into a model, and returns an ApiResponse carrying the
 * model as data and the reply's code. One test parses an order with its item, the item's options
 * and the product's option groups. The other parses a sending's payment info.
 */
package app.product2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import model.ApiResponse;
import product2.PaymentInfo;

/** Order replies as the stub server sends them: an order with its item, options and option groups, and a sending's payment. */
public class OrderTest {
    @Test
    public void parsesAnOrderReply() throws Exception {
        // The item option's value is itself a JSON object stored as a string, so it is escaped
        // twice in the Java literal. The parser must keep it as that raw string rather than parse
        // it.
        ApiResponse response = BaseModel.parse("{\"success\":true,\"result\":{\"id\":102,\"code\":\"1102\",\"title\":\"بنر\","
                + "\"status\":4,\"status_title\":\"آماده ارسال\",\"price\":256000,\"total_paid\":256000,\"cancelable\":false,"
                + "\"files\":[\"uploads/orders/102.jpg\"],\"items\":[{\"product_name\":\"بنر\",\"count\":2,\"unit\":\"متر مربع\","
                + "\"width\":1,\"height\":2.5,\"options\":[{\"option_id\":8,\"title\":\"فایل‌ها\",\"type\":8,\"value\":\"{\\\"a\\\":\\\"x.jpg\\\"}\"}]}],"
                + "\"product\":{\"option_groups\":[{\"options\":[{\"id\":8,\"hidden\":true}]}]}}}",
                result -> Order.parse((JSONObject) result));

        Order order = (Order) response.data;
        assertEquals(102, order.id);
        // total_paid in the reply becomes the totalPaid field.
        assertEquals(256000, order.totalPaid, 0);
        assertEquals("uploads/orders/102.jpg", order.files.get(0));
        OrderItem item = order.items.get(0);
        assertEquals(2.5, item.height, 0);
        assertEquals("{\"a\":\"x.jpg\"}", item.options.get(0).value);
        // The hidden flag comes from the product's option groups, not from the item's options,
        // which carry no such flag here.
        assertTrue(order.product.optionGroups.get(0).options.get(0).hidden);
    }

    @Test
    public void readsTheCodeAndPaymentOfASending() throws Exception {
        // The code sits beside result, not inside it, so it is read by BaseModel into
        // response.code while PaymentInfo.parse sees only the result object.
        ApiResponse response = BaseModel.parse("{\"success\":true,\"code\":201,\"result\":{\"id\":3,\"banks\":[\"ملت\"]}}",
                result -> PaymentInfo.parse((JSONObject) result));

        assertEquals(201, response.code);
        assertEquals(3, ((PaymentInfo) response.data).id);
        assertEquals("ملت", ((PaymentInfo) response.data).banks.get(0));
    }
}
