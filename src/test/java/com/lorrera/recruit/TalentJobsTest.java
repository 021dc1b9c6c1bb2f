/*
 * Tests the company's search for talent against a local RecruitServer, with the device placed at a
 * fixed office location so that distances are predictable. Before login, some tests change the
 * server's seeded data in place through RecruitServer.state or rows. After the screens act, the
 * tests read the server's stored rows to check what was saved. List contents are checked through
 * the adapters' JSON items by their user_name, in order, using the waitForRows, waitForItems and
 * names helpers. clickRow taps a row by the text it shows, climbing to the nearest clickable
 * ancestor.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.view.FindSearchResumeActivity;
import com.lorrera.recruit.view.FindSearchResumeEditConditionActivity;
import com.lorrera.recruit.view.HomePageAddressActivity;
import com.lorrera.recruit.view.SearchResumeActivity;
import com.lorrera.recruit.view.WhoLookMeActivity;
import com.lorrera.recruit.widget.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.view.PoiSearchActivity;
import android.support.v7.widget.RecyclerView;
import com.baidu.location.LocationClient;
import com.lorrera.recruit.view.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recruitserver.RecruitServer;

/** Finding talent: home recommendations, work address, resume search, who viewed my positions. */
@RunWith(RobolectricTestRunner.class)
public class TalentJobsTest {
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fixed position makes the distance sort and the shown distances the same on every run.
        Driver.locateAtTheYubeiOffice();
    }

    @After
    public void tearDown() {
        // The location is set through a static call, so it is cleared here to keep it out of the
        // next test.
        LocationClient.setLocation(null);
        RecruitServer.stop();
    }

    @Test
    public void homeShowsRecommendedResumesPerPositionAndTakesFeedback() {
        d.loginAsCompany();
        d.waitForText("吴昊", 10000); // first the newest resumes of all kinds, with the company's positions as tabs
        d.waitForText("Java开发工程..", 5000);
        assertTrue(d.texts().contains("免费")); // get_refresh_info: a free refresh is left today

        d.clickText("Java开发工程..");
        RecyclerView list = d.view(R.id.rv_resumeList);
        // waitForRows needs the whole list in this exact order, so an extra, missing or reordered
        // row fails.
        waitForRows(list, "王磊", "李娜", "周强", "陈杰"); // only Java/IT resumes, newest first
        d.waitForText("王磊", 3000);

        // feedback on the first recommendation
        row(list, 0).findViewById(R.id.iv_feedback).performClick();
        Driver.idle();
        // Confirming with no reason ticked only shows a toast; the next line checks that nothing
        // was stored.
        d.clickText("确定"); // no reason ticked
        assertEquals("请至少选择一项", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, RecruitServer.rows("feedbacks").size());
        d.clickText("不合适");
        d.clickText("确定");
        Driver.waitFor("feedback stored", () -> RecruitServer.rows("feedbacks").size() == 1, 5000);
        // The feedback is stored against the Java position (j501), and the ticked reason arrives
        // as type "1".
        assertEquals("j501", RecruitServer.rows("feedbacks").get(0).get("job_flag"));
        assertEquals("1", RecruitServer.rows("feedbacks").get(0).get("feedback_type"));
        // The row is looked up again on each poll because its view holder can be rebound while the
        // list refreshes.
        Driver.waitFor("row marked", () -> row(list, 0).findViewById(R.id.tv_feedbackSuccess).isShown(), 3000);

        d.click(R.id.tv_refreshTop); // reload: the resume given feedback is no longer recommended for this position
        // Only the first resume drops out; the other three keep their order.
        waitForRows(list, "李娜", "周强", "陈杰");
    }

    @Test
    public void scrollingToTheEndOfTheHomeListLoadsTheNextPage() {
        @SuppressWarnings("unchecked")
        java.util.List<java.util.Map<String, Object>> resumes = (java.util.List<java.util.Map<String, Object>>) RecruitServer.state("resumes");
        for (int i = 1; i <= 12; i++) { // twelve more open resumes, older than the seed's
            // Seed row 7 is the template, and each copy overrides only its id, name and refresh
            // time. The copy is shallow, so any nested values are shared with row 7.
            java.util.Map<String, Object> r = new java.util.LinkedHashMap<>(resumes.get(7));
            // The ids come out as "91" through "912".
            r.put("resume_id", "9" + i);
            r.put("user_name", "候选人" + i);
            // Candidate i is refreshed 3 + i days ago: candidate 1 four days ago, candidate 12
            // fifteen days ago. The 'T' becomes a space, giving the "yyyy-MM-dd HH:mm:ss" form
            // with nanoseconds dropped.
            r.put("refresh_time", java.time.LocalDateTime.now().minusDays(3 + i).withNano(0).toString().replace('T', ' '));
            resumes.add(r);
        }
        d.loginAsCompany();
        RecyclerView list = d.view(R.id.rv_resumeList);
        // Candidate 8 at index 14 means seven seeded rows come first: 7 + candidates 1–8 = 15 rows
        // on the first page.
        Driver.waitFor("first page", () -> names(list).size() == 15, 10000);
        assertEquals("候选人8", names(list).get(14));
        // Bringing the last row into view is what makes the adapter ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The second page adds candidates 9–12: 15 + 4 = 19, the total of 7 seeded and 12 added
        // rows.
        Driver.waitFor("second page", () -> names(list).size() == 19, 8000);
        assertEquals("候选人12", names(list).get(18));

        d.launch(SearchResumeActivity.class); // a search with fewer than a page: its end says so
        ((EditText) d.view(R.id.et_titleSearch)).setText("候选人");
        d.click(R.id.tv_searchResume);
        d.followTo(FindSearchResumeActivity.class, 3000);
        android.widget.ListView results = d.view(R.id.mListView);
        // Every added candidate matches the keyword "候选人", and none of the seeded resumes do.
        waitForItems(results, java.util.stream.IntStream.rangeClosed(1, 12).mapToObj(i -> "候选人" + i).toArray(String[]::new));
        results.setSelection(results.getCount() - 1); // scrolled to the end, where the scroll comes to rest
        Driver.idle();
        ((com.lorrera.recruit.widget.XListView) results).onScrollStateChanged(results,
                android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        d.waitForText("已经到底了哟", 5000);
    }

    @Test
    public void workAddressIsAddedThroughPoiSearchAndChosenForDistanceSorting() {
        d.loginAsCompany();
        d.waitForText("Java开发工程..", 10000);
        d.clickText("Java开发工程..");
        d.clickText("距离");
        RecyclerView list = d.view(R.id.rv_resumeList);
        // Sorted by distance from the position's own work address, which the next line shows on
        // the home screen.
        waitForRows(list, "王磊", "陈杰", "李娜", "周强"); // nearest the job's own address first
        d.waitForText("金开大道68号", 3000);

        // Kept so that later results can be returned from the address screen to this activity.
        Activity main = d.current();
        d.click(R.id.tv_selectedAddress);
        HomePageAddressActivity addresses = d.followTo(HomePageAddressActivity.class, 3000);
        d.waitForText("重庆市渝中区民族路188号", 5000);

        // 新增: the POI search (stand-in: no map service, so the typed text is offered as the place)
        d.click(R.id.tv_title_right);
        PoiSearchActivity poi = d.followTo(PoiSearchActivity.class, 3000);
        ((EditText) d.view(R.id.et_address)).setText("重庆市江北区观音桥步行街");
        // One step lets the typed text be offered, so exactly one place row exists when the count
        // is read.
        Driver.step();
        android.view.ViewGroup places = d.view(R.id.ll_addressArea);
        assertEquals(1, places.getChildCount());
        places.getChildAt(0).performClick();
        assertTrue(poi.isFinishing());
        // Hands the finished search's result back to the address list, which then saves the place
        // on the server.
        d.returnTo(addresses, poi);
        Driver.waitFor("address saved", () -> RecruitServer.rows("addresses").stream()
                .anyMatch(a -> "重庆市江北区观音桥步行街".equals(a.get("address_info"))), 5000);
        d.waitForText("重庆市江北区观音桥步行街", 3000);

        d.click(R.id.btn_saveNewAddress); // the new place is ticked, but it has no map position: home keeps its address
        assertTrue(addresses.isFinishing());
        d.returnTo(main, addresses);
        d.waitForText("金开大道68号", 3000);
        d.click(R.id.tv_selectedAddress);
        addresses = d.followTo(HomePageAddressActivity.class, 3000);
        d.waitForText("重庆市渝中区民族路188号", 5000);

        // choose the Yuzhong office for this position and save: home sorts by the distance from there
        android.widget.ListView rows = d.view(R.id.listView);
        // Only rows that are laid out are searched, and each one showing the address is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView t = rows.getChildAt(i).findViewById(R.id.tv_address);
            if (t.getText().toString().equals("重庆市渝中区民族路188号")) {
                rows.getChildAt(i).performClick();
            }
        }
        d.click(R.id.btn_saveNewAddress);
        assertTrue(addresses.isFinishing());
        d.returnTo(main, addresses);
        d.waitForText("民族路188号", 3000);
        // Same resumes as before, now ordered by distance from the newly chosen office.
        waitForRows(list, "李娜", "陈杰", "王磊", "周强"); // now nearest Minzu Road first

        d.clickText("销售代表"); // another position: sorted from its own address
        waitForRows(list, "刘芳", "吴昊");
        d.waitForText("金开大道68号", 3000);
    }

    @Test
    public void keywordSearchListsMatchingResumesAndKeepsTheSearchInHistory() throws Exception {
        d.loginAsCompany();
        d.waitForText("搜索更多简历", 10000);
        d.clickText("搜索更多简历");
        d.followTo(SearchResumeActivity.class, 3000);
        d.waitForText("前端开发工程师", 5000); // quick chips from the company's positions
        ((EditText) d.view(R.id.et_titleSearch)).setText("Java");
        d.click(R.id.tv_searchResume);

        d.followTo(FindSearchResumeActivity.class, 3000);
        android.widget.ListView results = d.view(R.id.mListView);
        waitForItems(results, "王磊", "陈杰"); // only resumes naming Java, newest first
        d.waitForText("王磊", 3000);
        // The search history file is read as UTF-8 and must hold the typed keyword as its "str"
        // field.
        String history = new String(java.nio.file.Files.readAllBytes(new java.io.File(AppPaths.searchConditionFile).toPath()), "UTF-8");
        assertTrue(history, history.contains("\"str\":\"Java\""));

        d.launch(SearchResumeActivity.class); // the next search offers it again
        d.waitForText("Java", 3000);
    }

    @Test
    public void combinedSearchUsesTheConditionPickers() {
        d.loginAsCompany();
        d.launch(FindSearchResumeEditConditionActivity.class);
        d.click(R.id.btn_search); // nothing chosen yet
        d.waitForText("请至少选择一个搜索条件", 2000);
        // Closes the warning dialog so the conditions screen can be used again.
        d.clickText("确定");

        Activity conditions = d.current();
        d.click(R.id.rl_calling);
        // The first picker shows industries; choosing one opens a second picker of the same class
        // for the sub-industries.
        Activity top = d.followTo(CommonCodeMultiSelectActivity.class, 3000);
        d.waitForText("互联网/IT", 5000);
        clickRow("互联网/IT");
        Activity second = d.followTo(CommonCodeMultiSelectActivity.class, 3000);
        d.waitForText("软件开发", 5000);
        clickRow("软件开发");
        d.click(R.id.tv_title_right);
        // Passes the second picker's result to the first before the first's result is passed on.
        d.returnTo(top, second);
        // both pickers are started by the same intent form, so the shadow's request-code lookup
        // cannot tell them apart: the result goes to the conditions screen under its own code
        shadowOf(conditions).callOnActivityResult(257, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        // Afterwards the conditions screen shows the chosen sub-industry.
        d.backTo(conditions);
        assertEquals("软件开发", ((android.widget.TextView) d.view(R.id.tv_calling)).getText().toString());

        ((android.widget.CheckBox) d.view(R.id.cb_sexMan)).setChecked(true);
        d.click(R.id.btn_search);
        d.followTo(FindSearchResumeActivity.class, 3000);
        waitForItems(d.view(R.id.mListView), "王磊", "周强", "陈杰"); // men in software, newest first

        d.launch(FindSearchResumeEditConditionActivity.class); // women, 大专 or above
        ((android.widget.CheckBox) d.view(R.id.cb_sexWomen)).setChecked(true);
        d.click(R.id.rl_minEdu);
        // Option index 3 of the education list, which the next line checks is 大专.
        Driver.pickOption(3);
        assertEquals("大专", ((android.widget.TextView) d.view(R.id.tv_minEdu)).getText().toString());
        d.click(R.id.btn_search);
        d.followTo(FindSearchResumeActivity.class, 3000);
        // The new launch starts with nothing chosen from the earlier search, so only gender and
        // minimum education apply.
        waitForItems(d.view(R.id.mListView), "刘芳", "李娜", "赵敏");
    }

    @Test
    public void whoViewedMyPositionsListsTheViewersOfTheSelectedPosition() {
        MainActivity main = d.loginAsCompany();
        d.waitForText("Java开发工程..", 10000);
        d.click(R.id.rl_whoLookMeTop);
        d.followTo(WhoLookMeActivity.class, 3000);
        waitForItems(d.view(R.id.mListView), "赵敏", "吴昊", "李娜"); // all positions, latest view first
        d.waitForText("赵敏", 3000);
        android.widget.ListView viewers = d.view(R.id.mListView); // 赵敏's distance from the phone
        // getHeaderViewsCount gives the adapter position of the first data row, skipping any
        // header rows.
        Object first = viewers.getAdapter().getItem(viewers.getHeaderViewsCount());
        // The distance is measured from the fixed device location and shown in km with one
        // decimal.
        assertEquals("15.2km", ((org.json.JSONObject) first).optString("distance"));

        // With the Java position selected on the home screen, the viewer list only includes that
        // position's viewers.
        d.backTo(main); // back home, the Java position chosen: only its viewers
        d.clickText("Java开发工程..");
        d.click(R.id.rl_whoLookMeTop);
        d.followTo(WhoLookMeActivity.class, 3000);
        waitForItems(d.view(R.id.mListView), "赵敏", "李娜");
        clickRow("赵敏");
        d.followTo(com.lorrera.recruit.view.ResumeDetailSlideActivity.class, 3000);
        d.waitForText("行政专员", 8000);
    }

    @Test
    public void withoutPublishedPositionsWhoViewedOffersToPublish() {
        // Every position is stopped in place before login, so the company has no open position
        // when the screen asks.
        for (java.util.Map<String, Object> j : jobs()) j.put("status", "stop");
        d.loginAsCompany();
        d.launch(WhoLookMeActivity.class);
        d.waitForText("您现在没有招聘中的职位哦", 8000);
        d.waitForText("立即发布", 1000);
        // Offering to publish does not set the release-position flag.
        assertEquals(false, com.lorrera.recruit.utils.AppPrefs.getReleasePosition());
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<java.util.Map<String, Object>> jobs() {
        // Returns the server's job list itself, so changes made here are what the server serves.
        return (java.util.List<java.util.Map<String, Object>>) RecruitServer.state("jobs");
    }

    /** Clicks the row that shows this text (the nearest ancestor with a click listener). */
    private void clickRow(String text) {
        android.view.View v = Driver.findText(d.current().getWindow().getDecorView(), text);
        // Climbs until a view has a click listener. The climb stops at the root, whose parent is
        // not a View, and leaves v null there.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
        }
        // Fails clearly when no ancestor of the text is clickable.
        assertTrue("a row showing " + text, v != null);
        v.performClick();
        Driver.idle();
    }

    private static android.view.View row(RecyclerView list, int position) {
        // The position must be laid out, or the lookup returns null and the call throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names of the resumes the list holds, in order. */
    private static java.util.List<String> names(RecyclerView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // The home list's adapter holds JSON objects. A missing user_name adds "".
        for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            out.add(((org.json.JSONObject) o).optString("user_name"));
        }
        return out;
    }

    private static void waitForItems(android.widget.ListView list, String... expected) {
        java.util.List<String> want = java.util.Arrays.asList(expected);
        Driver.waitFor("items " + want, () -> {
            java.util.List<String> have = new java.util.ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                // Items that are not JSON objects are skipped.
                if (o instanceof org.json.JSONObject) have.add(((org.json.JSONObject) o).optString("user_name"));
            }
            return have.equals(want);
        }, 8000);
    }

    private static void waitForRows(RecyclerView list, String... expected) {
        java.util.List<String> want = java.util.Arrays.asList(expected);
        // Polls for up to 8000 ms until the names equal the expected list exactly, including
        // order.
        Driver.waitFor("rows " + want, () -> names(list).equals(want), 8000);
    }
}
