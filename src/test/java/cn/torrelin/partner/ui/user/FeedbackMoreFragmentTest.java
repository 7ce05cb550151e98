/*
 * Checks the price-feedback form against the stub server. A malformed price is rejected with a
 * toast. A valid price is stored with each form field under its own key, and a form with a
 * required field empty keeps its button disabled and sends nothing. setUp logs in a seeded user
 * and opens the form fresh for each test. The tests count the server's stored feedbacks before and
 * after a click, so entries already on the server do not affect the result.
 */
package cn.torrelin.partner.ui.user;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMoreFragmentTest {
    private Server server;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        server = Host.start();
        Host.logIn("13800000003");
        activity = Host.open(FeedbackMoreFragment.class);
    }

    /**
     * Sets the text straight on the EditText with that id, without key events.
     */
    private void type(int id, String text) {
        activity.<EditText>findViewById(id).setText(text);
    }

    @Test
    public void priceFeedbackIsSentInFenAndStoredByTheServer() {
        type(R.id.edit_name, "五粮液 52度 500ml");
        type(R.id.edit_p_code, "6901001");
        type(R.id.edit_c_code, "6901234567890");
        type(R.id.edit_achole, "52");
        type(R.id.edit_attr, "500ml");
        // "abc" is not a number, so this click must stop at the format check; the count taken next
        // is checked only after the second, valid click.
        type(R.id.edit_price, "abc");
        type(R.id.edit_price_source, "批发市场");
        int before = server.priceFeedbacks().size();
        activity.findViewById(R.id.btn).performClick();
        assertEquals("价格输入格式错误", ShadowToast.getTextOfLatestToast());

        // 2.10 yuan must reach the server as the string "210", the price in fen (hundredths of a
        // yuan); the form closing is what signals the send finished.
        type(R.id.edit_price, "2.10");
        activity.findViewById(R.id.btn).performClick();
        Host.waitFor(activity::isFinishing);
        assertEquals(before + 1, server.priceFeedbacks().size());
        // The new feedback sits at index before, the first position past the count taken earlier.
        Map<String, Object> saved = server.priceFeedbacks().get(before);
        assertEquals("210", saved.get("quote"));
        assertEquals("6901001", saved.get("treminalCode"));
        assertEquals("五粮液 52度 500ml", saved.get("treminalName"));
        assertEquals("6901234567890", saved.get("treminalCodeIso"));
        assertEquals("52", saved.get("alcohol"));
        assertEquals("500ml", saved.get("specification"));
        assertEquals("批发市场", saved.get("priceSource"));
    }

    @Test
    public void formWithARequiredFieldEmptySendsNothing() {
        type(R.id.edit_name, "五粮液 52度 500ml");
        type(R.id.edit_p_code, "6901001");
        type(R.id.edit_c_code, "6901234567890");
        type(R.id.edit_price, "1025.5");
        // edit_achole and edit_attr stay empty in this test, yet typing edit_price_source alone
        // enables the button below, so those two fields do not gate it.
        assertFalse(activity.findViewById(R.id.btn).isEnabled());
        int before = server.priceFeedbacks().size();
        activity.findViewById(R.id.btn).performClick();
        Host.waitFor(() -> true);
        assertEquals(before, server.priceFeedbacks().size());
        type(R.id.edit_price_source, "批发市场");
        assertTrue(activity.findViewById(R.id.btn).isEnabled());
    }
}
