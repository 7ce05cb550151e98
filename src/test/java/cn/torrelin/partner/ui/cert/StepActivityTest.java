/*
 * Robolectric tests that walk a store through the certification steps, from the agreement to the
 * SMS code, and check what the stub server stored and what InfoFragment shows afterwards. open()
 * logs in, taps the store in the depots list and keeps the screen it started in the activity
 * field. Every other step helper works on the newest fragment that has a view, through top(),
 * view(), type() and next(), so open() must run first. toLastStep and toVerify chain the step
 * helpers in the order the screens appear, because each helper waits for the next step's fragment
 * before the following helper fills it.
 */
package cn.torrelin.partner.ui.cert;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.boxing_impl.ui.BoxingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.model.Depot;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.user.DepotsFragment;
import cn.torrelin.partner.widget.ErrorEditText;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class StepActivityTest {
    private static final String BOSS = "13800000001";
    private Server server;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Glide keeps a process-wide singleton, so tearing it down before each test stops image
        // requests from an earlier test carrying over.
        com.bumptech.glide.Glide.tearDown();
        // The server handle is kept for the captcha, SMS, OSS and settlement checks the tests make
        // later.
        server = Host.start();
    }

    /** The user opens "my stores" and taps the store's row. */
    private void open(String phone, String store) {
        Host.login(phone);
        FragmentActivity depots = Host.open(DepotsFragment.class);
        Host.click(depots, store);
        // The store's row starts another screen; that started screen is the one all the step
        // helpers search for fragments.
        activity = Host.start(Host.next(depots));
    }

    /** The texts InfoFragment shows for a store, hosted as InfoItemClickListener opens it. */
    private List<String> info(String store) {
        // The Depot carries only the store code in its second argument, with the other fields left
        // blank or 1.
        FragmentActivity host = Host.start(new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra("KEY_VALUE", new Depot("", store, 1, "", "")).putExtra(FragmentParentActivity.KEY_FRAGMENT, InfoFragment.class));
        // Reading waits for more than three texts, so the list holds the loaded info and not an
        // early, partly filled screen.
        Host.waitFor(() -> Host.texts(host).size() > 3);
        return Host.texts(host);
    }

    private Fragment top() {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        // The scan walks back from the newest fragment and returns the first one with a view,
        // skipping fragments that are kept without one. The loop has no lower bound, so if no
        // fragment has a view, get(-1) throws.
        for (int i = all.size() - 1; ; i--) if (all.get(i).getView() != null) return all.get(i);
    }

    private void waitFor(Class<?> step) {
        Host.waitFor(() -> step.isInstance(top()));
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        View v = view(id);
        (v instanceof ErrorEditText ? ((ErrorEditText) v).getEditText() : (EditText) v).setText(text);
    }

    private void next(Class<?> step) {
        // next() clicks the step's button and then blocks until the given step's fragment is on
        // top, so callers never fill a form that is still leaving.
        view(R.id.btn).performClick();
        waitFor(step);
    }

    private void agree() {
        ((CheckBox) view(R.id.tv_private)).setChecked(true);
        // The button starts out disabled on the agreement step (see privateStepNeedsTheAgreement),
        // so the box is ticked before next() clicks.
        next(ContactInfoFragment.class);
    }

    private void contact(String idCard) {
        type(R.id.edit_phone, "13912345678");
        type(R.id.edit_name, "李四");
        type(R.id.edit_lawyer, "王五");
        type(R.id.edit_host_name, "13987654321");
        type(R.id.edit_host_id, idCard);
        // The click is not followed by a wait, because a refused ID number keeps this step open.
        // Callers decide which outcome to wait for.
        view(R.id.btn).performClick();
    }

    private void enterprise() {
        ((ErrorEditText) view(R.id.edit_type)).getEditText().performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // Clicking position 1, the second entry, goes through the list's own adapter view, so the
        // fragment's item listener fires as it would on a tap.
        popup.getListView().performItemClick(popup.getListView().getAdapter().getView(1, null, popup.getListView()), 1, 1);
        type(R.id.edit_name, "北国商贸有限公司");
        type(R.id.edit_number, "91130100MA0000001X");
        next(EnterpriseInfo2Fragment.class);
    }

    private void account() {
        type(R.id.edit_card_no, "6222020000000001");
        type(R.id.edit_name, "北国商贸有限公司");
        type(R.id.edit_bank_union_id, "102121000010");
        next(UploadIdFragment.class);
    }

    /** Picks an image through the Boxing stand-in, which hands a file on from the system picker. */
    private void pick(int photo) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // A real 320×240 JPEG is written to disk so the app has an image it can decode and
        // compress. idPhotosAreCompressedAndUploaded later checks the uploaded bytes.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
        view(photo).performClick();
        // The step screen starts Boxing for a result. Boxing is built from that same intent, so it
        // sees the options the app gave it.
        ShadowActivity.IntentForResult boxing = shadowOf(activity).getNextStartedActivityForResult();
        BoxingActivity picker = Robolectric.buildActivity(BoxingActivity.class, boxing.intent).setup().get();
        // Boxing in turn starts the system picker for a result. Answering it with RESULT_OK and
        // the file's Uri makes Boxing set its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Boxing's result code and intent are then delivered to the step screen under Boxing's
        // request intent, completing the round trip.
        shadowOf(activity).receiveResult(boxing.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void photos(Class<?> step) throws Exception {
        // A user picks after the step's OSS token has come back, which the uploads need.
        Host.waitFor(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(top(), "uploadImageViewModel"), "mTokenEntity") != null);
        pick(R.id.photo_1);
        pick(R.id.photo_2);
        // The two picks fill both photo slots of the step before its button is pressed.
        next(step);
    }

    /** Fills every step up to the last one, VerifyIdFragment. */
    private void toLastStep(String store) throws Exception {
        open(BOSS, store);
        agree();
        contact("130102199003070011");
        // contact() does not wait, so the wait for the enterprise step is made here.
        waitFor(EnterpriseInfoFragment.class);
        enterprise();
        account();
        // photos() runs twice: the ID photos lead to the enterprise certificate step, and those
        // photos lead to VerifyIdFragment.
        photos(UploadEnterpriseCertFragment.class);
        photos(VerifyIdFragment.class);
    }

    private void toVerify(String store) throws Exception {
        toLastStep(store);
        // The captcha image must be loaded before the answer is typed, and the test reads that
        // answer from the server.
        Host.waitFor(() -> ((ImageView) view(R.id.icon)).getDrawable() != null);
        type(R.id.edit, server.bankCaptcha());
        // The SMS recorded before the click lets the wait tell a newly sent code from one left by
        // an earlier request, including when none was sent (null).
        String before = server.lastSms(BOSS);
        view(R.id.btn_code).performClick();
        Host.waitFor(() -> server.lastSms(BOSS) != null && !server.lastSms(BOSS).equals(before));
    }

    @Test
    public void privateStepNeedsTheAgreement() {
        open(BOSS, "S0011");
        waitFor(PrivateFragment.class);
        assertFalse(view(R.id.btn).isEnabled());
        agree();
        // After the agreement, the first child of the step2 indicator becomes selected.
        assertTrue(((LinearLayout) activity.findViewById(R.id.step2)).getChildAt(0).isSelected());
    }

    @Test
    public void contactStepIsSentAndShownAgain() {
        open(BOSS, "S0011");
        agree();
        contact("130102199003070011");
        waitFor(EnterpriseInfoFragment.class);
        List<String> info = info("S0011");
        // The whole list is given as the failure message, so a miss shows what InfoFragment did
        // display.
        assertTrue(info.toString(), info.contains("对外联系人电话 13912345678"));
        assertTrue(info.contains("对外联系人姓名 李四"));
        assertTrue(info.contains("企业股东手机 13987654321"));
    }

    @Test
    public void refusedFieldKeepsTheContactStep() {
        open(BOSS, "S0010");
        agree();
        // A four-digit ID number is refused with a dialog, and the screen stays on the contact
        // step.
        contact("1301");
        Host.waitFor(() -> Host.dialogTexts().contains("身份证号格式不正确"));
        assertTrue(top() instanceof ContactInfoFragment);
    }

    @Test
    public void enterpriseStepGivesTheAccountItsType() {
        open(BOSS, "S0011");
        agree();
        contact("130102199003070011");
        waitFor(EnterpriseInfoFragment.class);
        enterprise();
        // Choosing the enterprise type fills the type field on the account step with 对公账户.
        assertEquals("对公账户", ((ErrorEditText) view(R.id.edit_type)).getText().toString());
        assertTrue(info("S0011").contains("营业执照号 91130100MA0000001X"));
    }

    @Test
    public void accountStepIsSent() {
        open(BOSS, "S0011");
        agree();
        contact("130102199003070011");
        waitFor(EnterpriseInfoFragment.class);
        enterprise();
        account();
        assertTrue(info("S0011").contains("联行号 102121000010"));
    }

    @Test
    public void idPhotosAreCompressedAndUploaded() throws Exception {
        open(BOSS, "S0011");
        agree();
        contact("130102199003070011");
        waitFor(EnterpriseInfoFragment.class);
        enterprise();
        account();
        int before = server.ossKeys().size();
        photos(UploadEnterpriseCertFragment.class);
        List<String> keys = server.ossKeys();
        // The two picks add exactly two objects to the OSS stub.
        assertEquals(before + 2, keys.size());
        byte[] jpeg = server.ossObject(keys.get(keys.size() - 1));
        // JPEG data begins with the 0xFF marker byte, so the stored object is a JPEG and not the
        // raw file passed on.
        assertEquals((byte) 0xFF, jpeg[0]);
        // The texts are joined because the photo entry holds a full URL, and only its label and
        // host are checked.
        assertTrue(String.join("|", info("S0011")).contains("身份证照片2 http://127.0.0.1"));
    }

    @Test
    public void enterprisePhotosAreUploaded() throws Exception {
        toLastStep("S0011");
        assertTrue(String.join("|", info("S0011")).contains("企业资质照片2 http://127.0.0.1"));
    }

    @Test
    public void smsCodeSubmitsTheStore() throws Exception {
        // The code sent to the boss's phone is typed back, which moves the store to APPLYING on
        // the server.
        toVerify("S0012");
        type(R.id.edit_code, server.lastSms(BOSS));
        next(ResultFragment.class);
        assertTrue(Host.texts(activity).contains("等待审核"));
        assertEquals("APPLYING", server.settlement("S0012"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        toVerify("S0011");
        // Whichever code was sent, the typed one differs from it: 000000 unless that was the code
        // sent, otherwise 111111.
        type(R.id.edit_code, "000000".equals(server.lastSms(BOSS)) ? "111111" : "000000");
        view(R.id.btn).performClick();
        Host.waitFor(() -> Host.dialogTexts().contains("验证码错误"));
        assertTrue(top() instanceof VerifyIdFragment);
        // A refused code leaves the store's settlement NONACTIVATED.
        assertEquals("NONACTIVATED", server.settlement("S0011"));
    }

    @Test
    public void refusedApplicationShowsTheFailureOverTheSavedForms() {
        // Another account opens S0003, which goes straight to ResultFragment.
        open("13800000003", "S0003");
        waitFor(ResultFragment.class);
        assertTrue(Host.texts(activity).contains("无法完成操作"));
        // The earlier step fragments stay in the manager behind the result. They are found by type
        // because top() would return the result.
        EnterpriseInfoFragment form = (EnterpriseInfoFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EnterpriseInfoFragment).findFirst().get();
        // The saved forms fill in after they appear, so the test waits for the licence number
        // before reading any field.
        Host.waitFor(() -> field(form.getView(), R.id.edit_number).length() > 0);
        assertEquals("上海卓林陆家嘴商贸有限公司", field(form.getView(), R.id.edit_name));
        assertTrue(Host.texts(form.getView()).contains("营业执照号与企业名称不符"));
        // The saved types go to the type fields, the other options to theirs.
        assertEquals("企业", field(form.getView(), R.id.edit_type));
        View account = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EnterpriseInfo2Fragment).findFirst().get().getView();
        assertEquals("对公账户", field(account, R.id.edit_type));
        assertEquals("6225880000000003", field(account, R.id.edit_card_no));
    }

    private static String field(View form, int id) {
        // Only ErrorEditText fields can be read this way.
        return ((ErrorEditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void openAndApplyingStoresShowTheirResult() {
        open(BOSS, "S0001");
        waitFor(ResultFragment.class);
        assertTrue(Host.texts(activity).contains("已成功开通网上银行清算账户"));
        // A second open() in the same test replaces the activity field with the new store's
        // screen.
        open(BOSS, "S0005");
        waitFor(ResultFragment.class);
        assertTrue(Host.texts(activity).contains("等待审核"));
    }

    @Test
    public void infoShowsTheStoresSettlementInfo() {
        Host.login(BOSS);
        List<String> info = info("S0003");
        // The info screen shows saved settlement data for a store without going through the steps
        // first.
        assertTrue(info.toString(), info.containsAll(List.of("基础资料", "企业名称 上海卓林陆家嘴商贸有限公司", "银行卡号 6225880000000003")));
    }
}
