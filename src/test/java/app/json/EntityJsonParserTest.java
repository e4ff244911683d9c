/*
 * Checks the reader for the reply envelope. getResultCode returns the "Code" field.
 * getErrorMessage returns "" when Code is 0 and "Msg" otherwise. A nonzero code without a Msg
 * makes it throw.
 */
package app.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityJsonParserTest {

    @Test
    public void readsTheEnvelopeCodeAndItsMessageOnlyOnError() throws Exception {
        JSONObject ok = new JSONObject("{\"Code\":0,\"Msg\":\"ignored\",\"Data\":[]}");
        assertEquals(0, EntityJsonParser.getResultCode(ok));
        // Msg is present here but Code is 0, so the message is not read and "" comes back.
        assertEquals("", EntityJsonParser.getErrorMessage(ok));
        JSONObject refused = new JSONObject("{\"Code\":1,\"Msg\":\"密码错误\"}");
        assertEquals(1, EntityJsonParser.getResultCode(refused));
        assertEquals("密码错误", EntityJsonParser.getErrorMessage(refused));
    }

    @Test(expected = JSONException.class)
    public void anErrorWithoutMessageIsAParseError() throws Exception {
        // Code -1 with no Msg field: the test expects a JSONException, not an empty string.
        EntityJsonParser.getErrorMessage(new JSONObject("{\"Code\":-1}"));
    }
}
