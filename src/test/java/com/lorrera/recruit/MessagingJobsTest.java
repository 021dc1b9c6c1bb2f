package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.service.ReceivedMessageObserver;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ChatExampleWordActivity;
import com.lorrera.recruit.view.ChatScreenPositionActivity;
import com.lorrera.recruit.view.ChatSearchActivity;
import com.lorrera.recruit.view.FastProcessingAutoChatActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.RecruitSecretaryActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.MessageFragment;
import com.lorrera.recruit.widget.MessageStatusPopup;
import com.netease.nimlib.NimPeer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/**
 * Jobs 25, 27 and 29 (conversation list, fast processing of greetings, secretary notices) from the
 * main screen's message tab, against the stub server and the IM stand-in, whose other side acts
 * through NimPeer; also the helpers ChatJobsTest shares. A tall screen lets the lists lay out
 * every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MessagingJobsTest {
    private final Driver d = new Driver();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        startUp();
    }

    /** The stub server, the camera/microphone/storage grants a user gives, and an emptied IM stand-in. */
    static void startUp() throws Exception {
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the IM stand-in keeps its store per account for the whole run; another account's login empties it
        NIMClient.getService(AuthService.class).login(new LoginInfo("nobody", "x"));
        // a fresh install: what the app keeps for the process's life or in its file cache goes
        ChatExampleWordActivity.exampleWords.clear();
        NimManager.getInstance().unobserveRecentContacts();
        File[] notices = new File(AppPaths.externalAppDir).listFiles((dir, name) -> name.endsWith("message.txt"));
        for (File f : notices == null ? new File[0] : notices) {
            f.delete();
        }

    }

    @After
    public void tearDown() {
        cleanUp();
    }

    /** Stops the server and leaves no screen of this test listening to the IM stand-in (it lives on in the run). */
    static void cleanUp() {
        RecruitServer.stop();
        NimManager.getInstance().unobserveRecentContacts();
        ReceivedMessageObserver.getInstance().setListener(null);
        NIMClient.getService(AuthService.class).login(new LoginInfo("nobody", "x"));
    }

    /** Logs in, lets the two seed candidates write, and opens the message tab. */
    private void openMessages() {
        main = openMessages(d);
    }

    static MainActivity openMessages(Driver d) {
        MainActivity main = d.loginAsCompany();
        NimPeer.setUserInfo("p_301", "王磊", "");
        NimPeer.setUserInfo("p_302", "李娜", "");
        NimPeer.receiveText("p_301", "您好，我想了解一下Java岗位", null);
        NimPeer.receiveText("p_302", "在吗", null);
        main.selectTab(MainActivity.TAB_MESSAGE);
        d.waitForText("李娜", 5000);
        return main;
    }

    static ChatActivity openChatWith(Driver d, String name) {
        d.clickRow(name);
        ChatActivity chat = d.followTo(ChatActivity.class, 5000);
        // chat_base_info has answered once the header buttons show (they need the resume id)
        Driver.waitFor("chat header", () -> chat.findViewById(R.id.ll_headButton).getVisibility() == View.VISIBLE, 5000);
        return chat;
    }

    static boolean rowShown(String text, Activity a) {
        return Driver.find(a.getWindow().getDecorView(), text) != null;
    }

    /** A pull on the list: the refresh layout runs the listener the screen gave it (its pull animation does not end under Robolectric). */
    private void pullToRefresh() {
        ((SwipeRefreshLayout.OnRefreshListener) field(main.findViewById(R.id.srl_refreshChat), "mListener")).onRefresh();
        Driver.settle(1500);
    }

    /** The unread badge of the list row showing this name. */
    private String rowBadge(String name) {
        TextView badge = ((View) Driver.find(main.getWindow().getDecorView(), name).getParent()).findViewById(R.id.tv_newMegNum);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private MessageFragment messageFragment() {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        throw new AssertionError("no message tab");
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<RecentContact> recent() {
        final Object[] out = new Object[1];
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new com.netease.nimlib.sdk.RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> value) {
                out[0] = value;
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        Driver.waitFor("recent contacts", () -> out[0] != null, 2000);
        @SuppressWarnings("unchecked")
        List<RecentContact> l = (List<RecentContact>) out[0];
        return l;
    }

    static int unreadOf(String account) {
        for (RecentContact c : recent()) {
            if (c.getContactId().equals(account)) {
                return c.getUnreadCount();
            }
        }
        return -1;
    }


    // ------------------------------------------------------------------ J25

    @Test
    public void j25ListShowsContactsAndNoticesWithBadgesAndFilters() {
        openMessages();
        d.waitForText("招聘小秘书", 3000);
        assertTrue(d.texts().contains("学习小秘书"));
        assertTrue(d.texts().contains("您好，我想了解一下Java岗位"));
        assertTrue(d.texts().contains("前端开发工程师")); // the job of the chat relation from chat_person_status
        TextView badge = main.findViewById(R.id.tv_badge_message);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString()); // two unread conversations and three new notices
        assertEquals("2", rowBadge("招聘小秘书")); // each notice channel counts its own new notices
        assertEquals("1", rowBadge("学习小秘书"));
        NimPeer.receiveText("p_302", "方便电话沟通吗", null); // a message arriving while the app runs
        Driver.waitFor("tab badge up", () -> "6".equals(badge.getText().toString()), 3000);

        // the job tab keeps only the conversations about that job
        d.clickText("Java开发工程..");
        Driver.waitFor("job filter", () -> !rowShown("李娜", main), 3000);
        assertTrue(rowShown("王磊", main));
        assertFalse(rowShown("招聘小秘书", main)); // notices are left out while filtering
        // or the position picker, which counts the unread conversations per job
        d.click(R.id.iv_spreadAdvertisingJob);
        d.followTo(ChatScreenPositionActivity.class, 3000);
        assertTrue(d.texts().contains("2人待回复")); // 全部
        d.clickRow("前端开发工程师");
        d.returnTo(main);
        Driver.waitFor("picked job", () -> !rowShown("王磊", main), 3000);
        assertTrue(rowShown("李娜", main));
        d.clickText("全部");
        Driver.waitFor("all again", () -> rowShown("王磊", main), 3000);

        // the status popup: 打招呼 (chat_status 8) is 王磊's relation only
        d.click(R.id.tv_filterStatus);
        MessageStatusPopup popup = (MessageStatusPopup) field(messageFragment(), "filterPopup");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_statusGreet).performClick();
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        Driver.waitFor("status filter", () -> !rowShown("李娜", main), 3000);
        assertTrue(rowShown("王磊", main));
    }

    @Test
    public void j25SearchFindsAContactByNameAndOpensTheChat() {
        openMessages();
        d.click(R.id.iv_searchContact);
        ChatSearchActivity search = d.followTo(ChatSearchActivity.class, 3000);
        ((EditText) d.view(R.id.et_chatTitleSearch)).setText("李");
        Driver.waitFor("search result", () -> rowShown("李娜", search), 3000);
        assertFalse(rowShown("王磊", search));
        d.clickRow("李娜");
        d.followTo(ChatActivity.class, 3000);
        d.waitForText("在吗", 3000);
    }

    @Test
    public void j25SwipeDeleteRemovesTheConversationAndOpeningOneClearsItsBadge() {
        openMessages();
        ChatActivity chat = openChatWith(d, "王磊");
        Driver.waitFor("unread cleared", () -> unreadOf("p_301") == 0, 3000);
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        d.returnTo(main);
        TextView badge = main.findViewById(R.id.tv_badge_message);
        Driver.waitFor("tab badge down to one conversation and the notices", () -> "4".equals(badge.getText().toString()), 3000);

        // the row's 删除 behind the swipe deletes the IM conversation
        View name = Driver.find(main.getWindow().getDecorView(), "李娜");
        while (!(name instanceof com.daimajia.swipe.SwipeLayout)) {
            name = (View) name.getParent();
        }
        name.findViewById(R.id.tv_delete).performClick();
        Driver.waitFor("row gone", () -> !rowShown("李娜", main), 3000);
        assertEquals(-1, unreadOf("p_302"));
        assertTrue(rowShown("王磊", main));
        pullToRefresh(); // a reload from the IM stand-in keeps it gone
        assertFalse(rowShown("李娜", main));
        assertTrue(rowShown("王磊", main));
    }

    // ------------------------------------------------------------------ J27

    @Test
    public void j27FastProcessingShowsTheGreeterMarksItReadAndTakesUnsuitable() {
        openMessages();
        assertEquals(1, unreadOf("p_301"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> chats = (List<Map<String, Object>>) RecruitServer.state("chats");
        for (String[] g : new String[][] {{"p_303", "陈杰"}, {"p_304", "刘芳"}, {"p_305", "赵敏"}}) { // three more greet about the Java job
            Map<String, Object> greeting = Driver.row("chats", "im", "p_301");
            greeting.put("im", g[0]);
            chats.add(greeting);
            NimPeer.setUserInfo(g[0], g[1], "");
            NimPeer.receiveText(g[0], "您好", null);
        }
        MessagePresenter list = (MessagePresenter) field(messageFragment(), "chatDataManager");
        Driver.waitFor("four greeters", () -> list.getContactManager().getUnreadCount() == 4, 5000);
        d.click(R.id.ll_reply);
        d.followTo(FastProcessingAutoChatActivity.class, 3000);
        d.waitForText("王磊", 5000); // the greeters (打招呼, unread) with the resume summary from chat_fast_hello, three at a time
        assertTrue(d.texts().contains("1人待处理"));
        ((View) d.view(R.id.tv_footerHint).getParent()).performClick(); // the footer: the next ones
        d.waitForText("0人待处理", 5000);
        assertTrue(d.texts().containsAll(List.of("陈杰", "刘芳", "赵敏")));
        assertTrue(d.texts().contains("您好，我对贵公司的“Java开发工程师”职位很感兴趣"));
        assertFalse(d.texts().contains("李娜")); // not a greeting relation
        Driver.waitFor("greeting read", () -> unreadOf("p_301") == 0, 3000);

        d.click(R.id.tv_notMatch);
        Driver.clickInDialog(R.id.btn_ok);
        d.waitForText("已反馈", 5000);
        assertEquals("6", String.valueOf(Driver.row("chats", "im", "p_301").get("chat_status")));
        assertEquals("refused", Driver.row("applications", "id", "701").get("state"));

        d.click(R.id.tv_notMatch); // already fed back: nothing asked again
        assertEquals(1, RecruitServer.rows("chats").stream().filter(c -> "1".equals(c.get("unsuitable"))).count());
        d.click(R.id.tv_chat);
        d.followTo(ChatActivity.class, 3000);
        d.waitForText("您好，我想了解一下Java岗位", 3000);
    }

    @Test
    public void j27WithoutGreetingsTheListIsEmpty() {
        openMessages();
        openChatWith(d, "王磊").onBackPressed(); // reading the greeting leaves nobody waiting
        d.returnTo(main);
        MessagePresenter list = (MessagePresenter) field(messageFragment(), "chatDataManager");
        Driver.waitFor("list reloaded", () -> list.getContactManager().getUnreadCount() == 0, 3000);
        d.click(R.id.ll_reply);
        d.followTo(FastProcessingAutoChatActivity.class, 3000);
        d.waitForText("暂无信息", 5000);
    }

    // ------------------------------------------------------------------ J29

    @Test
    public void j29SecretaryNoticesAreReadAndAFailedAuditIsAppealed() {
        openMessages();
        d.waitForText("招聘小秘书", 3000);
        d.clickRow("招聘小秘书");
        RecruitSecretaryActivity secretary = d.followTo(RecruitSecretaryActivity.class, 3000);
        d.waitForText("您发布的职位“测试工程师”未通过审核：职位描述不完整。", 3000);
        assertTrue(d.texts().contains("您明天有1场面试安排。"));
        assertFalse(d.texts().contains("《结构化面试技巧》已上线。")); // the learning secretary's

        d.clickText("申诉");
        d.click(R.id.btn_ok);
        assertEquals("请选择申诉类型", ShadowToast.getTextOfLatestToast()); // no type chosen: nothing sent
        d.click(R.id.tv_appeal);
        d.click(R.id.tv_appealType1);
        ((EditText) d.view(R.id.et_appealContent)).setText("职位描述已补充完整");
        d.click(R.id.btn_ok);
        Driver.waitFor("appeal stored", () -> !RecruitServer.rows("appeals").isEmpty(), 3000);
        Map<String, Object> appeal = RecruitServer.rows("appeals").get(0);
        assertEquals("505", appeal.get("job_ids"));
        assertEquals("1", appeal.get("type"));
        assertEquals("职位描述已补充完整", appeal.get("content"));
        Driver.waitFor("appeal toast", () -> "申诉成功".equals(ShadowToast.getTextOfLatestToast()), 3000);

        d.clickText("职位审核未通过"); // type 2 opens position management
        d.followTo(PositionManagementActivity.class, 3000);
        d.backTo(secretary);
        secretary.onBackClick();
        d.returnTo(main);
        Driver.waitFor("notice badge cleared", () -> rowBadge("招聘小秘书").isEmpty(), 3000);
        assertEquals("1", rowBadge("学习小秘书"));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_badge_message)).getText().toString()); // 2 conversations, 1 notice
    }
}
