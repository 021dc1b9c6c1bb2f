/*
 * Drives the company side of a chat from the message tab under Robolectric, with NimPeer and
 * RtcPeer acting as the candidate and RecruitServer holding the rows that assertions read. Each
 * test starts from MessagingJobsTest.startUp and ends with MessagingJobsTest.cleanUp, so the two
 * classes share one starting state. Most tests open the conversation with account p_301 through
 * chatWithWangLei, act through the shared Driver, then wait on visible text, on the latest IM
 * content for an account, or on a server row. The helpers own, ownIn and shown search the window's
 * view tree and treat list rows apart, because rows reuse view ids.
 */
package com.lorrera.recruit;

import static com.lorrera.recruit.Driver.clickInDialog;
import static com.lorrera.recruit.Driver.row;
import static com.lorrera.recruit.MessagingJobsTest.field;
import static com.lorrera.recruit.MessagingJobsTest.openChatWith;
import static com.lorrera.recruit.MessagingJobsTest.openMessages;
import static com.lorrera.recruit.MessagingJobsTest.recent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.alivc.rtc.RtcPeer;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ChatAddressActivity;
import com.lorrera.recruit.view.ChatCommonPhrasesActivity;
import com.lorrera.recruit.view.ChatExampleWordActivity;
import com.lorrera.recruit.view.ErWeiMaScanActivity;
import com.lorrera.recruit.view.IMUploadImageActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.VideoInterviewActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.CustomTextImageMix;
import com.netease.nimlib.NimPeer;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/**
 * Jobs 26, 28 and 30 from a conversation of the message tab: chat and its actions, greeting and
 * common phrases, the video interview (the other side through NimPeer and RtcPeer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ChatJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Driver and
     * current-screen tracking.
     */
    private final Driver d = new Driver();
    /**
     * Set by chatWithWangLei or by a login; the blocking-peer test needs it to return to the
     * message tab after leaving the chat.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Shared with MessagingJobsTest so both classes begin each test from the same state;
        // cleanUp in tearDown is its counterpart.
        MessagingJobsTest.startUp();
    }

    @After
    public void tearDown() {
        MessagingJobsTest.cleanUp();
    }

    private ChatActivity chatWithWangLei() {
        // Logs in and shows the message tab; main is kept so later steps can return to it.
        main = openMessages(d);
        // Opens the conversation whose row shows this display name and returns the chat screen.
        return openChatWith(d, "王磊");
    }

    /**
     * Scans the IM recent-contact list for the account and returns the content of its latest
     * message, or null when no conversation with that account exists yet; tests poll this to check
     * what actually went out over IM rather than what the screen shows.
     */
    private static String lastImContent(String account) {
        for (RecentContact c : recent()) {
            if (c.getContactId().equals(account)) {
                return c.getContent();
            }
        }
        return null;
    }

    /** Whether a shown view with this id lies under v (list rows reuse ids). */
    private static boolean shown(View v, int id) {
        // isShown is false when any ancestor is hidden, so the search stops here and never reports
        // a view inside a closed panel.
        if (!v.isShown()) {
            return false;
        }
        if (v.getId() == id) {
            return true;
        }
        // Depth-first over the children, returning true at the first shown descendant with the id,
        // so a match in any list row counts.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shown(g.getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen's own view with this id, not one of a list row. */
    private View own(int id) {
        // Starts from the decor view of the Driver's current activity, so own must be called while
        // the wanted screen is on top.
        View v = ownIn(d.current().getWindow().getDecorView(), id);
        if (v == null) {
            // Fails with the screen's name instead of leaving a null to fail later at
            // performClick.
            throw new AssertionError("no view " + id + " on " + d.screen());
        }
        return v;
    }

    private static View ownIn(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        // RecyclerView subtrees are skipped, so ids reused by message rows never shadow the
        // screen's own view with that id; other groups are walked depth-first in child order and
        // the first match wins.
        if (v instanceof android.view.ViewGroup && !(v instanceof android.support.v7.widget.RecyclerView)) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = ownIn(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Down time and event time are the same, at local point (10, 10) with no meta state; only the
     * action differs between the press and the release sent to the mic.
     */
    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    // ------------------------------------------------------------------ J26

    @Test
    public void j26ChatSendsTextReceivesRepliesAndShowsReadReceipts() {
        // The chat history and the job linked to this conversation must load before anything is
        // sent.
        ChatActivity chat = chatWithWangLei();
        d.waitForText("您好，我想了解一下Java岗位", 3000); // history from the IM stand-in
        assertTrue(d.texts().contains("Java开发工程师")); // the relation's job

        ((EditText) d.view(R.id.et_inputTextToChat)).setText("你好，明天来面试吧");
        d.click(R.id.tv_send);
        d.waitForText("你好，明天来面试吧", 3000);
        // A sent message shows 未读 until the peer reads it; the content check then proves it
        // reached the IM recent list.
        d.waitForText("未读", 3000);
        assertEquals("你好，明天来面试吧", lastImContent("p_301"));

        // Marking read on the peer side alone must flip the receipt to 已读, with no action on this
        // screen.
        NimPeer.readMessages("p_301");
        d.waitForText("已读", 3000);
        NimPeer.receiveText("p_301", "好的，几点？", null);
        d.waitForText("好的，几点？", 3000);

        // emoji: a received one shows as an image, and one picked from the panel goes into the input as one
        NimPeer.receiveText("p_301", "[微笑]", null);
        d.waitForText("[微笑]", 3000);
        // Finds the TextView by its text and counts ImageSpans: [微笑] must render as exactly one
        // image span, not as plain text.
        Spanned received = (Spanned) ((android.widget.TextView) Driver.find(chat.getWindow().getDecorView(), "[微笑]")).getText();
        assertEquals(1, received.getSpans(0, received.length(), ImageSpan.class).length);
        d.click(R.id.iv_biaoqin);
        android.view.ViewGroup pager = d.view(R.id.viewpager);
        // The emoji ViewPager fills its pages asynchronously, so the test waits for a first page
        // before clicking its first cell.
        Driver.waitFor("the emoji page", () -> pager.getChildCount() > 0, 3000);
        pager.getChildAt(0).findViewById(R.id.iv1).performClick();
        EditText input = d.view(R.id.et_inputTextToChat);
        assertEquals("[微笑]", input.getText().toString());
        // The picked emoji goes in as its bracket code carrying one image span, the same form a
        // received one takes.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
    }

    @Test
    public void j26PhraseJobSwitchImageAndVoiceAreSent() throws Exception {
        ChatActivity chat = chatWithWangLei();
        d.click(R.id.rl_commonWordLeft); // the phrases panel, from get_template_list
        d.waitForText("请问您什么时候方便来面试？", 3000);
        assertFalse(d.view(R.id.tv_chatCamera).isShown()); // the picture panel closed with its buttons
        d.clickRow("请问您什么时候方便来面试？");
        assertEquals("请问您什么时候方便来面试？", ((EditText) d.view(R.id.et_inputTextToChat)).getText().toString());
        d.click(R.id.tv_send);
        // Polls the IM recent content because sending is asynchronous.
        Driver.waitFor("phrase sent", () -> "请问您什么时候方便来面试？".equals(lastImContent("p_301")), 3000);

        // the chat moves to another job, with a notice to the candidate
        d.click(R.id.tv_quickReleasePositionEntry);
        android.view.ViewGroup jobs = d.view(R.id.ll_addReleasePosition);
        // Once the three jobs are listed, only the row named 销售代表 gets its recommend button
        // clicked; the others are left alone.
        Driver.waitFor("jobs", () -> jobs.getChildCount() == 3, 3000); // get_search_job
        for (int i = 0; i < jobs.getChildCount(); i++) {
            View job = jobs.getChildAt(i);
            // tv_position_name is a CustomTextImageMix, so its text is read through that class's
            // getText.
            if ("销售代表".equals(((CustomTextImageMix) job.findViewById(R.id.tv_position_name)).getText())) {
                job.findViewById(R.id.tv_recommend).performClick();
            }
        }
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        Driver.waitFor("switch notice", () -> "我已将沟通职位切换成“销售代表”".equals(lastImContent("p_301")), 3000);
        assertEquals("销售代表", ((android.widget.TextView) d.view(R.id.tv_titleJobName)).getText().toString());

        // a picture from the gallery, previewed and sent
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // Writes a real 40x30 PNG into the app's cache so the picker result points at an image
        // that decodes.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        d.click(R.id.tv_chatPicture);
        // The gallery pick is never run: its intent is taken from the shadow and answered with a
        // file Uri to the PNG, as a system picker would answer.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        IMUploadImageActivity preview = d.followTo(IMUploadImageActivity.class, 3000);
        // Reads the preview's thumbReady field through MessagingJobsTest.field; send is clicked
        // only once that flag is true.
        Driver.waitFor("thumbnail", () -> Boolean.TRUE.equals(field(preview, "thumbReady")), 3000);
        d.click(R.id.send);
        // The preview finishes after send; returnTo makes the chat the current screen again before
        // the IM check.
        d.returnTo(chat);
        // A picture message shows as the text [图片] in the recent list, not as a file name.
        Driver.waitFor("picture sent", () -> "[图片]".equals(lastImContent("p_301")), 3000);

        // a voice message held for more than half a second
        d.click(R.id.tv_chatVoice);
        View mic = d.view(R.id.iv_startRecordVoice);
        // Press and release are two separate dispatches with a real 700 ms sleep between them,
        // which keeps the hold above the half-second minimum with some margin.
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        Thread.sleep(700);
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        Driver.waitFor("voice sent", () -> "[语音]".equals(lastImContent("p_301")), 3000);
    }

    @Test
    public void j26CandidateCardsShowTheResumeAndTakeTheInterviewResult() {
        // Logs in without opening a chat: the candidate's messages arrive before the message tab
        // is shown, so the conversation appears from incoming IM.
        main = d.loginAsCompany();
        NimPeer.setUserInfo("p_304", "刘芳", "");
        Map<String, Object> resumeCard = new HashMap<>();
        // The extension map with chatType 2 should make the chat render the message as a resume
        // card, which the works text below confirms.
        resumeCard.put("chatType", "2");
        NimPeer.receiveText("p_304", "您好，这是我的简历", resumeCard);
        Map<String, Object> reply = new HashMap<>();
        // inviteStep 4 with inviteId 801 makes this message ask for an interview result; the
        // Map.of result is wrapped in a HashMap, which gives a mutable map.
        reply.put("inviteInfo", new HashMap<>(Map.of("inviteStep", 4, "inviteId", "801")));
        NimPeer.receiveText("p_304", "面试结果", reply);
        main.selectTab(MainActivity.TAB_MESSAGE);
        d.waitForText("刘芳", 5000);
        ChatActivity chat = openChatWith(d, "刘芳");
        d.waitForText("您好，我之前参加了贵公司的面试，可否给到面试结果？", 3000);
        d.waitForText("渝北商贸", 3000); // the resume card's works, from get_chat_detail

        View card = Driver.find(chat.getWindow().getDecorView(), "您好，我之前参加了贵公司的面试，可否给到面试结果？");
        // Climbs from the matched text up to the direct child of the RecyclerView, that is, the
        // whole card row, so tv_agree is looked up in this card only and not in other rows that
        // reuse the id.
        while (!(card.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.tv_agree).performClick();
        // Accepting sets status 1 on invite 801 in the server's invites table.
        Driver.waitFor("result set", () -> "1".equals(row("invites", "id", "801").get("status")), 3000);
        d.waitForText("已通过", 3000);
        assertEquals("设置面试结果成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j26AddressContactReportUnsuitableAndBlacklist() {
        ChatActivity chat = chatWithWangLei();
        d.click(R.id.tv_chatAddress);
        d.followTo(ChatAddressActivity.class, 3000);
        d.waitForText("重庆市渝中区民族路188号", 3000); // get_company_address
        // Picking a row sends the address and closes the address screen.
        d.clickRow("重庆市渝中区民族路188号");
        d.returnTo(chat);
        Driver.waitFor("address sent", () -> "重庆市渝中区民族路188号".equals(lastImContent("p_301")), 3000);

        d.click(R.id.tv_headCall); // he applied, so get_mobilephone gives his number to dial
        // Peeks without consuming, so the poll can wait until the dial intent is first in line;
        // the next line then consumes it and checks its number.
        Driver.waitFor("dialler", () -> {
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction());
        }, 3000);
        assertEquals("tel:13700000201", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        d.click(R.id.iv_report);
        d.waitForText("联系方式错误", 3000); // report_list of chat_base_info
        d.clickText("联系方式错误");
        Driver.waitFor("report stored", () -> row("reports", "resume_id", "201") != null, 3000);
        // Picking 联系方式错误 stores report_id 2 against resume 201.
        assertEquals("2", row("reports", "resume_id", "201").get("report_id"));
        // Once reported, the report icon's tag turns 0, and a second tap only shows the
        // already-reported notice.
        Driver.waitFor("report disabled", () -> "0".equals(String.valueOf(d.view(R.id.iv_report).getTag())), 3000);
        d.click(R.id.iv_report);
        d.waitForText("您已举报过该简历了,我们会仔细核实", 3000);
        clickInDialog(R.id.btn_single_ok);

        d.click(R.id.tv_headInappropriate);
        clickInDialog(R.id.btn_ok);
        Driver.waitFor("unsuitable", () -> "已设置为不合适".equals(ShadowToast.getTextOfLatestToast()), 3000);
        // chat_status 6 on this conversation's row is how the server records the unsuitable mark.
        assertEquals("6", String.valueOf(row("chats", "im", "p_301").get("chat_status")));

        d.click(R.id.iv_blackList);
        clickInDialog(R.id.btn_ok);
        Driver.waitFor("blacklisted", () -> "1".equals(String.valueOf(d.view(R.id.iv_blackList).getTag())), 3000);
        assertTrue(NIMClient.getService(FriendService.class).isInBlackList("p_301"));
        assertNull(NimPeer.receiveText("p_301", "还在吗？", null)); // his messages no longer arrive
    }

    @Test
    public void j26SendToABlockingPeerFailsAndAHiddenResumesNumberLeadsToContactUs() {
        ChatActivity chat = chatWithWangLei();
        NimPeer.setInBlackListOf("p_301", true); // he has blocked the company
        ((EditText) d.view(R.id.et_inputTextToChat)).setText("您好");
        d.click(R.id.tv_send);
        // shown() is used because every message row carries an iv_sendFail; a visible one in any
        // row counts as the failure marker.
        Driver.waitFor("send refused", () -> shown(chat.getWindow().getDecorView(), R.id.iv_sendFail), 3000);
        // No row may show 未读, because the refused message was never delivered.
        assertFalse(d.texts().contains("未读"));

        // a candidate who neither applied nor was downloaded, with a resume not open: only "contact us" remains
        NimPeer.setUserInfo("p_307", "孙丽", "");
        NimPeer.receiveText("p_307", "您好，我看到了贵司的招聘", null);
        // Leaves this chat for the message tab, where the new conversation should appear.
        chat.onBackPressed();
        d.returnTo(main);
        d.waitForText("孙丽", 5000);
        openChatWith(d, "孙丽");
        d.click(R.id.tv_headCall);
        d.waitForText("该简历暂未公开，如需获取请联系我们", 3000); // download_resume check: code -7
        clickInDialog(R.id.btn_ok); // 立即联系
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 3000);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("callus"));
        // No download row for resume 207 exists, so asking for contact spent no download.
        assertNull(row("downloads", "resume_id", "207"));
    }

    @Test
    public void j26PayForChatFromAResumeAsksOnceThenOpensTheChat() {
        main = d.loginAsCompany();
        // The point count is read before any action: 3 before and 2 after means exactly one point
        // was used.
        Object before = RecruitServer.company().get("last_chat_point");
        HashMap<String, String> detail = new HashMap<>();
        detail.put("resume_id", "207");
        detail.put("apply_id", "");
        detail.put("invite_id", "");
        detail.put("resume_src", "");
        // Opens the resume screen directly with empty apply, invite and source ids, so no
        // application backs the chat.
        ResumeDetailSlideActivity.start(main, detail, "207", "");
        d.followTo(ResumeDetailSlideActivity.class, 3000);
        d.waitForText("孙丽", 5000);
        d.click(R.id.tv_chat);
        d.waitForText("求职者近期未在线，拨打电话效率更高哦~", 3000);
        // On the online notice the cancel button is 立即沟通, so cancelling here carries on to the
        // chat.
        clickInDialog(R.id.btn_cancel); // 立即沟通
        d.waitForText("将消耗1个聊一聊点数", 3000);
        clickInDialog(R.id.btn_ok);
        Driver.waitFor("point used", () -> "2".equals(String.valueOf(RecruitServer.company().get("last_chat_point"))), 3000);
        assertEquals("3", String.valueOf(before));
        // The chat row for p_307 is stored with paid set to 1.
        assertEquals("1", row("chats", "im", "p_307").get("paid"));
        d.followTo(ChatActivity.class, 3000);
        d.waitForText("孙丽", 3000);
    }

    // ------------------------------------------------------------------ J28

    @Test
    public void j28CommonPhrasesAreAddedEditedDeletedAndPickedIntoTheChat() {
        ChatActivity chat = chatWithWangLei();
        d.click(R.id.rl_commonWordLeft);
        d.click(R.id.tv_editCommonWord);
        ChatExampleWordActivity words = d.followTo(ChatExampleWordActivity.class, 3000);
        d.waitForText("请问您什么时候方便来面试？", 3000);

        d.click(R.id.tv_title_right); // 添加
        clickInDialog(R.id.tv_sure);
        // Checked without waiting, because the empty-input check runs within the click.
        assertEquals("添加内容不能为空", ShadowToast.getTextOfLatestToast()); // an empty phrase is not sent
        ((EditText) d.view(R.id.et_appealContent)).setText("欢迎来公司参观 & 面谈");
        clickInDialog(R.id.tv_sure);
        d.waitForText("欢迎来公司参观 & 面谈", 3000);
        assertNotNull(row("templates", "content", "欢迎来公司参观 & 面谈"));

        android.widget.ListView list = d.view(R.id.listView);
        // Rows 0 and 1 of the list hold templates 1 and 2, as the server checks after the edit and
        // the delete show.
        list.getChildAt(0).findViewById(R.id.tv_editExampleWord).performClick();
        EditText edit = d.view(R.id.et_appealContent);
        assertEquals("您好，看了您的简历，方便聊一聊吗？", edit.getText().toString());
        edit.setText("您好，方便电话沟通吗？");
        clickInDialog(R.id.tv_sure);
        d.waitForText("您好，方便电话沟通吗？", 3000);
        assertEquals("您好，方便电话沟通吗？", row("templates", "id", "1").get("content"));

        list.getChildAt(1).findViewById(R.id.tv_deleteExampleWord).performClick();
        Driver.waitFor("deleted", () -> row("templates", "id", "2") == null, 3000);
        Driver.waitFor("row gone", () -> !d.texts().contains("请问您什么时候方便来面试？"), 3000);

        d.clickRow("欢迎来公司参观 & 面谈");
        // Picking a phrase finishes the phrases screen and returns the text to the chat's input.
        assertTrue(words.isFinishing());
        d.returnTo(chat);
        assertEquals("欢迎来公司参观 & 面谈", ((EditText) d.view(R.id.et_inputTextToChat)).getText().toString());
    }

    @Test
    public void j28GreetingSettingsSwitchAutoReplyChooseTheDefaultAndEdit() {
        chatWithWangLei();
        own(R.id.tv_autoChatSetting).performClick(); // message rows reuse this id
        d.followTo(ChatCommonPhrasesActivity.class, 3000);
        d.waitForText("您好，您的简历已收到，我会尽快回复。", 3000);

        d.click(R.id.iv_switch);
        // is_auto lives in the server's person_templates state, read through personTemplates().
        Driver.waitFor("auto on", () -> "1".equals(personTemplates().get("is_auto")), 3000);
        d.click(R.id.tv_setDefaultTwo);
        // Only one default at a time: choosing two gives it tag 1 and gives one tag 0, and the
        // server flips is_default the same way.
        Driver.waitFor("default two", () -> "1".equals(String.valueOf(d.view(R.id.tv_setDefaultTwo).getTag())), 3000);
        assertEquals("0", String.valueOf(d.view(R.id.tv_setDefaultOne).getTag()));
        assertEquals("1", personTemplate("2").get("is_default"));
        assertEquals("0", personTemplate("1").get("is_default"));

        d.click(R.id.tv_editPhrasesOne);
        ((EditText) d.view(R.id.et_appealContent)).setText("您好，欢迎投递星河科技。");
        clickInDialog(R.id.tv_sure);
        d.waitForText("您好，欢迎投递星河科技。", 3000);
        assertEquals("您好，欢迎投递星河科技。", personTemplate("1").get("content"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> personTemplates() {
        // Unchecked cast of the server's state map; person_templates holds is_auto and a list of
        // templates.
        return (Map<String, Object>) RecruitServer.state("person_templates");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> personTemplate(String id) {
        // Compares ids as strings, so a numeric or a string id both match; returns null when no
        // template has the id.
        for (Map<String, Object> t : (List<Map<String, Object>>) personTemplates().get("list")) {
            if (id.equals(String.valueOf(t.get("id")))) {
                return t;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ J30

    private VideoInterviewActivity startVideoInterview(ChatActivity chat) {
        // Starts the call from the chat header; the invitation on IM and the candidate's name on
        // the waiting screen show that the call is ringing.
        d.click(R.id.tv_headVideoInterview);
        VideoInterviewActivity video = d.followTo(VideoInterviewActivity.class, 5000);
        Driver.waitFor("invitation", () -> "张晓邀请你视频面试".equals(lastImContent("p_301")), 3000); // the invitation goes out through IM
        d.waitForText("王磊", 3000); // waiting for him to answer
        return video;
    }

    /** The latest video interview room on the server. */
    private static Map<String, Object> room() {
        // Driver.last returns the newest row of rtc_rooms, so a second call in one test is checked
        // against its own room.
        return Driver.last("rtc_rooms");
    }

    @Test
    public void j30VideoInterviewRunsAndEndsWithItsLength() {
        ChatActivity chat = chatWithWangLei();
        VideoInterviewActivity video = startVideoInterview(chat);
        // The room records the resume behind this chat.
        assertEquals("201", room().get("resume_id"));
        assertEquals("501", room().get("job_id")); // the position of the chat opened from the list

        // join returns true once the peer enters the room, after which the screen shows the
        // 30-minute length and a running timer.
        assertTrue(RtcPeer.join("p_301")); // he answers
        d.waitForText("面试时长30分钟", 3000);
        d.waitForText("00:0", 3000); // the call's running time on the hang-up button

        d.click(R.id.tv_hangUp);
        // Hanging up finishes the call screen at once, while the room's ended field is polled
        // because the end request is asynchronous.
        assertTrue(video.isFinishing());
        Driver.waitFor("room ended", () -> "end".equals(room().get("ended")), 3000);
        d.returnTo(chat);
        // String.valueOf turns a null content into text, so the poll does not throw before any
        // message arrives; the prefix 面试时长：00:0 means a length under ten minutes.
        Driver.waitFor("length sent", () -> String.valueOf(lastImContent("p_301")).startsWith("面试时长：00:0"), 3000);
    }

    @Test
    public void j30HangingUpBeforeAnAnswerCancelsAndARefusalEndsTheCall() {
        ChatActivity chat = chatWithWangLei();
        startVideoInterview(chat);
        d.click(R.id.tv_hangUp);
        // Hanging up before an answer records cancel rather than end, and the chat receives 已取消.
        Driver.waitFor("room cancelled", () -> "cancel".equals(room().get("ended")), 3000);
        d.returnTo(chat);
        Driver.waitFor("cancel sent", () -> "已取消".equals(lastImContent("p_301")), 3000);

        VideoInterviewActivity again = startVideoInterview(chat);
        // The refusal arrives as a plain IM text, and the call screen leaves on it.
        NimPeer.receiveText("p_301", "对方已拒绝视频面试", null);
        Driver.waitFor("call left", again::isFinishing, 3000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode()); // nothing to write back
    }

    @Test
    public void j30ScannedInterviewCodeRunsACallThatIsExtendedOnce() {
        main = d.loginAsCompany();
        // Opens the scanner the way ScanAndLearnJobsTest does, then feeds its CaptureFragment the
        // decoded JSON directly, with no camera involved.
        ErWeiMaScanActivity scanner = ScanAndLearnJobsTest.openScanner(d, main);
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
                .handleDecode("{\"type\":\"6\",\"apiname\":\"scan_rtc_room\",\"resume_id\":\"203\",\"job_id\":\"501\",\"net_apply_id\":\"702\"}");
        VideoInterviewActivity video = d.followTo(VideoInterviewActivity.class, 5000);
        Driver.waitFor("invitation", () -> "张晓邀请你视频面试".equals(lastImContent("p_303")), 3000);
        // resume_id 203 from the scanned code is stored in the room, and the invitation goes to
        // p_303.
        assertEquals("203", room().get("resume_id"));

        assertTrue(RtcPeer.join("p_303"));
        d.waitForText("面试倒计时：1,800秒", 3000); // MessageFormat groups the digits
        d.click(R.id.tv_extendTime);
        // The extension is kept on the room: extended becomes 1 and left becomes 2400 seconds, 600
        // more than the 1,800 shown at the start.
        Driver.waitFor("extended", () -> "1".equals(room().get("extended")), 3000);
        assertEquals("2400", String.valueOf(room().get("left")));
        Driver.waitFor("extension shown", () -> "延时成功".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(View.GONE, d.view(R.id.tv_extendTime).getVisibility()); // once only
        // Counting down from 2400, the display reads 2,399 down to 2,390, so the prefix 2,39
        // matches for those ten seconds after the extension.
        d.waitForText("面试倒计时：2,39", 3000);

        d.click(R.id.tv_hangUp);
        assertTrue(video.isFinishing());
        Driver.waitFor("length sent", () -> String.valueOf(lastImContent("p_303")).startsWith("面试时长：00:0"), 3000);
        // Checked after the length message has arrived, by which point the end request has been
        // stored.
        assertEquals("end", room().get("ended"));
    }
}
