// Stand-in for the app's back-end server: the API handlers, each computing its reply from the in-memory state.
package recruitserver;

import static recruitserver.Backend.ago;
import static recruitserver.Backend.d;
import static recruitserver.Backend.day;
import static recruitserver.Backend.fail;
import static recruitserver.Backend.m;
import static recruitserver.Backend.md5;
import static recruitserver.Backend.money;
import static recruitserver.Backend.n;
import static recruitserver.Backend.now;
import static recruitserver.Backend.ok;
import static recruitserver.Backend.ol;
import static recruitserver.Backend.om;
import static recruitserver.Backend.put;
import static recruitserver.Backend.s;
import static recruitserver.Backend.secs;
import static recruitserver.Backend.shortTime;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import recruitserver.Backend.Call;
import recruitserver.Backend.R;
import recruitserver.Backend.Session;

final class Apis {
    private final Backend b;

    private Apis(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        new Apis(b).all();
    }

    // ================================================================== domain helpers

    Map<String, Object> co() {
        return b.co();
    }

    Map<String, Object> job(String id) {
        return b.find("jobs", "job_id", id);
    }

    Map<String, Object> resume(String id) {
        return b.find("resumes", "resume_id", id);
    }

    List<Map<String, Object>> jobs(String status) {
        List<Map<String, Object>> l = b.where("jobs", j -> status == null || status.equals(s(j, "status")));
        l.sort(Comparator.comparing((Map<String, Object> j) -> s(j, "refresh_time")).reversed());
        return l;
    }

    /** The company's applications that are not hidden, newest first. */
    List<Map<String, Object>> apps(String state, String jobId) {
        List<Map<String, Object>> l = b.where("applications", a -> !"1".equals(s(a, "hidden")) && job(s(a, "job_id")) != null
                && (state == null || state.equals(s(a, "state"))) && (jobId.isEmpty() || jobId.equals(s(a, "job_id"))));
        l.sort(Comparator.comparing((Map<String, Object> a) -> s(a, "apply_time")).reversed());
        return l;
    }

    static <T> List<T> sortDesc(List<T> l, java.util.function.Function<T, String> key) {
        l.sort(Comparator.comparing(key).reversed());
        return l;
    }

    int age(Map<String, Object> r) {
        return LocalDate.now().getYear() - n(r, "birth");
    }

    String degreeName(int code) {
        String[] names = {"不限", "初中", "高中", "大专", "本科", "硕士", "博士"};
        return code >= 0 && code < names.length ? names[code] : "";
    }

    /** The resume fields every list adapter reads (the union). */
    Map<String, Object> resumeRow(Call c, Map<String, Object> r) {
        List<Map<String, Object>> works = ol(r.get("works"));
        Map<String, Object> w = works.isEmpty() ? null : works.get(0);
        String lastStation = s(w, "station"), lastTime = w == null ? "" : s(w, "start_time") + "-" + (s(w, "end_time").isEmpty() ? "至今" : s(w, "end_time"));
        Map<String, Object> fav = b.find("favs", "resume_id", s(r, "resume_id"));
        return m("resume_id", s(r, "resume_id"), "person_id", s(r, "person_id"), "user_name", s(r, "user_name"),
                "photo", b.img(c, s(r, "photo")), "sex", s(r, "sex"), "sex_name", s(r, "sex"), "age", age(r) + "岁",
                "work_year", n(r, "work_year") == 0 ? "无经验" : n(r, "work_year") + "年", "degree", s(r, "degree"), "degree_name", s(r, "degree"),
                "salary", s(r, "salary"), "station", s(r, "exp_job"), "last_work_station", lastStation, "last_work_time", lastTime,
                "last_work_string", w == null ? "暂无工作经历" : lastStation + " | " + s(w, "company_name"),
                "refresh_time", ago(s(r, "refresh_time")), "short_time", shortTime(s(r, "refresh_time")),
                "is_new", Backend.nowSecs() - secs(s(r, "refresh_time")) < 86400 ? "1" : "0", "is_open", s(r, "is_open"),
                "has_resume", "1", "fav_id", s(fav, "id"), "apply_id", "", "id", s(r, "resume_id"), "status", "",
                "distance", "", "visit_station", "", "recommend_id", "");
    }

    /** An application row (待回复 / 已邀请 / 不合适 / 已过滤). */
    Map<String, Object> appRow(Call c, Map<String, Object> a) {
        Map<String, Object> r = resume(s(a, "resume_id")), j = job(s(a, "job_id"));
        Map<String, Object> row = resumeRow(c, r);
        Map<String, Object> inv = b.find("invites", "apply_id", s(a, "id"));
        row.putAll(m("id", s(a, "id"), "apply_id", s(a, "id"), "job_id", s(a, "job_id"), "station", s(j, "station"),
                "apply_time", shortTime(s(a, "apply_time")), "status", n(a, "status"), "invite_id", s(inv, "id"),
                "audition_time", s(inv, "audition_time"), "short_time", shortTime(s(a, "apply_time")),
                "promise_name", s(j, "re_apply_type").isEmpty() ? "" : s(j, "re_apply_type") + "日回复承诺"));
        return row;
    }

    Map<String, Object> statusCounts(String jobId) {
        return m("not_reply_num", String.valueOf(apps("wait", jobId).size()), "invite_num", String.valueOf(apps("invited", jobId).size()),
                "refuse_num", String.valueOf(apps("refused", jobId).size()), "automatic_num", String.valueOf(apps("auto", jobId).size()));
    }

    Map<String, Object> stopSummary() {
        List<Object> list = new ArrayList<>();
        int total = 0;
        for (Map<String, Object> j : jobs("stop")) {
            int k = apps("wait", s(j, "job_id")).size();
            if (k == 0) continue;
            total += k;
            list.add(m("station", s(j, "station"), "num", String.valueOf(k), "job_id", s(j, "job_id")));
        }
        return m("stop_job_list", list, "stop_job_num", String.valueOf(list.size()), "stop_job_apply_num", String.valueOf(total));
    }

    boolean freeRefresh() {
        return !LocalDate.now().toString().equals(s(co(), "free_refresh_day"));
    }

    boolean canRefresh(Map<String, Object> j) {
        return "pub".equals(s(j, "status")) && Backend.nowSecs() - secs(s(j, "refresh_time")) >= 3600;
    }

    String showWaitRefresh() {
        for (Map<String, Object> j : jobs("pub")) if (Backend.nowSecs() - secs(s(j, "refresh_time")) >= 86400) return "1";
        return "0";
    }

    /** Debits promotion funds first, then the cash balance, and books the consumption; false when funds are short. */
    boolean charge(double amount, String what) {
        Map<String, Object> c = co();
        double spread = d(c, "spread_overage"), cash = d(c, "account_overage");
        if (amount <= 0) return true;
        if (spread + cash < amount) return false;
        double fromSpread = Math.min(spread, amount), fromCash = amount - fromSpread;
        put(c, "spread_overage", spread - fromSpread);
        put(c, "account_overage", cash - fromCash);
        if (fromSpread > 0) b.L("consumes").add(m("funds", "spread", "consume_type", what, "consume", money(fromSpread), "create_time", now()));
        if (fromCash > 0) b.L("consumes").add(m("funds", "cash", "consume_type", what, "consume", money(fromCash), "create_time", now()));
        return true;
    }

    Map<String, Object> resource() {
        Map<String, Object> c = co();
        int coupons = 0;
        for (Map<String, Object> k : b.L("coupons")) if (secs(s(k, "end_time")) > Backend.nowSecs()) coupons++;
        return m("account_overage", money(d(c, "account_overage")), "spread_overage", money(d(c, "spread_overage")),
                "coupon_count", String.valueOf(coupons), "customer_tel", s(c, "customer_tel"));
    }

    Map<String, Object> auditData() {
        String a = s(co(), "is_audit");
        if ("1".equals(a)) return m("code", "0", "content", "", "title", "", "h5_apiname", "");
        return m("code", "1", "content", "2".equals(a) ? "营业执照审核中，审核通过后可使用全部功能" : "3".equals(a)
                ? "营业执照审核未通过，请重新上传" : "您还未上传营业执照，认证后可使用全部功能", "title", "2".equals(a) ? "查看" : "去认证", "h5_apiname", "company_audit");
    }

    int newInterviewMsgs() {
        int k = 0;
        for (Map<String, Object> i : b.L("invites")) if ("0".equals(s(i, "seen"))) k++;
        return k;
    }

    Map<String, Object> resumeByIm(String im) {
        return b.find("resumes", "im", im);
    }

    Map<String, Object> download(String resumeId) {
        for (Map<String, Object> x : b.L("downloads")) if (resumeId.equals(s(x, "resume_id"))) return x;
        return null;
    }

    Map<String, Object> appOfResume(String resumeId) {
        for (Map<String, Object> a : apps(null, "")) if (resumeId.equals(s(a, "resume_id"))) return a;
        return null;
    }

    Map<String, Object> chat(String im) {
        return b.find("chats", "im", im);
    }

    Map<String, Object> jobSearchFields(Call c, Map<String, Object> j) {
        String sortName = s(j, "jobsort_name"), sorts = s(j, "jobsorts");
        return m("job_id", s(j, "job_id"), "station", s(j, "station"), "job_flag", s(j, "job_flag"), "is_stop", "pub".equals(s(j, "status")) ? "0" : "1",
                "address_info", s(j, "address_info"), "short_address", s(j, "short_address"), "map_x", s(j, "map_x"), "map_y", s(j, "map_y"),
                "area_name", s(j, "area_name"), "salary_text", s(j, "salary_text"), "search_workyear_min", s(j, "workyear_min"),
                "search_jobsorts", sorts, "search_jobsort_json", Json.write(m("name", sortName, "code", sorts)),
                "search_degree_min", n(j, "degree_min"), "search_age_lower", n(j, "age_lower"), "search_age_upper", n(j, "age_upper"));
    }

    Map<String, Object> pickerAll(String nameKey, String idKey) {
        return m(nameKey, "全部职位", idKey, "", "is_stop", "0");
    }

    /** Picker rows for jobs that have applications in one state, with their count. */
    R jobsWithApps(String state, String countKey) {
        List<Object> out = new ArrayList<>();
        out.add(pickerAll("station", "job_id"));
        for (Map<String, Object> j : jobs(null)) {
            int k = apps(state, s(j, "job_id")).size();
            if (k > 0) out.add(m("station", s(j, "station"), "job_id", s(j, "job_id"), "job_flag", s(j, "job_id"),
                    "is_stop", "pub".equals(s(j, "status")) ? "0" : "1", countKey, String.valueOf(k)));
        }
        return ok(out);
    }

    Map<String, Object> loginData(Call c, Session se) {
        Map<String, Object> a = b.find("accounts", "account_id", se.accountId), p = b.find("persons", "person_id", se.personId), co = co();
        String im = a != null ? s(a, "im") : s(p, "im");
        boolean bound = a != null;
        return m("token", se.token, "pub_job_count", bound ? String.valueOf(jobs("pub").size()) : "0",
                "is_member", bound ? s(co, "is_member") : "0", "account_type", bound ? s(co, "account_type") : "NotMember",
                "md5_account_id", bound ? md5(se.accountId) : "", "company_name", bound ? s(co, "company_name") : "",
                "company_shortname", bound ? s(co, "company_shortname") : "", "company_logo_path", bound ? b.img(c, s(co, "logo")) : "",
                "is_audit", bound ? s(co, "is_audit") : "0",
                "rong_data", m("qcloud_identifier", im, "qcloud_usersig", md5(im + ":" + se.token)),
                "is_info_full", bound ? s(co, "is_info_full") : "0", "account_user_name", s(a, "account_user_name"),
                "is_main", s(a, "is_main"), "account_photo", a == null ? "" : b.img(c, s(a, "photo")),
                "person_photo", p == null ? "" : b.img(c, s(p, "photo")),
                "person_name", s(p, "user_name"), "person_id", se.personId, "account_id", bound ? se.accountId : "",
                "push_token", bound ? s(a, "push_token") : "");
    }

    Session newSession(String personId, String accountId) {
        Session se = new Session(b.token(), personId, accountId);
        b.sessions.put(se.token, se);
        return se;
    }

    String issueCode(String mobile) {
        String code = String.format("%06d", b.rnd.nextInt(1000000));
        b.smsCodes.put(mobile, code);
        System.out.println("[recruitserver] SMS code for " + mobile + ": " + code);
        return code;
    }

    boolean checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(b.smsCodes.get(mobile))) return false;
        b.smsCodes.remove(mobile);
        return true;
    }

    Map<String, Object> personByMobile(String mobile, boolean create) {
        Map<String, Object> p = b.find("persons", "mobile", mobile);
        if (p == null && create) {
            String id = b.id();
            Map<String, Object> r = b.find("resumes", "mobile", mobile);
            p = m("person_id", id, "mobile", mobile, "user_name", r != null && !"1".equals(s(r, "taken_over")) ? s(r, "user_name")
                    : "用户" + mobile.substring(mobile.length() - 4), "photo", "", "im", "u_" + id);
            b.L("persons").add(p);
        }
        return p;
    }

    boolean validMobile(String m) {
        return m.matches("1\\d{10}");
    }

    Map<String, Object> message(String channel, String title, String text, String type, String paramId) {
        Map<String, Object> msg = m("id", b.id(), "channel", channel, "title", title, "msg", text, "create_time", now(), "type", type,
                "title2", "", "job_ids", "", "h5_url", "", "param_id", paramId);
        b.L("messages").add(msg);
        return msg;
    }

    /** Moves a job's refresh time to now. */
    void refresh(Map<String, Object> j) {
        j.put("refresh_time", now());
    }

    List<Object> posters(Call c, Map<String, Object> j) {
        List<Object> l = new ArrayList<>();
        String name = "poster" + s(j, "job_id") + ".png";
        if (om(b.st.get("images")).containsKey(name) || b.files.containsKey(name)) l.add(b.img(c, "/img/" + name));
        return l;
    }

    // ================================================================== registrations

    private void all() {
        account();
        company();
        positions();
        resumes();
        applications();
        chat();
        payments();
        promotion();
        learning();
        config();
    }

    // ------------------------------------------------------------------ A. account

    private void account() {
        b.on("get_v_code", 'P', c -> {
            String mobile = c.p("mobile");
            if (!validMobile(mobile)) return fail("请输入正确的手机号码");
            Map<String, Object> seeker = b.find("resumes", "mobile", mobile);
            if (!"1".equals(c.p("code_type")) && seeker != null && b.find("persons", "mobile", mobile) == null && !"1".equals(s(seeker, "taken_over"))) {
                String name = s(seeker, "user_name");
                return ok(m("out_code", 3, "user_name", name.charAt(0) + "*".repeat(Math.max(1, name.length() - 1)))).msg("该手机号已被占用");
            }
            issueCode(mobile);
            return ok(m("out_code", 1)).msg("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
        });
        b.on("get_my_code", 'P', c -> {
            String mobile = c.p("mobile");
            if (!validMobile(mobile)) return fail("请输入正确的手机号码");
            Map<String, Object> seeker = b.find("resumes", "mobile", mobile);
            if (seeker != null) seeker.put("taken_over", "1");
            issueCode(mobile);
            return ok(m("out_code", 1)).msg("验证码已发送");
        });
        b.on("validate_person", 'P', c -> {
            Map<String, Object> seeker = b.find("resumes", "mobile", c.p("mobile"));
            if (seeker == null) return fail("该手机号未登记个人信息");
            if (!s(seeker, "user_name").equals(c.p("user_name"))) return fail("姓名与该手机号登记的信息不一致");
            issueCode(c.p("mobile"));
            return ok(m("out_code", 1)).msg("验证码已发送");
        });
        b.on("company_login", 'P', c -> {
            String name = c.p("username").isEmpty() ? c.p("mobile_phone") : c.p("username");
            Map<String, Object> a = b.find("accounts", "username", name);
            if (a == null) return fail("账号不存在，请检查后重新输入");
            if (!md5(s(a, "password")).substring(8, 24).equalsIgnoreCase(c.p("password"))) {
                return fail("账号或密码错误，请重新输入");
            }
            Session se = newSession(s(a, "person_id"), s(a, "account_id"));
            return ok(loginData(c, se)).msg("登录成功");
        });
        b.on("loginnew", 'P', c -> {
            String mobile = c.p("mobile_phone").isEmpty() ? c.p("username") : c.p("mobile_phone");
            if (!validMobile(mobile)) return fail("请输入正确的手机号码");
            if (!checkCode(mobile, c.p("validate_code"))) return fail("验证码错误或已失效，请重新获取");
            Map<String, Object> p = personByMobile(mobile, true);
            Map<String, Object> a = b.find("accounts", "person_id", s(p, "person_id"));
            Session se = newSession(s(p, "person_id"), a == null ? "" : s(a, "account_id"));
            return ok(loginData(c, se)).msg("登录成功");
        });
        b.on("logout", 'P', c -> {
            if (c.s != null) b.sessions.remove(c.s.token);
            return ok(new LinkedHashMap<>()).msg("已退出登录");
        });
        b.on("related_company", 'U', c -> {
            Map<String, Object> a = b.find("accounts", "username", c.p("username"));
            if (a == null || !md5(s(a, "password")).substring(8, 24).equalsIgnoreCase(c.p("password"))) return fail("企业账号或密码错误");
            if (!s(a, "person_id").isEmpty() && !s(a, "person_id").equals(c.s.personId)) return fail("该企业账号已绑定其他手机号");
            a.put("person_id", c.s.personId);
            c.s.accountId = s(a, "account_id");
            return ok(m("account_id", s(a, "account_id"))).msg("绑定成功");
        });
        b.on("related_person", 'C', c -> {
            String mobile = c.p("mobile_phone");
            if (!validMobile(mobile)) return fail("请输入正确的手机号码");
            if (!checkCode(mobile, c.p("validate_code"))) return fail("验证码错误或已失效");
            Map<String, Object> p = personByMobile(mobile, true);
            if (b.find("accounts", "person_id", s(p, "person_id")) != null) return fail("该手机号已绑定其他企业账号");
            c.acct().put("person_id", s(p, "person_id"));
            return ok(m("person_id", s(p, "person_id"))).msg("绑定成功");
        });
        b.on("set_notification_token", 'U', c -> {
            Map<String, Object> target = c.acct() != null ? c.acct() : b.find("persons", "person_id", c.s.personId);
            if (target == null) return fail("用户不存在");
            target.put("push_token", c.p("notification_token"));
            target.put("phone_brand", c.p("phone_brand"));
            return ok(m("notification_token", c.p("notification_token"))).msg("推送标识已保存");
        });
        b.on("add_agreement", 'C', c -> {
            co().put("need_agreement", "0");
            return ok(new LinkedHashMap<>()).msg("已同意用户协议");
        });
    }

    // ------------------------------------------------------------------ A. company

    private void company() {
        b.on("get_company_resource", 'U', c -> {
            Map<String, Object> a = c.acct(), p = b.find("persons", "person_id", c.s.personId), co = co();
            boolean bound = a != null;
            List<Object> ads = new ArrayList<>();
            for (Map<String, Object> x : b.L("banners")) ads.add(m("picture", b.img(c, s(x, "picture")), "link", s(x, "link") + "&token=" + c.s.token));
            int photos = b.where("uploads", u -> "1".equals(s(u, "company")) && "1".equals(s(u, "img_type"))).size();
            int pub = jobs("pub").size(), subs = b.L("accounts").size();
            Map<String, Object> d = m("is_related_company", bound ? "1" : "0", "person_photo", p == null ? "" : b.img(c, s(p, "photo")),
                    "person_name", s(p, "user_name"), "company_name", bound ? s(co, "company_name") : "",
                    "company_shortname", bound ? s(co, "company_shortname") : "", "logo_path", bound ? b.img(c, s(co, "logo")) : "",
                    "account_user_name", s(a, "account_user_name"), "account_name", s(a, "account_user_name"),
                    "account_photo", a == null ? "" : b.img(c, s(a, "photo")), "has_pub_job_num", bound ? String.valueOf(pub) : "0",
                    "is_audit", bound ? s(co, "is_audit") : "0", "company_percent", n(co, "company_percent"),
                    "new_interview_msg_num", bound ? newInterviewMsgs() : 0, "company_photo_count", photos, "ad_list", ads,
                    "fair_service_list", co.getOrDefault("fair_service_list", new ArrayList<>()),
                    "refresh_type", freeRefresh() ? "1" : "0", "show_wait_refresh", showWaitRefresh(), "service_type", s(co, "service_type"),
                    "level_name", s(co, "level_name"), "vip_end_time", day(s(co, "vip_end_time")),
                    "vip_is_over", secs(s(co, "vip_end_time")) > Backend.nowSecs() ? "0" : "1",
                    "can_pub_job_num", String.valueOf(Math.max(0, n(co, "total_job_num") - pub)), "total_job_num", s(co, "total_job_num"),
                    "spread_overage", money(d(co, "spread_overage")), "over_resume_down_num", s(co, "over_resume_down_num"),
                    "free_job_num", String.valueOf(Math.max(0, n(co, "pricing_free_job_num") - pub)), "pricing_free_job_num", s(co, "pricing_free_job_num"),
                    "qulity_job_num", String.valueOf(b.where("jobs", j -> "1".equals(s(j, "is_quality")) && "pub".equals(s(j, "status"))).size()),
                    "pricing_job_boutique", s(co, "pricing_job_boutique"), "last_refresh_point", s(co, "last_refresh_point"),
                    "last_job_point", s(co, "last_job_point"), "last_chat_point", s(co, "last_chat_point"), "last_sms_num", s(co, "last_sms_num"),
                    "last_sub_account_num", String.valueOf(Math.max(0, n(co, "sub_account_num") - subs)), "sub_account_num", s(co, "sub_account_num"));
            return ok(d);
        });
        b.on("get_home_notice", 'U', c -> {
            Map<String, Object> co = co();
            boolean bound = c.acct() != null;
            List<Map<String, Object>> pub = jobs("pub");
            boolean member = "1".equals(s(co, "is_member"));
            int views = b.where("views", v -> job(s(v, "job_id")) != null).size();
            return ok(m("is_member", bound ? s(co, "is_member") : "0", "account_type", s(co, "account_type"),
                    "pub_job_count", bound ? String.valueOf(pub.size()) : "0",
                    "is_job_display", bound && !member && !pub.isEmpty() ? "1" : "0", "job_display_count", views,
                    "job_display_station", pub.isEmpty() ? "" : s(pub.get(0), "station"),
                    "is_info_full", bound ? s(co, "is_info_full") : "1", "is_audit", bound ? s(co, "is_audit") : "1"));
        });
        b.on("get_refresh_info", 'C', c -> ok(m("refresh_type", freeRefresh() ? "1" : "0", "show_wait_refresh", showWaitRefresh(),
                "service_type", s(co(), "service_type"))));
        b.on("company_info_notice", 'C', c -> {
            Map<String, Object> co = co();
            String audit = s(co, "is_audit");
            if (!s(co, "notice_text").isEmpty()) return ok(m("notice_text", s(co, "notice_text"), "btn_text", "", "h5_apiname", ""));
            if (!"1".equals(audit)) return ok(m("notice_text", auditData().get("content"), "btn_text", auditData().get("title"), "h5_apiname", "company_audit"));
            if ("0".equals(s(co, "is_info_full"))) return ok(m("notice_text", "企业资料未完善，完善后职位更易被求职者关注", "btn_text", "去完善", "h5_apiname", "modify_company"));
            return ok(m("notice_text", "", "btn_text", "", "h5_apiname", ""));
        });
        b.on("get_company_picture", 'C', c -> {
            List<Object> photos = new ArrayList<>();
            List<Map<String, Object>> mine = b.where("uploads", u -> "1".equals(s(u, "company")) && "1".equals(s(u, "img_type")));
            java.util.Collections.reverse(mine); // newest upload first
            for (Map<String, Object> u : mine)
                photos.add(m("photo_id", s(u, "photo_id"), "photo_url", b.img(c, "/img/" + s(u, "photo_name"))));
            return ok(m("photo_list", photos, "introduce_list", group(c, "introduces", 1), "manager_list", group(c, "managers", 2)));
        });
        b.on("delete_company_photo", 'C', c -> {
            Map<String, Object> u = b.find("uploads", "photo_id", c.p("photo_id"));
            if (u == null || !"1".equals(s(u, "company"))) return fail("照片不存在或已删除");
            b.L("uploads").remove(u);
            return ok(m("photo_id", c.p("photo_id"))).msg("删除成功");
        });
        b.on("save_introduce", 'C', c -> saveGroup(c, "introduces", 15, 100));
        b.on("save_manager", 'C', c -> saveGroup(c, "managers", 10, 60));
        b.on("delete_introduce", 'C', c -> {
            String list = "2".equals(c.p("delete_type")) ? "managers" : "introduces";
            Map<String, Object> x = b.find(list, "id", c.p("id"));
            if (x == null) return fail("该信息不存在或已删除");
            b.L(list).remove(x);
            return ok(m("id", c.p("id"))).msg("删除成功");
        });
        b.on("get_address", 'C', c -> {
            List<Object> out = new ArrayList<>();
            Map<String, Object> j = job(c.p("job_id"));
            if (j != null) out.add(addr(j));
            for (Map<String, Object> a : b.L("addresses"))
                if (j == null || !s(a, "address_info").equals(s(j, "address_info"))) out.add(addr(a));
            return ok(out);
        });
        b.on("save_address", 'C', c -> {
            if (c.p("address_info").isEmpty()) return fail("请选择地址");
            if (b.find("addresses", "address_info", c.p("address_info")) != null) return fail("该地址已存在");
            Map<String, Object> a = m("address_info", c.p("address_info"), "short_address", c.p("short_address"), "map_x", c.p("map_x"), "map_y", c.p("map_y"));
            b.L("addresses").add(a);
            return ok(addr(a)).msg("保存成功");
        });
        b.on("get_company_address", 'C', c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : b.L("addresses")) out.add(m("add_info", s(a, "address_info")));
            return ok(out);
        });
        b.on("upload", 'U', c -> {
            if (c.file == null || c.file.length == 0) return fail("上传失败，未收到图片");
            String pid = b.id(), name = "up" + pid + ".jpg";
            b.files.put(name, c.file);
            String type = c.p("img_type").isEmpty() ? c.api : c.p("img_type");
            b.L("uploads").add(m("photo_id", pid, "photo_name", name, "img_type", type, "company", "1".equals(type) ? "1" : "0"));
            if ("company_audit".equals(type)) co().put("is_audit", "2"); // a licence uploaded waits for review
            return ok(m("photo_id", pid, "photo_url", b.img(c, "/img/" + name), "photo_name", name, "url", b.img(c, "/img/" + name))).msg("上传成功");
        });
        b.apis.put("save_company_photo", b.apis.get("upload"));
    }

    Map<String, Object> addr(Map<String, Object> a) {
        return m("address_info", s(a, "address_info"), "short_address", s(a, "short_address"), "map_x", s(a, "map_x"), "map_y", s(a, "map_y"));
    }

    List<Object> group(Call c, String list, int type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : b.L(list)) {
            List<Object> imgs = new ArrayList<>();
            for (Object name : (List<?>) x.getOrDefault("imgs", new ArrayList<>())) {
                Map<String, Object> u = b.find("uploads", "photo_name", name.toString());
                imgs.add(m("photo_url", b.img(c, "/img/" + name), "photo_name", name.toString(), "photo_id", s(u, "photo_id")));
            }
            Map<String, Object> row = m("id", s(x, "id"), "name", s(x, "name"), "details", s(x, "details"), "imgs", imgs, "type", String.valueOf(type));
            if (type == 2) row.put("position", s(x, "position"));
            out.add(row);
        }
        return out;
    }

    R saveGroup(Call c, String list, int maxName, int maxDetails) {
        String name = c.p("name"), details = c.p("details");
        if (name.isEmpty() || name.length() > maxName) return fail("名称须为1-" + maxName + "个字");
        if (details.isEmpty() || details.length() > maxDetails) return fail("介绍须为1-" + maxDetails + "个字");
        List<String> imgs = c.list("imgs_string");
        if (imgs.isEmpty()) return fail("请上传图片");
        for (String i : imgs) if (b.find("uploads", "photo_name", i) == null) return fail("图片" + i + "不存在，请重新上传");
        Map<String, Object> x = b.find(list, "id", c.p("id"));
        if (x == null) {
            x = m("id", b.id());
            b.L(list).add(x);
        }
        x.put("name", name);
        x.put("details", details);
        x.put("imgs", new ArrayList<Object>(imgs));
        if (list.equals("managers")) x.put("position", c.p("position"));
        return ok(m("id", s(x, "id"))).msg("保存成功");
    }

    // ------------------------------------------------------------------ B. positions

    String endTimeName(Map<String, Object> j) {
        return secs(s(j, "end_time")) < Backend.nowSecs() ? "已过期" : day(s(j, "end_time")) + "到期";
    }

    Map<String, Object> jobRow(Call c, Map<String, Object> j, int type) {
        String id = s(j, "job_id");
        int wait = apps("wait", id).size();
        int unread = b.where("applications", a -> id.equals(s(a, "job_id")) && "wait".equals(s(a, "state")) && n(a, "status") == 2 && !"1".equals(s(a, "hidden"))).size();
        Map<String, Object> row = m("job_id", id, "station", s(j, "station"), "end_time_name", endTimeName(j), "no_reply_num", String.valueOf(wait),
                "applyNotReadCount", String.valueOf(unread));
        if (type == 1) {
            row.putAll(m("wait_deal_num", String.valueOf(wait), "small_create_time", day(s(j, "create_time")),
                    "small_end_time", day(s(j, "stop_time").isEmpty() ? s(j, "end_time") : s(j, "stop_time"))));
        } else if (type == 2) {
            row.put("audit_time", s(j, "audit_time"));
        } else {
            Map<String, Object> co = co(), sp = om(j.get("spread"));
            List<Object> tops = new ArrayList<>();
            for (Map<String, Object> t : ol(j.get("tops")))
                if (secs(s(t, "end_time")) > Backend.nowSecs()) tops.add(m("keyword", s(t, "keyword"), "end_time", day(s(t, "end_time")), "id", s(t, "id")));
            boolean urgent = secs(s(j, "urgent_end_time")) > Backend.nowSecs();
            boolean can = canRefresh(j);
            row.putAll(m("can_share", "1", "share_data", m("share_title", s(co, "company_shortname") + "招聘" + s(j, "station"),
                            "share_logo_path", b.img(c, s(co, "logo")), "share_content", s(j, "salary_text") + " | " + s(j, "area_name"),
                            "share_link", "http://m.example/appcom/?apiname=jobdetail&job_id=" + id),
                    "share_img_list", posters(c, j), "is_quality", s(j, "is_quality"), "is_top", tops.isEmpty() ? "0" : "1", "top_list", tops,
                    "is_ugent", urgent ? "1" : "0", "ugent_end_time", urgent ? day(s(j, "urgent_end_time")) : "",
                    "check_state", s(j, "check_state"), "re_apply_type", s(j, "re_apply_type"), "is_promise", s(j, "re_apply_type").isEmpty() ? "0" : "1",
                    "not_show_out", false, "refresh_time_text", "刷新于" + ago(s(j, "refresh_time")), "can_refresh", can ? "1" : "0",
                    "not_refresh_notice", can ? "" : "职位1小时内只能刷新一次", "is_zhizhao", s(co, "is_zhizhao"), "com_level", s(co, "com_level"),
                    "spread_data", spreadData(j, sp)));
        }
        return row;
    }

    Map<String, Object> spreadData(Map<String, Object> j, Map<String, Object> sp) {
        if (sp.isEmpty()) return m("spread_id", "", "spread_string", "", "is_effect", "0", "status", "0", "downline_course", "", "avg_bid", "0",
                "bid_consum", "0", "end_time", "", "bid", "", "budget", "", "job_id", s(j, "job_id"));
        boolean on = "1".equals(s(sp, "is_effect")) && (s(sp, "end_time").isEmpty() || secs(s(sp, "end_time")) > Backend.nowSecs());
        return m("spread_id", s(sp, "spread_id"), "job_id", s(j, "job_id"), "is_effect", s(sp, "is_effect"), "status", on ? "1" : "0",
                "spread_string", on ? "推广中，出价" + s(sp, "bid") + "元/次，日预算" + s(sp, "budget") + "元" : "推广已暂停",
                "downline_course", on ? "" : (s(sp, "end_time").isEmpty() || secs(s(sp, "end_time")) > Backend.nowSecs() ? "已手动暂停" : "推广已到期"),
                "avg_bid", s(sp, "bid"), "bid_consum", money(d(sp, "consumed")), "end_time", s(sp, "end_time"), "bid", s(sp, "bid"), "budget", s(sp, "budget"));
    }

    private void positions() {
        b.on("get_jobs", 'C', c -> {
            int type = c.i("get_type", 0);
            String status = type == 1 ? "stop" : type == 2 ? "nopass" : "pub";
            R r = b.paged(c, jobs(status), "create_time", j -> jobRow(c, j, type), rows -> {
                Map<String, Object> co = co();
                String last = "";
                for (Map<String, Object> j : jobs("pub")) if (s(j, "refresh_time").compareTo(last) > 0) last = s(j, "refresh_time");
                Map<String, Object> d = m("job_list", rows, "last_refresh_time", last.isEmpty() ? "" : last.substring(0, 16),
                        "pub_count", String.valueOf(jobs("pub").size()), "stop_count", String.valueOf(jobs("stop").size()),
                        "not_pass_count", String.valueOf(jobs("nopass").size()), "service_type", s(co, "service_type"));
                if (type == 0) {
                    d.putAll(m("top_price", n(co, "top_price"), "top_day", Math.max(1, n(co, "top_day")), "urgent_price", s(co, "urgent_price"),
                            "urgent_days", List.of(m("delay_day", "1", "days", "7"), m("delay_day", "2", "days", "15"), m("delay_day", "3", "days", "30")),
                            "can_refresh_all", jobs("pub").stream().anyMatch(this::canRefresh) ? "1" : "0"));
                }
                return d;
            });
            return r;
        });
        b.on("delete_job", 'C', c -> {
            Map<String, Object> j = job(c.p("job_id"));
            if (j == null) return fail("职位不存在或已删除");
            if ("pub".equals(s(j, "status"))) return fail("招聘中的职位请先停招再删除");
            if ("1".equals(c.p("has_resume"))) for (Map<String, Object> a : apps("wait", s(j, "job_id"))) a.put("state", "refused");
            b.L("jobs").remove(j);
            return ok(m("job_id", s(j, "job_id"))).msg("删除职位成功");
        });
        b.on("delay_job", 'C', c -> {
            Map<String, Object> j = job(c.p("job_id"));
            if (j == null || !"pub".equals(s(j, "status"))) return fail("只有招聘中的职位可以延期");
            String digits = c.p("delay_day").replaceAll("\\D", "");
            int days = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            if (days <= 0) return fail("请选择延期天数");
            String base = secs(s(j, "end_time")) > Backend.nowSecs() ? s(j, "end_time") : now();
            j.put("end_time", Backend.plus(base, days * 1440L));
            return ok(m("end_time_name", endTimeName(j), "end_time", s(j, "end_time"))).msg("设置职位延期成功");
        });
        b.on("stop_job", 'C', c -> {
            Map<String, Object> j = job(c.p("job_id"));
            if (j == null || !"pub".equals(s(j, "status"))) return fail("该职位不在招聘中");
            j.put("status", "stop");
            j.put("stop_time", now());
            return ok(m("job_id", s(j, "job_id"))).msg("职位停招成功");
        });
        b.on("refuse_apply_job", 'C', c -> {
            List<String> ids = c.list("job_ids");
            if (ids.isEmpty()) return fail("请选择职位");
            int refused = 0;
            for (String id : ids) {
                Map<String, Object> j = job(id);
                if (j == null) continue;
                for (Map<String, Object> a : apps("wait", id)) {
                    a.put("state", "refused");
                    refused++;
                }
                if ("1".equals(c.p("is_stop")) && "pub".equals(s(j, "status"))) {
                    j.put("status", "stop");
                    j.put("stop_time", now());
                }
            }
            return ok(stopSummary()).msg("已回绝" + refused + "份简历");
        });
        b.on("set_job_quality", 'C', c -> {
            Map<String, Object> j = job(c.p("job_id")), co = co();
            if (j == null || !"pub".equals(s(j, "status"))) return fail("该职位不在招聘中");
            boolean add = "add".equals(c.p("type"));
            String code = c.p("button_code");
            int points = n(co, "last_job_point");
            if (add && "1".equals(s(j, "is_quality"))) return ok(m("button_info", List.of(m("button_code", "-1", "button_name", "知道了", "job_id", s(j, "job_id"))))).msg("该职位已是精品职位");
            if (add && points < 1) return ok(m("button_info", List.of(m("button_code", "2", "button_name", "联系我们", "job_id", s(j, "job_id")),
                    m("button_code", "0", "button_name", "取消", "job_id", s(j, "job_id"))))).msg("精品点不足，请联系销售购买");
            if ("1".equals(code)) {
                j.put("is_quality", add ? "1" : "0");
                if (add) put(co, "last_job_point", points - 1);
                return ok(m("button_info", List.of(m("button_code", "-1", "button_name", "知道了", "job_id", s(j, "job_id")))))
                        .msg(add ? "设置精品职位成功，剩余" + n(co, "last_job_point") + "个精品点" : "已取消精品职位");
            }
            return ok(m("button_info", List.of(m("button_code", "1", "button_name", "确定", "job_id", s(j, "job_id")),
                    m("button_code", "0", "button_name", "取消", "job_id", s(j, "job_id")))))
                    .msg(add ? "设置精品职位将消耗1个精品点，当前剩余" + points + "个，是否继续？" : "取消后该职位将不再享有精品展示，是否继续？");
        });
        b.on("job_audit_record", 'C', c -> {
            if (c.p("content").isEmpty()) return fail("请填写申诉内容");
            if (c.p("content").length() > 200) return fail("申诉内容不能超过200字");
            b.L("appeals").add(m("id", b.id(), "type", c.p("type"), "job_ids", c.p("job_ids"), "content", c.p("content"), "time", now()));
            return ok(new LinkedHashMap<>()).msg("申诉已提交，我们会尽快处理");
        });
        b.on("get_search_job", 'C', c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> j : jobs("pub")) out.add(jobSearchFields(c, j));
            return ok(out);
        });
        b.on("chat_job_list", 'C', c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> j : jobs("pub")) out.add(m("station", s(j, "station"), "job_id", s(j, "job_id")));
            return ok(out);
        });
        b.on("get_chat_jobs", 'C', c -> {
            Map<String, Object> a = b.find("applications", "id", c.p("apply_id"));
            String resumeId = a == null ? c.p("resume_id") : s(a, "resume_id");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> j : jobs("pub")) {
                boolean applied = !b.where("applications", x -> s(x, "resume_id").equals(resumeId) && s(x, "job_id").equals(s(j, "job_id"))).isEmpty();
                out.add(m("job_id", s(j, "job_id"), "station", s(j, "station"), "is_apply", applied ? "1" : "0"));
            }
            return ok(out);
        });
        b.on("get_apply_jobs", 'C', c -> jobsWithApps("wait", "not_reply_num"));
        b.on("get_invite_jobs", 'C', c -> jobsWithApps("invited", "invite_num"));
        b.on("get_automatic_jobs", 'C', c -> jobsWithApps("auto", "automatic_num"));
        b.on("get_refuse_jobs", 'C', c -> jobsWithApps("refused", "refuse_num"));
        b.on("get_recommend_jobs", 'C', c -> {
            List<Object> out = new ArrayList<>();
            out.add(pickerAll("station", "job_id"));
            for (Map<String, Object> j : jobs(null))
                if (b.find("recommends", "job_id", s(j, "job_id")) != null)
                    out.add(m("station", s(j, "station"), "job_id", s(j, "job_id"), "is_stop", "pub".equals(s(j, "status")) ? "0" : "1"));
            return ok(out);
        });
        b.on("get_invite_station", 'C', c -> {
            List<Object> out = new ArrayList<>();
            out.add(m("station", "全部职位"));
            List<String> seen = new ArrayList<>();
            for (Map<String, Object> i : invites(c.p("type"))) {
                String st = s(job(s(i, "job_id")), "station");
                if (!st.isEmpty() && !seen.contains(st)) {
                    seen.add(st);
                    out.add(m("station", st));
                }
            }
            return ok(out);
        });
        b.on("get_fav_tag", 'C', c -> {
            List<Object> out = new ArrayList<>();
            out.add(m("tag_name", "全部职位", "tag_id", ""));
            for (Map<String, Object> t : b.L("fav_tags")) out.add(m("tag_name", s(t, "tag_name"), "tag_id", s(t, "tag_id")));
            return ok(out);
        });
    }

    // ------------------------------------------------------------------ C. resumes

    /** Home page-1 header fields carried in "page". */
    void homeHeader(R r) {
        Map<String, Object> co = co();
        if (!"1".equals(r.page.get("page_pageno"))) return;
        r.page.putAll(m("is_cq_city", s(co, "is_cq_city"), "new_interview_msg_num", newInterviewMsgs(), "refresh_type", freeRefresh() ? "1" : "0",
                "agreement_word", s(co, "agreement_word"), "need_agreement", s(co, "need_agreement"), "audit_data", auditData(),
                "is_show_grade", s(co, "is_show_grade")));
    }

    boolean sortsMatch(String a, String bb) {
        if (a.isEmpty() || bb.isEmpty()) return false;
        for (String x : a.split(",")) for (String y : bb.split(",")) if (x.length() >= 2 && y.length() >= 2 && x.substring(0, 2).equals(y.substring(0, 2))) return true;
        return false;
    }

    private void resumes() {
        b.on("find_resume", 'C', c -> {
            Map<String, Object> j = b.find("jobs", "job_flag", c.p("job_flag"));
            String sort = c.p("sort_field");
            List<Map<String, Object>> rows = b.where("resumes", r -> "1".equals(s(r, "is_open"))
                    && (j == null || sortsMatch(s(j, "jobsorts"), s(r, "jobsorts")))
                    && b.where("feedbacks", f -> s(f, "resume_id").equals(s(r, "resume_id")) && s(f, "job_flag").equals(c.p("job_flag"))).isEmpty());
            String mx = c.p("map_x"), my = c.p("map_y");
            if ("1".equals(sort)) rows.sort(Comparator.comparingDouble(r -> km(distanceOf(mx, my, r))));
            else if ("0".equals(sort) && j != null) rows.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "jobsorts").equals(s(j, "jobsorts")) ? 0 : 1)
                    .thenComparing(Comparator.comparing((Map<String, Object> r) -> s(r, "refresh_time")).reversed()));
            else sortDesc(rows, r -> s(r, "refresh_time"));
            R r = b.paged(c, rows, null, x -> {
                Map<String, Object> row = resumeRow(c, x);
                row.put("distance", distanceOf(mx, my, x));
                return row;
            }, l -> l);
            homeHeader(r);
            return r;
        });
        b.on("get_read_job_resume", 'C', c -> {
            Map<String, Object> j = b.find("jobs", "job_flag", c.p("job_flag"));
            List<Map<String, Object>> views = sortDesc(b.where("views", v -> job(s(v, "job_id")) != null && resume(s(v, "resume_id")) != null
                    && (j == null || s(j, "job_id").equals(s(v, "job_id")))), v -> s(v, "time"));
            String mx = c.p("map_x"), my = c.p("map_y");
            R r = b.paged(c, views, "time", v -> {
                Map<String, Object> res = resume(s(v, "resume_id"));
                Map<String, Object> row = resumeRow(c, res);
                row.put("visit_station", s(job(s(v, "job_id")), "station"));
                row.put("refresh_time", ago(s(v, "time")));
                row.put("distance", distanceOf(mx, my, res));
                return row;
            }, l -> l);
            int pub = jobs("pub").size();
            r.page.put("has_pub_job", pub > 0 ? "1" : "0");
            r.page.put("pub_job_count", String.valueOf(pub));
            homeHeader(r);
            return r;
        });
        b.on("search_resume", 'C', c -> {
            List<Map<String, Object>> rows = sortDesc(b.where("resumes", r -> "1".equals(s(r, "is_open")) && matches(c, r)), r -> s(r, "refresh_time"));
            return b.paged(c, rows, null, r -> resumeRow(c, r), l -> m("resume_list", l));
        });
        b.on("get_resume_detail", 'C', this::detail);
        b.on("download_resume", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id")), co = co();
            if (r == null) return fail("简历不存在或已删除");
            if (download(s(r, "resume_id")) != null) return fail(-22, "您已获取过该简历的联系方式");
            if (!"1".equals(s(r, "is_open"))) return fail(-7, "该简历暂未公开，如需获取请联系我们");
            int points = n(co, "over_resume_down_num");
            double price = d(co, "download_price"), funds = d(co, "spread_overage") + d(co, "account_overage");
            if ("check".equals(c.p("download_type"))) {
                List<Object> buttons = List.of(m("button_name", "确定"), m("button_name", "取消"));
                if (points > 0) return ok(m("code", "0", "button_msg", "下载该简历将消耗1个简历点，当前剩余" + points + "个", "button_info", buttons));
                if (funds >= price) return ok(m("code", "0", "button_msg", "简历点已用完，本次下载将扣除" + money(price) + "元", "button_info", buttons));
                return ok(m("code", "113", "button_msg", "简历点和余额不足，请先充值", "button_info", List.of(m("button_name", "去充值"), m("button_name", "取消"))));
            }
            if (points > 0) put(co, "over_resume_down_num", points - 1);
            else if (!charge(price, "简历下载")) return fail("余额不足，请先充值");
            Map<String, Object> j = job(c.p("job_id"));
            Map<String, Object> rec = b.find("recommends", "recommend_id", c.p("recommend_id"));
            Map<String, Object> app = appOfResume(s(r, "resume_id"));
            String jobId = j != null ? s(j, "job_id") : rec != null ? s(rec, "job_id") : app != null ? s(app, "job_id")
                    : jobs("pub").isEmpty() ? "" : s(jobs("pub").get(0), "job_id");
            b.L("downloads").add(m("id", b.id(), "resume_id", s(r, "resume_id"), "account_id", c.s.accountId, "job_id", jobId, "time", now(),
                    "recommend_id", c.p("recommend_id")));
            Map<String, Object> other = otherData(r);
            other.put("mobile_phone", s(r, "mobile"));
            return ok(other).msg("简历下载成功");
        });
        b.on("set_get_linkway", 'C', c -> {
            Map<String, Object> a = b.find("applications", "id", c.p("apply_id"));
            Map<String, Object> pr = c.p("apply_id").isEmpty() ? b.find("resumes", "person_id", c.p("person_id")) : null;
            if (a == null && pr != null) a = appOfResume(s(pr, "resume_id")); // opened from a list without the application
            if (a == null) return fail("免费获取联系方式失败");
            a.put("linkway", "1");
            return ok(m("mobile_phone", s(resume(s(a, "resume_id")), "mobile"))).msg("获取成功");
        });
        b.on("fav_resume", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id"));
            if (r == null) return fail("收藏失败，简历不存在");
            Map<String, Object> f = b.find("favs", "resume_id", s(r, "resume_id"));
            if (f != null && c.p("tag_id").isEmpty() && c.p("tag_name").isEmpty()) {
                b.L("favs").remove(f);
                return ok(m("is_fav", "0")).msg("取消收藏成功");
            }
            Map<String, Object> tag = b.find("fav_tags", "tag_id", c.p("tag_id"));
            if (tag == null && !c.p("tag_name").isEmpty()) tag = b.find("fav_tags", "tag_name", c.p("tag_name"));
            if (tag == null && !c.p("tag_name").isEmpty()) {
                tag = m("tag_id", b.id(), "tag_name", c.p("tag_name"));
                b.L("fav_tags").add(tag);
            }
            if (f == null) {
                f = m("id", b.id(), "resume_id", s(r, "resume_id"));
                b.L("favs").add(f);
            }
            f.put("tag_id", s(tag, "tag_id"));
            f.put("time", now());
            return ok(m("is_fav", "1", "fav_id", s(f, "id"))).msg("收藏简历成功");
        });
        b.on("report_resume", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id"));
            Map<String, Object> reason = b.find("report_reasons", "id", c.p("report_id"));
            if (r == null) return fail("简历不存在");
            if (reason == null) return fail("请选择举报原因");
            if (b.find("reports", "resume_id", s(r, "resume_id")) != null) return fail("您已举报过该简历，请勿重复举报");
            b.L("reports").add(m("resume_id", s(r, "resume_id"), "report_id", c.p("report_id"), "time", now()));
            return ok(new LinkedHashMap<>()).msg("已收到您对“" + s(r, "user_name") + "”的举报（" + s(reason, "name") + "），我们会尽快核实处理");
        });
        b.on("get_fav_list", 'C', c -> {
            List<Map<String, Object>> rows = sortDesc(b.where("favs", f -> resume(s(f, "resume_id")) != null
                    && (c.p("tag_id").isEmpty() || c.p("tag_id").equals(s(f, "tag_id")))), f -> s(f, "time"));
            return b.paged(c, rows, "time", f -> {
                Map<String, Object> r = resume(s(f, "resume_id"));
                Map<String, Object> row = resumeRow(c, r);
                row.putAll(m("id", s(f, "id"), "fav_id", s(f, "id"), "short_time", shortTime(s(f, "time")), "status", "1".equals(s(r, "is_open")) ? "0" : "1"));
                return row;
            }, l -> m("list", l, "resume_count", String.valueOf(rows.size())));
        });
        b.on("get_download_list", 'C', c -> {
            String from = c.p("start_time"), to = c.p("end_time");
            List<Map<String, Object>> rows = sortDesc(b.where("downloads", x -> !"1".equals(s(x, "hidden")) && resume(s(x, "resume_id")) != null
                    && (c.p("tag_id").isEmpty() || c.p("tag_id").equals(s(x, "job_id")))
                    && (c.p("account_id").isEmpty() || c.p("account_id").equals(s(x, "account_id")))
                    && (from.isEmpty() || day(s(x, "time")).compareTo(from) >= 0) && (to.isEmpty() || day(s(x, "time")).compareTo(to) <= 0)), x -> s(x, "time"));
            return b.paged(c, rows, "time", x -> {
                Map<String, Object> r = resume(s(x, "resume_id"));
                Map<String, Object> row = resumeRow(c, r);
                boolean invited = b.find("invites", "resume_id", s(r, "resume_id")) != null;
                row.putAll(m("id", s(x, "id"), "short_time", shortTime(s(x, "time")), "station", s(job(s(x, "job_id")), "station"),
                        "status", !"1".equals(s(r, "is_open")) ? "1" : invited ? "3" : "0"));
                return row;
            }, l -> m("list", l, "resume_count", String.valueOf(rows.size())));
        });
        b.on("get_download_tags", 'C', c -> {
            List<Object> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Map<String, Object> x : b.L("downloads")) {
                Map<String, Object> j = job(s(x, "job_id"));
                if (j != null && !seen.contains(s(j, "job_id"))) {
                    seen.add(s(j, "job_id"));
                    out.add(m("tag_name", s(j, "station"), "tag_id", s(j, "job_id")));
                }
            }
            return ok(out);
        });
        b.on("get_download_account", 'C', c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : b.L("accounts"))
                if (b.find("downloads", "account_id", s(a, "account_id")) != null)
                    out.add(m("account_id", s(a, "account_id"), "account_name", s(a, "account_user_name")));
            return ok(out);
        });
        b.on("delete_resume", 'C', c -> {
            String type = c.p("type"), id = c.p("id");
            Map<String, Object> x = switch (type) {
                case "apply" -> b.find("applications", "id", id);
                case "download" -> b.find("downloads", "id", id);
                case "fav" -> b.find("favs", "id", id);
                case "invite" -> b.find("invites", "id", id);
                default -> null;
            };
            if (x == null || "1".equals(s(x, "hidden"))) return fail("记录不存在或已删除");
            if ("fav".equals(type)) b.L("favs").remove(x);
            else if ("invite".equals(type)) b.L("invites").remove(x);
            else x.put("hidden", "1");
            return ok(m("id", id)).msg("删除成功");
        });
        b.on("get_recommend_list", 'C', c -> {
            List<Map<String, Object>> rows = sortDesc(b.where("recommends", x -> resume(s(x, "resume_id")) != null && job(s(x, "job_id")) != null
                    && (c.p("job_id").isEmpty() || c.p("job_id").equals(s(x, "job_id")))), x -> s(x, "time"));
            return b.paged(c, rows, "time", x -> {
                Map<String, Object> row = resumeRow(c, resume(s(x, "resume_id")));
                row.putAll(m("recommend_id", s(x, "recommend_id"), "recommend_station", s(job(s(x, "job_id")), "station"),
                        "short_time", shortTime(s(x, "time")), "id", s(x, "recommend_id")));
                return row;
            }, l -> m("list", l, "resume_count", String.valueOf(rows.size())));
        });
        b.on("add_recommend_feedback", 'C', c -> {
            if (resume(c.p("resume_id")) == null) return fail("简历不存在");
            if (c.list("feedback_type").isEmpty()) return fail("请选择反馈原因");
            b.L("feedbacks").add(m("person_id", c.p("person_id"), "resume_id", c.p("resume_id"), "job_flag", c.p("job_flag"),
                    "feedback_type", String.join(",", c.list("feedback_type")), "time", now()));
            return ok(new LinkedHashMap<>()).msg("反馈成功");
        });
        b.on("send_resume_to_other", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id"));
            if (r == null) return fail("简历不存在");
            List<String> ids = c.list("account_list");
            if (ids.isEmpty()) return fail("请选择同事");
            for (String id : ids) {
                Map<String, Object> a = b.find("accounts", "account_id", id);
                if (a == null || id.equals(c.s.accountId)) return fail("所选账号不是您的同事");
                Map<String, Object> msg = message("company", "同事推荐简历", s(c.acct(), "account_user_name") + "向您推荐了简历：" + s(r, "user_name"), "11", s(r, "resume_id"));
                msg.put("account_id", id);
            }
            return ok(new LinkedHashMap<>()).msg("推荐成功");
        });
    }

    static double km(String dist) {
        if (dist.endsWith("km")) return Double.parseDouble(dist.substring(0, dist.length() - 2));
        if (dist.endsWith("m")) return Double.parseDouble(dist.substring(0, dist.length() - 1)) / 1000;
        return Double.MAX_VALUE;
    }

    static String distanceOf(String mx, String my, Map<String, Object> r) {
        if (mx.isEmpty() || my.isEmpty()) return "";
        return Backend.distance(mx, my, s(r, "map_x"), s(r, "map_y"));
    }

    boolean matches(Call c, Map<String, Object> r) {
        String kw = c.p("keyword");
        if (!kw.isEmpty()) {
            StringBuilder text = new StringBuilder(s(r, "user_name") + s(r, "exp_job") + s(r, "desc"));
            for (Map<String, Object> w : ol(r.get("works"))) text.append(s(w, "station")).append(s(w, "company_name")).append(s(w, "work_content"));
            boolean any = false;
            for (String k : kw.split("\\s+")) if (!k.isEmpty() && text.indexOf(k) >= 0) any = true;
            if (!any) return false;
        }
        if (!c.p("station").isEmpty()) {
            List<Map<String, Object>> works = ol(r.get("works"));
            String last = works.isEmpty() ? "" : s(works.get(0), "station");
            if ("1".equals(c.p("st")) ? !last.contains(c.p("station")) : !(last + s(r, "exp_job")).contains(c.p("station"))) return false;
        }
        int wy = n(r, "work_year"), age = age(r), deg = n(r, "degree_code");
        if (c.i("workyear_min", 0) > 0 && wy < c.i("workyear_min", 0)) return false;
        if (c.i("workyear_max", 0) > 0 && wy > c.i("workyear_max", 0)) return false;
        if (c.i("age_lower", 0) > 0 && age < c.i("age_lower", 0)) return false;
        if (c.i("age_upper", 0) > 0 && age > c.i("age_upper", 0)) return false;
        if (c.i("degree_min", 0) > 0 && deg < c.i("degree_min", 0)) return false;
        if (c.i("degree_max", 0) > 0 && deg > c.i("degree_max", 0)) return false;
        if (c.i("stature_min", 0) > 0 && n(r, "stature") < c.i("stature_min", 0)) return false;
        if (c.i("stature_max", 0) > 0 && n(r, "stature") > c.i("stature_max", 0)) return false;
        String sex = c.p("sex");
        if (sex.equals("1") && !"男".equals(s(r, "sex")) || sex.equals("2") && !"女".equals(s(r, "sex"))) return false;
        if ("1".equals(c.p("has_photo")) && s(r, "photo").isEmpty()) return false;
        return codes(c.p("jobsorts"), s(r, "jobsorts")) && codes(c.p("exp_areas"), s(r, "exp_areas"))
                && codes(c.p("cur_areas"), s(r, "cur_area")) && codes(c.p("callings"), s(r, "callings"));
    }

    /** True when no codes are asked for, or one of the resume's codes lies under one asked for. */
    static boolean codes(String wanted, String have) {
        boolean any = false;
        for (String w : wanted.split(",")) {
            if (w.trim().isEmpty()) continue;
            any = true;
            for (String h : have.split(",")) if (h.startsWith(w.trim())) return true;
        }
        return !any;
    }

    Map<String, Object> otherData(Map<String, Object> r) {
        String id = s(r, "resume_id");
        Map<String, Object> dl = download(id), app = appOfResume(id), ch = chat(s(r, "im"));
        boolean show = dl != null || app != null;
        boolean got = dl != null || app != null && "1".equals(s(app, "linkway"));
        List<Map<String, Object>> templ = b.L("templates");
        return m("is_kuaimi", "0", "is_out_area_word", "", "mobile_phone", show ? s(r, "mobile") : "", "is_show_linkway", show ? "1" : "0",
                "has_get_linkway", got ? "1" : "0", "job_id", app != null ? s(app, "job_id") : dl != null ? s(dl, "job_id") : "",
                "email", show ? s(r, "email") : "", "msg_template_content", templ.isEmpty() ? "" : s(templ.get(0), "content"),
                "is_first_chat", ch == null ? "1" : "0", "show_resume_level", "1");
    }

    R detail(Call c) {
        Map<String, Object> r = resume(c.p("resume_id"));
        if (r == null) return fail("对不起，没有找到该简历");
        String id = s(r, "resume_id");
        Map<String, Object> app = b.find("applications", "id", c.p("apply_id"));
        if (app == null) app = appOfResume(id);
        Map<String, Object> inv = b.find("invites", "resume_id", id);
        Map<String, Object> fav = b.find("favs", "resume_id", id);
        Map<String, Object> chatJob = job(c.p("chat_job_id"));
        if (chatJob == null && app != null) chatJob = job(s(app, "job_id"));
        if (chatJob == null && !jobs("pub").isEmpty()) chatJob = jobs("pub").get(0);
        List<Object> marks = new ArrayList<>(), reports = new ArrayList<>(), chatJobs = new ArrayList<>(), bottoms = new ArrayList<>(), history = new ArrayList<>();
        for (Map<String, Object> t : b.L("fav_tags")) marks.add(m("tag_id", s(t, "tag_id"), "tag_name", s(t, "tag_name")));
        for (Map<String, Object> t : b.L("report_reasons")) reports.add(m("report_id", s(t, "id"), "report_name", s(t, "name")));
        for (Map<String, Object> j : jobs("pub")) {
            boolean applied = !b.where("applications", x -> s(x, "resume_id").equals(id) && s(x, "job_id").equals(s(j, "job_id"))).isEmpty();
            chatJobs.add(m("job_id", s(j, "job_id"), "station", s(j, "station"), "is_apply", applied ? "1" : "0"));
        }
        String state = app == null ? "" : s(app, "state");
        int[] ids = "wait".equals(state) ? new int[]{1, 3, 5, 6} : "invited".equals(state) || inv != null ? new int[]{4, 5, 6} : app != null ? new int[]{5, 6} : new int[]{6};
        for (int k : ids) bottoms.add(m("bottom_id", String.valueOf(k)));
        for (Map<String, Object> h : sortDesc(b.where("history", h -> id.equals(s(h, "resume_id"))), h -> s(h, "time")))
            history.add(m("time", s(h, "time"), "content", s(h, "content")));
        List<Object> works = new ArrayList<>();
        for (Map<String, Object> w : ol(r.get("works"))) works.add(w);
        List<Object> edus = new ArrayList<>(ol(r.get("edus")));
        Map<String, Object> basic = m("near_login_app", s(r, "near_login"), "person_id", s(r, "person_id"), "user_name", s(r, "user_name"),
                "sex_text", s(r, "sex"), "resume_level", s(r, "level").isEmpty() ? "0" : s(r, "level"), "age", age(r) + "岁",
                "degree", s(r, "degree"), "work_year", n(r, "work_year") == 0 ? "无经验" : n(r, "work_year") + "年",
                "stature", s(r, "stature").isEmpty() ? "" : s(r, "stature") + "cm", "avoirdupois", s(r, "avoirdupois").isEmpty() ? "" : s(r, "avoirdupois") + "kg",
                "cur_area_name", s(r, "cur_area_name"), "is_fav", fav == null ? "0" : "1", "is_report", b.find("reports", "resume_id", id) == null ? "0" : "1",
                "photo", b.img(c, s(r, "photo")), "big_photo", b.img(c, s(r, "photo")), "activte_time", "最近活跃：" + ago(s(r, "refresh_time")),
                "job_state_text", s(r, "job_state_text"), "audit_data", "1".equals(s(co(), "is_audit"))
                        ? m("code", "0", "audit_msg", "", "content", "", "title", "")
                        : m("code", "1", "audit_msg", "企业认证通过后才能联系求职者", "content", auditData().get("content"), "title", auditData().get("title")));
        Map<String, Object> co = co();
        Map<String, Object> d = m("chat_job_info", m("station", s(chatJob, "station"), "job_id", s(chatJob, "job_id")), "basic_data", basic,
                "exp", m("exp_job", s(r, "exp_job"), "new_exp_job", s(r, "exp_job"), "str_expect_callings", callingNames(s(r, "callings")),
                        "exp_area_names", areaNames(s(r, "exp_areas")), "exp_job_level", "", "lower_job_level", "", "exp_salary", s(r, "salary")),
                "resume_top_desc", s(r, "desc"), "resume_works", works, "resume_edus", edus, "resume_trains", new ArrayList<>(),
                "resume_projects", new ArrayList<>(), "resume_languages", new ArrayList<>(), "resume_skills", new ArrayList<>(ol(r.get("skills"))),
                "winning_list", new ArrayList<>(), "resume_certificates", new ArrayList<>(), "resume_video", new ArrayList<>(),
                "resume_albums", new ArrayList<>(), "resume_achievements", new ArrayList<>(),
                "annex_data", m("pic_list", new ArrayList<>(), "doc_list", new ArrayList<>()), "history_list", history,
                "other_data", otherData(r), "rong_data", m("rong_id", s(r, "im"), "rong_image", b.img(c, s(r, "photo")), "rong_name", s(r, "user_name")),
                "mark_data", marks, "report_data", reports, "bottom_botton2", bottoms,
                "share_data", m("share_tile", s(r, "user_name") + "的简历", "share_img", b.img(c, s(r, "photo")),
                        "share_desc", s(r, "exp_job") + " | " + s(r, "degree") + " | " + n(r, "work_year") + "年经验",
                        "share_link", "http://m.example/appcom/?apiname=share_resume&resume_id=" + id + "&company_id=" + s(co, "company_id")),
                "chat_jobs", chatJobs);
        return ok(d);
    }

    String treeNames(String tableKey, String codes) {
        List<String> names = new ArrayList<>();
        for (String code : codes.split(",")) {
            Map<String, Object> n = node(ol(b.st.get(tableKey)), code.trim());
            if (n != null) names.add(s(n, "name"));
        }
        return String.join(",", names);
    }

    String callingNames(String codes) {
        return treeNames("callings", codes);
    }

    String areaNames(String codes) {
        return treeNames("areas", codes);
    }

    static Map<String, Object> node(List<Map<String, Object>> tree, String code) {
        for (Map<String, Object> x : tree) {
            if (code.equals(s(x, "code"))) return x;
            Map<String, Object> y = node(ol(x.get("child")), code);
            if (y != null) return y;
        }
        return null;
    }

    // ------------------------------------------------------------------ D. applications / invites

    List<Map<String, Object>> invites(String type) {
        long now = Backend.nowSecs();
        return sortDesc(b.where("invites", i -> resume(s(i, "resume_id")) != null && (type.isEmpty()
                || "1".equals(type) == (secs(s(i, "audition_time")) >= now))), i -> s(i, "audition_time"));
    }

    Map<String, Object> invite(Call c, Map<String, Object> r, String jobId, String applyId, String time, String address, String tel, String remark) {
        Map<String, Object> i = m("id", b.id(), "resume_id", s(r, "resume_id"), "job_id", jobId, "apply_id", applyId, "audition_time", time,
                "create_time", now(), "address", address, "tel", tel, "remark", remark, "status", "0", "account_id", c.s.accountId, "seen", "0");
        b.L("invites").add(i);
        Map<String, Object> a = b.find("applications", "id", applyId);
        if (a != null) a.put("state", "invited");
        Map<String, Object> ch = chat(s(r, "im"));
        if (ch != null) ch.put("chat_status", 3);
        message("company", "面试邀请已发送", "已邀请" + s(r, "user_name") + "于" + time + "参加“" + s(job(jobId), "station") + "”面试", "12", s(i, "id"));
        return i;
    }

    R appList(Call c, String state) {
        String jobId = c.p("job_id"), time = c.p("time");
        // child_status is the index picked in the app's status filter: 1 待定 (10), 2 未读 (2), 3 已读未回复 (4)
        int pick = c.i("child_status", 0), status = pick == 1 ? 10 : pick == 3 ? 4 : pick;
        List<Map<String, Object>> rows = apps(state, jobId);
        if (status > 0) rows.removeIf(a -> n(a, "status") != status);
        // 已邀请: time is the interview-time filter index: 1 今天, 2 明天, 3 一周内
        if ("invited".equals(state) && time.matches("[1-3]")) rows.removeIf(a -> {
            Map<String, Object> inv = b.find("invites", "apply_id", s(a, "id"));
            long days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), Backend.parse(s(inv, "audition_time")).toLocalDate());
            return inv == null || ("1".equals(time) ? days != 0 : "2".equals(time) ? days != 1 : days < 0 || days > 7);
        });
        return b.paged(c, rows, "apply_time", a -> appRow(c, a), l -> {
            Map<String, Object> d = m("list", l, "apply_status_data", statusCounts(jobId));
            if ("wait".equals(state)) {
                List<Map<String, Object>> all = apps(null, "");
                long replied = all.stream().filter(a -> !"wait".equals(s(a, "state")) && !"auto".equals(s(a, "state"))).count();
                d.put("not_reply_stop_jobs_list", stopSummary());
                d.put("reply_rate_data", m("reply_rate", all.isEmpty() ? "0" : String.valueOf(replied * 100 / all.size()), "reply_avg_time", replied == 0 ? "" : "1天内"));
            }
            return d;
        });
    }

    private void applications() {
        b.on("get_notreply_apply", 'C', c -> appList(c, "wait"));
        b.on("get_refuse_apply", 'C', c -> appList(c, "refused"));
        b.on("get_automatic_apply", 'C', c -> appList(c, "auto"));
        b.on("get_invite_apply", 'C', c -> appList(c, "invited"));
        b.on("get_notreply_info", 'C', c -> ok(stopSummary()));
        b.on("set_apply_resume_read", 'C', c -> {
            Map<String, Object> a = b.find("applications", "id", c.p("apply_id"));
            if (a == null) return fail("申请记录不存在");
            if (n(a, "status") == 2) a.put("status", 4L);
            return ok(m("apply_id", s(a, "id"), "status", n(a, "status")));
        });
        b.on("refuse_apply", 'C', c -> {
            int k = 0;
            if (!c.p("id").isEmpty()) {
                Map<String, Object> a = b.find("applications", "id", c.p("id"));
                if (a == null || !"wait".equals(s(a, "state"))) return fail("该简历已处理");
                a.put("state", "refused");
                k = 1;
            } else {
                long t = c.p("time").matches("\\d+") ? Long.parseLong(c.p("time")) : Backend.nowSecs();
                for (Map<String, Object> a : apps("wait", "")) {
                    if (secs(s(a, "apply_time")) <= t) {
                        a.put("state", "refused");
                        k++;
                    }
                }
                if (k == 0) return fail("没有需要回绝的简历");
            }
            return ok(m("refuse_num", k)).msg("已回绝" + k + "份简历");
        });
        b.on("set_more_bottom", 'C', c -> {
            Map<String, Object> a = b.find("applications", "id", c.p("apply_id")), r = resume(c.p("resume_id"));
            if (r == null && a != null) r = resume(s(a, "resume_id"));
            String bid = c.p("bottom_id");
            if ("7".equals(bid)) {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : b.L("accounts"))
                    if (!s(x, "account_id").equals(c.s.accountId)) out.add(m("account_id", s(x, "account_id"), "user_name", s(x, "account_user_name"), "head_photo", b.img(c, s(x, "photo"))));
                return ok(out);
            }
            if (r == null) return fail("简历不存在");
            switch (bid) {
                case "1":
                    if (a == null) return fail("该简历没有投递记录");
                    a.put("status", 10L);
                    return ok(m("status", 10)).msg("设置待定成功");
                case "2":
                    if (a == null) return fail("该简历没有投递记录");
                    a.put("state", "refused");
                    return ok(m("status", -2)).msg("设置不合适成功");
                case "3": {
                    String t = c.p("audition_time");
                    if (t.isEmpty()) return fail("请选择面试时间");
                    String jobId = a != null ? s(a, "job_id") : c.p("job_id");
                    Map<String, Object> j = job(jobId);
                    Map<String, Object> i = invite(c, r, jobId, a == null ? "" : s(a, "id"), t, s(j, "address_info"), s(co(), "customer_tel"), "");
                    return ok(m("invite_id", s(i, "id"))).msg("设置已通知成功");
                }
                case "4": {
                    Map<String, Object> i = b.find("invites", "id", c.p("invite_id"));
                    if (i == null) i = b.find("invites", "resume_id", s(r, "resume_id"));
                    if (i == null) return fail("该求职者还未被邀请面试");
                    if (c.p("audition_result").isEmpty()) return fail("请选择面试结果");
                    i.put("status", c.p("audition_result"));
                    i.put("cancel_type", c.p("cancel_type"));
                    return ok(m("status", c.p("audition_result"))).msg("设置面试结果成功");
                }
                case "5":
                    if (a != null) a.put("hidden", "1");
                    else {
                        Map<String, Object> x = download(s(r, "resume_id"));
                        if (x == null) return fail("没有可删除的记录");
                        x.put("hidden", "1");
                    }
                    return ok(new LinkedHashMap<>()).msg("删除成功");
                default:
                    return fail("不支持的操作");
            }
        });
        b.on("chat_set_unsuitable", 'C', c -> {
            Map<String, Object> r = resumeByIm(c.p("person_account_id"));
            if (r == null) return fail("求职者不存在");
            int k = 0;
            for (Map<String, Object> a : apps("wait", "")) if (s(a, "resume_id").equals(s(r, "resume_id"))) { a.put("state", "refused"); k++; }
            Map<String, Object> ch = chat(s(r, "im"));
            if (ch == null) {
                ch = m("im", s(r, "im"), "job_id", "", "chat_status", 6, "is_communication", 0, "time", now(), "paid", "0");
                b.L("chats").add(ch);
            }
            if ("1".equals(s(ch, "unsuitable"))) return fail("已设置为不合适");
            ch.put("chat_status", 6);
            ch.put("unsuitable", "1");
            return ok(m("refused", k)).msg("已设置为不合适");
        });
        b.on("get_invite_list", 'C', c -> {
            List<Map<String, Object>> rows = invites(c.p("type"));
            String range = c.p("time"), result = c.p("result"), station = c.p("station");
            String status = "5".equals(result) ? "0" : result; // the state picker's position: 0 any, 1-4 that result, 5 not yet set
            LocalDate today = LocalDate.now();
            rows.removeIf(i -> {
                LocalDate at = Backend.parse(s(i, "audition_time")).toLocalDate();
                long days = java.time.temporal.ChronoUnit.DAYS.between(today, at);
                boolean inRange = switch (range) {
                    case "1" -> days == 0;
                    case "2" -> days == ("2".equals(c.p("type")) ? -1 : 1);
                    case "3" -> Math.abs(days) <= 7;
                    case "4" -> Math.abs(days) <= 30;
                    default -> true;
                };
                return !inRange || !result.isEmpty() && !"0".equals(result) && !status.equals(s(i, "status"))
                        || !station.isEmpty() && !"全部职位".equals(station) && !station.equals(s(job(s(i, "job_id")), "station"));
            });
            for (Map<String, Object> i : b.L("invites")) i.put("seen", "1");
            return b.paged(c, rows, "create_time", i -> {
                Map<String, Object> r = resume(s(i, "resume_id"));
                return m("id", s(i, "id"), "invite_id", s(i, "id"), "resume_id", s(r, "resume_id"), "apply_id", s(i, "apply_id"),
                        "photo", b.img(c, s(r, "photo")), "user_name", s(r, "user_name"), "station", s(job(s(i, "job_id")), "station"),
                        "time", shortTime(s(i, "audition_time")), "status", s(i, "status"), "mobile_phone", s(r, "mobile"));
            }, l -> m("list", l));
        });
        b.on("set_audition_result", 'C', c -> {
            Map<String, Object> i = b.find("invites", "id", c.p("id"));
            if (i == null) return fail("面试记录不存在");
            if (!c.p("value").matches("[1-4]")) return fail("请选择面试结果");
            if ("9".equals(s(i, "status"))) return fail("对方已放弃该面试");
            i.put("status", c.p("value"));
            i.put("cancel_type", c.p("cancel_type"));
            return ok(m("status", c.p("value"))).msg("设置面试结果成功");
        });
        b.on("get_invite_detail", 'C', c -> {
            Map<String, Object> i = b.find("invites", "id", c.p("invite_id")), co = co();
            if (i == null) return fail("面试邀请不存在");
            Map<String, Object> j = job(s(i, "job_id"));
            return ok(m("logo_path", b.img(c, s(co, "logo")), "company_name", s(co, "company_name"), "audition_time", s(i, "audition_time"),
                    "station", s(j, "station"), "salary", s(j, "salary_text"), "audition_link_tel", s(i, "tel"),
                    "audition_address", s(i, "address"), "audition_remark", s(i, "remark")));
        });
        b.on("create_rtc_room", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id"));
            if (r == null) r = resumeByIm(c.p("rong_id"));
            if (r == null) return fail("求职者不存在");
            return ok(rtcRoom(c, r, c.p("job_id")));
        });
        b.on("set_rtc_end", 'C', c -> {
            Map<String, Object> room = b.find("rtc_rooms", "channel_id", c.p("channel_id"));
            if (room == null) return fail("房间不存在");
            room.put("ended", "cancel".equals(c.p("type")) ? "cancel" : "end");
            return ok(new LinkedHashMap<>()).msg("视频面试已结束");
        });
        b.on("set_rtc_time", 'C', c -> {
            Map<String, Object> room = b.find("rtc_rooms", "channel_id", c.p("channel_id"));
            if (room == null || !s(room, "ended").isEmpty()) return fail("视频面试已结束");
            int left = n(room, "left") - 60;
            room.put("left", (long) left);
            if (left <= 0) return fail("视频面试时长已用完");
            return ok(m("left_time", left));
        });
        b.on("rtc_extend", 'C', c -> {
            Map<String, Object> room = b.find("rtc_rooms", "channel_id", c.p("channel_id"));
            if (room == null || !s(room, "ended").isEmpty()) return fail("视频面试已结束");
            if ("1".equals(s(room, "extended"))) return fail("每场面试只能延长一次");
            int add = n(co(), "rtc_extend_seconds");
            room.put("left", (long) (n(room, "left") + add));
            room.put("extended", "1");
            return ok(m("extent_time", add));
        });
    }

    Map<String, Object> rtcRoom(Call c, Map<String, Object> r, String jobId) {
        String ch = "room" + b.id(), nonce = b.token().substring(0, 12);
        long ts = Backend.nowSecs() + 86400;
        int secsLeft = n(co(), "rtc_seconds");
        b.L("rtc_rooms").add(m("channel_id", ch, "resume_id", s(r, "resume_id"), "job_id", jobId, "left", (long) secsLeft, "ended", "", "created", now()));
        String user = c.acct() == null ? "" : s(c.acct(), "im");
        return m("room_time", secsLeft, "channel_id", ch, "appid", "rtc_stand_in", "nonce", nonce, "timestamp", ts, "userid", user,
                "token", md5(ch + user + nonce + ts), "gslb", List.of("http://rtc.example/gslb"), "is_show_handle", "1");
    }

    // ------------------------------------------------------------------ E. chat

    Map<String, Object> chatRow(Call c, Map<String, Object> ch) {
        Map<String, Object> j = job(s(ch, "job_id"));
        return m("person_account", s(ch, "im"), "job_id", s(ch, "job_id"), "station", s(j, "station"), "chat_status", n(ch, "chat_status"),
                "company_name", s(co(), "company_name"), "is_communication", n(ch, "is_communication"));
    }

    private void chat() {
        b.on("chat_base_info", 'C', c -> {
            Map<String, Object> r = resumeByIm(c.p("person_account_id"));
            if (r == null) return fail("求职者不存在");
            Map<String, Object> j = job(c.p("job_id"));
            if (j == null && chat(s(r, "im")) != null) j = job(s(chat(s(r, "im")), "job_id"));
            List<Object> reports = new ArrayList<>();
            for (Map<String, Object> t : b.L("report_reasons")) reports.add(m("id", s(t, "id"), "name", s(t, "name")));
            return ok(m("resume_id", s(r, "resume_id"), "station", j != null ? s(j, "station") : s(r, "exp_job"), "report_list", reports,
                    "is_report", b.find("reports", "resume_id", s(r, "resume_id")) == null ? "0" : "1"));
        });
        b.on("check_black_list", 'C', c -> ok(m("check_type", b.find("blacklist", "im", c.p("to_identifier")) == null ? "0" : "1")));
        b.on("get_mobilephone", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id"));
            if (r == null) r = resumeByIm(c.p("rong_id"));
            if (r == null) return fail("求职者不存在");
            boolean can = download(s(r, "resume_id")) != null || appOfResume(s(r, "resume_id")) != null;
            if (s(r, "mobile").isEmpty()) return ok(m("mobile_phone", "", "mobile_type", 3));
            return ok(m("mobile_phone", can ? s(r, "mobile") : "", "mobile_type", can ? 1 : 2));
        });
        b.on("get_chat_detail", 'C', c -> {
            Map<String, Object> r = resumeByIm(c.p("rong_id"));
            if (r == null) return fail("求职者不存在");
            Map<String, Object> j = job(c.p("job_id")), a = appOfResume(s(r, "resume_id"));
            List<Object> works = new ArrayList<>(), edus = new ArrayList<>();
            for (Map<String, Object> w : ol(r.get("works")))
                works.add(m("station", s(w, "station"), "company_name", s(w, "company_name"), "work_time", s(w, "start_time") + "-" + (s(w, "end_time").isEmpty() ? "至今" : s(w, "end_time"))));
            for (Map<String, Object> e : ol(r.get("edus")))
                edus.add(m("school", s(e, "school"), "major_desc", s(e, "major_desc"), "date_text", s(e, "start_time") + "-" + s(e, "end_time")));
            Map<String, Object> inv = b.find("invites", "resume_id", s(r, "resume_id"));
            return ok(m("resume_id", s(r, "resume_id"), "apply_id", a == null ? "" : s(a, "id"), "user_name", s(r, "user_name"),
                    "photo", b.img(c, s(r, "photo")), "accession_time", inv != null && "1".equals(s(inv, "status")) ? day(s(inv, "audition_time")) : "",
                    "age", age(r) + "岁", "degree", s(r, "degree"), "work_year", n(r, "work_year") + "年", "stature", s(r, "stature"),
                    "avoirdupois", s(r, "avoirdupois"), "resume_works", works, "resume_edus", edus,
                    "chat_job_station", s(j, "station"), "chat_job_salary", s(j, "salary_text")));
        });
        b.on("chat_person_status", 'C', c -> {
            List<Object> out = new ArrayList<>();
            if (!c.p("person_id").isEmpty() && chat(c.p("person_id")) == null && resumeByIm(c.p("person_id")) != null) {
                b.L("chats").add(m("im", c.p("person_id"), "job_id", "", "chat_status", 7, "is_communication", 0, "time", now(), "paid", "0"));
            }
            List<String> ids = c.list("ids");
            if (!c.p("person_id").isEmpty()) ids.add(c.p("person_id"));
            for (Map<String, Object> ch : b.L("chats")) if (ids.isEmpty() || ids.contains(s(ch, "im"))) out.add(chatRow(c, ch));
            return ok(out);
        });
        b.on("chat_fast_hello", 'C', c -> {
            List<Object> rows = new ArrayList<>(); // the app pages the ids itself: every id given is answered
            for (String im : c.list("person_account_ids")) {
                Map<String, Object> r = resumeByIm(im);
                if (r == null) continue;
                List<Object> works = new ArrayList<>();
                for (Map<String, Object> w : ol(r.get("works")))
                    works.add(m("station", s(w, "station"), "company_name", s(w, "company_name"), "work_year_text", s(w, "start_time") + "-" + (s(w, "end_time").isEmpty() ? "至今" : s(w, "end_time"))));
                Map<String, Object> hello = job(s(chat(s(r, "im")), "job_id")); // the job greeted about
                Map<String, Object> a = appOfResume(s(r, "resume_id"));
                rows.add(m("person_account", s(r, "im"), "user_name", s(r, "user_name"), "small_photo", b.img(c, s(r, "photo")),
                        "resume_id", s(r, "resume_id"), "apply_id", a == null ? "" : s(a, "id"),
                        "is_show_linkway", download(s(r, "resume_id")) != null || a != null ? "1" : "0",
                        "last_msg_content", "您好，我对贵公司的" + (hello == null ? "" : "“" + s(hello, "station") + "”") + "职位很感兴趣", "sex", "男".equals(s(r, "sex")) ? "1" : "2", "age", age(r) + "岁",
                        "degree_text", s(r, "degree"), "work_year_text", n(r, "work_year") + "年", "stature", s(r, "stature"),
                        "avoirdupois", s(r, "avoirdupois"), "salary_text", s(r, "salary"), "work_list", works, "project_list", new ArrayList<>()));
            }
            return ok(rows);
        });
        b.on("get_rong_blacklist", 'C', c -> b.paged(c, sortDesc(new ArrayList<>(b.L("blacklist")), x -> s(x, "create_time")), "create_time", x -> {
            Map<String, Object> r = resumeByIm(s(x, "im"));
            return m("photo", b.img(c, s(r, "photo")), "rong_id", s(x, "im"), "user_name", s(r, "user_name"), "create_time", day(s(x, "create_time")));
        }, l -> l));
        b.on("get_interaction_msg", 'U', c -> {
            List<Object> company = new ArrayList<>(), hr = new ArrayList<>();
            String key = "delivered_" + (c.acct() != null ? c.s.accountId : "p" + c.s.personId);
            for (Map<String, Object> msg : b.L("messages")) {
                if ("1".equals(s(msg, key))) continue;
                boolean forCompany = "company".equals(s(msg, "channel"));
                if (forCompany && (c.acct() == null || !s(msg, "account_id").isEmpty() && !s(msg, "account_id").equals(c.s.accountId))) continue;
                msg.put(key, "1");
                (forCompany ? company : hr).add(m("msg", s(msg, "msg"), "create_time", s(msg, "create_time"), "title", s(msg, "title"),
                        "title2", s(msg, "title2"), "job_ids", s(msg, "job_ids"), "type", s(msg, "type"), "h5_url", s(msg, "h5_url"), "param_id", s(msg, "param_id")));
            }
            return ok(m("company_msg_list", company, "hr_msg_list", hr));
        });
        b.on("get_template_list", 'C', c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : b.L("templates")) out.add(m("id", s(t, "id"), "content", s(t, "content")));
            return ok(out);
        });
        b.on("save_template_msg", 'C', c -> {
            String content = c.p("content");
            if (content.isEmpty()) return fail("请输入常用语");
            Map<String, Object> t = b.find("templates", "id", c.p("id"));
            if (t == null) {
                if (b.L("templates").size() >= 30) return fail("常用语最多30条");
                t = m("id", b.id());
                b.L("templates").add(t);
            }
            t.put("content", content);
            return ok(m("id", s(t, "id"))).msg("保存成功");
        });
        b.on("delete_template_msg", 'C', c -> {
            Map<String, Object> t = b.find("templates", "id", c.p("id"));
            if (t == null) return fail("常用语不存在");
            if (b.L("templates").size() <= 1) return fail("至少保留一条常用语");
            b.L("templates").remove(t);
            return ok(m("id", c.p("id"))).msg("删除成功");
        });
        b.on("get_person_template_msg", 'U', c -> {
            Map<String, Object> pt = om(b.st.get("person_templates"));
            return ok(m("is_auto", s(pt, "is_auto"), "list", new ArrayList<>(ol(pt.get("list")))));
        });
        b.on("update_person_template_msg", 'U', c -> {
            Map<String, Object> pt = om(b.st.get("person_templates"));
            List<Map<String, Object>> list = ol(pt.get("list"));
            Map<String, Object> t = null;
            for (Map<String, Object> x : list) if (s(x, "id").equals(c.p("id"))) t = x;
            switch (c.p("type")) {
                case "1":
                    if (t == null || c.p("content").isEmpty()) return fail("设置失败");
                    t.put("content", c.p("content"));
                    break;
                case "2":
                    if (t == null) return fail("设置失败");
                    for (Map<String, Object> x : list) x.put("is_default", x == t ? "1" : "0");
                    break;
                case "3":
                    pt.put("is_auto", "1".equals(c.p("is_auto")) ? "1" : "0");
                    break;
                default:
                    return fail("设置失败");
            }
            return ok(m("is_auto", s(pt, "is_auto"))).msg("设置成功");
        });
        b.on("get_chat_pay", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id")), co = co();
            if (r == null) return fail("简历不存在");
            Map<String, Object> ch = chat(s(r, "im"));
            boolean free = ch != null && "1".equals(s(ch, "paid")) || download(s(r, "resume_id")) != null || appOfResume(s(r, "resume_id")) != null;
            if (free) return ok(m("button_info", new ArrayList<>()));
            int points = n(co, "last_chat_point");
            if (points < 1) return ok(m("button_info", List.of(m("button_code", "2", "button_name", "去充值"), m("button_code", "0", "button_name", "取消"))))
                    .msg("聊一聊点数不足，请先购买");
            if (!"1".equals(c.p("button_code")))
                return ok(m("button_info", List.of(m("button_code", "1", "button_name", "确定"), m("button_code", "0", "button_name", "取消"))))
                        .msg("与" + s(r, "user_name") + "沟通将消耗1个聊一聊点数，当前剩余" + points + "个");
            put(co, "last_chat_point", points - 1);
            if (ch == null) {
                ch = m("im", s(r, "im"), "job_id", c.p("job_id"), "chat_status", 7, "is_communication", 0, "time", now());
                b.L("chats").add(ch);
            }
            ch.put("paid", "1");
            return ok(m("button_info", new ArrayList<>())).msg("已扣除1个聊一聊点数");
        });
    }

    // ------------------------------------------------------------------ F. money

    Map<String, Object> order(Call c, String channel, String amount, String subject) {
        Map<String, Object> o = m("order_no", "R" + LocalDate.now().toString().replace("-", "") + b.id(), "charge_amount", amount,
                "charge_state", "0", "create_time", now(), "channel", channel, "subject", subject, "account_id", c.s.accountId);
        b.L("orders").add(o);
        return o;
    }

    Map<String, Object> wxPay(Map<String, Object> o) {
        String nonce = b.token().substring(0, 16), ts = String.valueOf(Backend.nowSecs());
        String appid = s(b.st, "wx_appid");
        // In WeChat Pay's app payment the prepayid is returned by WeChat's unified-order call, and
        // the sign is computed over the sorted key=value pairs plus the merchant API key. Here
        // prepayid is the local order number and paysign is an uppercased MD5 of four values
        // joined with no separators.
        return m("appid", appid, "partnerid", "stand_in_partner", "timestamp", ts, "noncestr", nonce, "package", "Sign=WXPay",
                "prepayid", s(o, "order_no"), "paysign", md5(appid + s(o, "order_no") + nonce + ts).toUpperCase());
    }

    R ledger(Call c, List<Map<String, Object>> rows, java.util.function.Function<Map<String, Object>, Object> proj) {
        return b.paged(c, sortDesc(rows, x -> s(x, "create_time")), "create_time", proj, l -> m("list", l, "resource", resource()));
    }

    private void payments() {
        b.on("get_alipay", 'C', c -> {
            double amount = parseMoney(c.p("money"));
            if (amount <= 0) return fail("请输入正确的充值金额");
            Map<String, Object> o = order(c, "alipay", money(amount), "账户充值");
            // An Alipay alipay.trade.app.pay order string puts out_trade_no, total_amount and
            // subject inside a biz_content JSON parameter, alongside charset, sign_type and
            // version, and Alipay checks an RSA or RSA2 signature made with the merchant's private
            // key. Here those fields are top-level parameters and the sign is an MD5 of the string
            // itself.
            String prestr = "app_id=stand_in_alipay&method=alipay.trade.app.pay&out_trade_no=" + s(o, "order_no") + "&total_amount=" + money(amount)
                    + "&subject=" + s(o, "subject") + "&timestamp=" + s(o, "create_time").replace(' ', '+');
            return ok(m("prestr", prestr + "&sign=" + md5(prestr), "order_no", s(o, "order_no")));
        });
        b.on("get_weixinpay", 'C', c -> {
            double amount = parseMoney(c.p("money"));
            if (amount <= 0) return fail("请输入正确的充值金额");
            return ok(wxPay(order(c, "weixin", money(amount), "账户充值")));
        });
        b.on("hr_weixin_pay", 'U', c -> {
            Map<String, Object> course = b.find("courses", "course_id", c.p("order_id"));
            if (c.p("order_id").isEmpty()) return fail("订单不存在");
            return ok(wxPay(order(c, "weixin", course == null ? "0" : s(course, "now_fee"), "课程订单" + c.p("order_id"))));
        });
        b.on("pay_list", 'C', c -> ledger(c, new ArrayList<>(b.L("orders")), o -> m("create_time", s(o, "create_time"), "order_no", s(o, "order_no"),
                "charge_amount", s(o, "charge_amount"), "charge_state", s(o, "charge_state"))));
        b.on("spread_list", 'C', c -> ledger(c, sortDesc(new ArrayList<>(b.L("coupons")), x -> s(x, "end_time")), x -> m("used", s(x, "used"),
                "total", s(x, "total"), "end_time", day(s(x, "end_time")), "status", secs(s(x, "end_time")) > Backend.nowSecs() && d(x, "used") < d(x, "total") ? "有效" : "无效")));
        b.on("spread_consume_list", 'C', c -> ledger(c, b.where("consumes", x -> "spread".equals(s(x, "funds"))), this::consumeRow));
        b.on("cash_consume_list", 'C', c -> ledger(c, b.where("consumes", x -> "cash".equals(s(x, "funds"))), this::consumeRow));
    }

    Map<String, Object> consumeRow(Map<String, Object> x) {
        return m("consume_type", s(x, "consume_type"), "consume", s(x, "consume"), "create_time", s(x, "create_time"));
    }

    static double parseMoney(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ G. promotion

    private void promotion() {
        b.on("check_refresh_job", 'C', c -> {
            Map<String, Object> co = co();
            List<Map<String, Object>> pub = jobs("pub"), can = new ArrayList<>();
            for (Map<String, Object> j : pub) if (canRefresh(j)) can.add(j);
            int notNum = pub.size() - can.size();
            if (pub.isEmpty()) return fail("您当前没有招聘中的职位").data(m("not_refresh_num", "0"));
            if (can.isEmpty()) return fail("职位1小时内只能刷新一次").data(m("not_refresh_num", String.valueOf(notNum)));
            if (freeRefresh()) {
                co.put("free_refresh_day", LocalDate.now().toString());
                can.forEach(this::refresh);
                return ok(m("refresh_code", "402", "refresh_type", "0", "not_refresh_num", String.valueOf(notNum), "need_share", "0", "share_img_list", new ArrayList<>()))
                        .msg("已免费刷新" + can.size() + "个职位");
            }
            int points = n(co, "last_refresh_point");
            if (points >= can.size()) {
                put(co, "last_refresh_point", points - can.size());
                can.forEach(this::refresh);
                return ok(m("refresh_code", "408", "refresh_type", "0", "not_refresh_num", String.valueOf(notNum), "need_share", "0", "share_img_list", new ArrayList<>()))
                        .msg("已使用" + can.size() + "个刷新点");
            }
            double cost = d(co, "refresh_price") * can.size();
            if (d(co, "spread_overage") + d(co, "account_overage") < cost) return ok(m("refresh_code", "406", "refresh_type", "0", "not_refresh_num", "0")).msg("余额不足，请先充值");
            return ok(m("refresh_code", d(co, "spread_overage") >= cost ? "403" : d(co, "spread_overage") > 0 ? "404" : "405", "refresh_type", "0",
                    "not_refresh_num", "0", "consume", money(cost), "spread_overage", money(d(co, "spread_overage")),
                    "account_overage", money(d(co, "account_overage")))).msg("今日免费刷新已用完");
        });
        b.on("consume_refresh_job", 'C', c -> {
            List<Map<String, Object>> pub = jobs("pub"), can = new ArrayList<>();
            for (Map<String, Object> j : pub) if (canRefresh(j)) can.add(j);
            if (can.isEmpty()) return fail("没有可刷新的职位").data(m("not_refresh_num", String.valueOf(pub.size())));
            if (!charge(d(co(), "refresh_price") * can.size(), "刷新职位")) return fail("余额不足，请先充值").data(m("not_refresh_num", "0"));
            can.forEach(this::refresh);
            return ok(m("not_refresh_num", String.valueOf(pub.size() - can.size()), "need_share", "0", "share_img_list", new ArrayList<>())).msg("刷新成功");
        });
        b.on("refresh_job_new", 'C', c -> {
            Map<String, Object> co = co();
            List<Map<String, Object>> can = new ArrayList<>();
            List<String> notJobs = new ArrayList<>(), hourJobs = new ArrayList<>();
            for (String id : c.list("job_id")) {
                Map<String, Object> j = job(id);
                if (j == null || !"pub".equals(s(j, "status"))) notJobs.add(id);
                else if (!canRefresh(j)) hourJobs.add(s(j, "station"));
                else can.add(j);
            }
            Map<String, Object> d = m("success_jobs", new ArrayList<>(), "success_job_num", "0", "not_refresh_num", String.valueOf(notJobs.size() + hourJobs.size()),
                    "not_refresh_jobs", String.join(",", notJobs), "not_need_refresh_jobs", "", "one_hourse_jobs", String.join(",", hourJobs),
                    "button_info", new ArrayList<>(), "need_share", "0", "share_img_list", new ArrayList<>());
            if (can.isEmpty()) return ok(d).msg(hourJobs.isEmpty() ? "所选职位不能刷新" : "职位1小时内只能刷新一次");
            boolean free = freeRefresh();
            int points = n(co, "last_refresh_point");
            double cost = d(co, "refresh_price") * can.size();
            if (!free && points < can.size() && d(co, "spread_overage") + d(co, "account_overage") < cost) {
                d.put("button_info", List.of(m("button_code", "3", "button_name", "去充值"), m("button_code", "-1", "button_name", "取消")));
                return ok(d).msg("刷新点和余额不足，请先充值");
            }
            if (!free && !"1".equals(c.p("button_code"))) {
                d.put("button_info", List.of(m("button_code", "1", "button_name", "确定"), m("button_code", "-1", "button_name", "取消")));
                return ok(d).msg(points >= can.size() ? "本次刷新将消耗" + can.size() + "个刷新点，当前剩余" + points + "个" : "刷新点不足，本次刷新将扣除" + money(cost) + "元");
            }
            String how;
            if (free) {
                co.put("free_refresh_day", LocalDate.now().toString());
                how = "免费刷新";
            } else if (points >= can.size()) {
                put(co, "last_refresh_point", points - can.size());
                how = "消耗" + can.size() + "个刷新点";
            } else {
                charge(cost, "刷新职位");
                how = "扣除" + money(cost) + "元";
            }
            List<Object> ok = new ArrayList<>();
            for (Map<String, Object> j : can) {
                refresh(j);
                ok.add(m("job_id", s(j, "job_id")));
            }
            d.put("success_jobs", ok);
            d.put("success_job_num", String.valueOf(ok.size()));
            return ok(d).msg("成功刷新" + ok.size() + "个职位（" + how + "）");
        });
        b.on("consume_top", 'C', c -> {
            Object parsed;
            try {
                parsed = Json.parse(c.p("data"));
            } catch (RuntimeException e) {
                return fail("置顶数据格式错误");
            }
            List<Map<String, Object>> items = ol(parsed);
            if (items.isEmpty()) return fail("请设置置顶关键词");
            Map<String, Object> co = co();
            double perDay = d(co, "top_price") / Math.max(1, d(co, "top_day")), cost = 0;
            Map<String, Object> j = null;
            for (Map<String, Object> it : items) {
                j = job(s(it, "job_id"));
                if (j == null || !"pub".equals(s(j, "status"))) return fail("职位不在招聘中");
                if (s(it, "keyword").isEmpty()) return fail("请输入置顶关键词");
                int days = n(it, "delay_day");
                if (days < 1 || days > 5) return fail("置顶天数须为1-5天");
                cost += perDay * days;
            }
            if (!charge(cost, "置顶推广")) return fail("余额不足，本次需" + money(cost) + "元，请先充值");
            for (Map<String, Object> it : items) {
                Map<String, Object> jj = job(s(it, "job_id"));
                List<Map<String, Object>> tops = ol(jj.get("tops"));
                if (!(jj.get("tops") instanceof List)) jj.put("tops", tops = new ArrayList<>());
                Map<String, Object> t = null;
                for (Map<String, Object> x : tops) if (s(x, "id").equals(s(it, "id"))) t = x;
                long mins = n(it, "delay_day") * 1440L;
                if (t != null && ("1".equals(s(it, "is_delay")) || "1".equals(s(it, "cancle_delay")))) {
                    t.put("end_time", Backend.plus(secs(s(t, "end_time")) > Backend.nowSecs() ? s(t, "end_time") : now(), mins));
                    t.put("keyword", s(it, "keyword"));
                } else {
                    long live = tops.stream().filter(x -> secs(s(x, "end_time")) > Backend.nowSecs()).count();
                    if (live >= 3) return fail("每个职位最多设置3个置顶关键词");
                    tops.add(m("id", b.id(), "keyword", s(it, "keyword"), "end_time", Backend.plus(now(), mins)));
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : ol(j.get("tops")))
                if (secs(s(t, "end_time")) > Backend.nowSecs()) out.add(m("keyword", s(t, "keyword"), "end_time", day(s(t, "end_time")), "id", s(t, "id")));
            return ok(m("top_list", out, "consume", money(cost))).msg("设置置顶推广成功");
        });
        b.on("consume_urgent", 'C', c -> {
            Map<String, Object> j = job(c.p("job_id")), co = co();
            if (j == null || !"pub".equals(s(j, "status"))) return fail("职位不在招聘中");
            int opt = c.i("delay_day", 0);
            int[] days = {0, 7, 15, 30};
            if (opt < 1 || opt > 3) return fail("请选择急聘时长");
            double cost = d(co, "urgent_price") * opt;
            if (!charge(cost, "急聘")) return fail("余额不足，本次需" + money(cost) + "元，请先充值");
            String base = secs(s(j, "urgent_end_time")) > Backend.nowSecs() ? s(j, "urgent_end_time") : now();
            j.put("urgent_end_time", Backend.plus(base, days[opt] * 1440L));
            return ok(m("urgent_end_time", day(s(j, "urgent_end_time")))).msg("设置急聘成功");
        });
        b.on("save_job_spread", 'C', c -> {
            Map<String, Object> j = job(c.p("job_id"));
            if (j == null || !"pub".equals(s(j, "status"))) return fail("职位不在招聘中");
            int bid = c.i("bid", 0), budget = c.i("budget", 0);
            if (bid < 1) return fail("出价不能低于1元");
            if (budget < bid) return fail("日预算不能低于出价");
            if (!c.p("end_time").isEmpty() && secs(c.p("end_time")) <= Backend.nowSecs()) return fail("结束时间须晚于当前时间");
            Map<String, Object> sp = om(j.get("spread"));
            if (!(j.get("spread") instanceof Map)) j.put("spread", sp);
            if (sp.isEmpty() || !s(sp, "spread_id").equals(c.p("spread_id")) && !c.p("spread_id").isEmpty()) sp.put("spread_id", b.id());
            if (s(sp, "spread_id").isEmpty()) sp.put("spread_id", b.id());
            sp.putAll(m("bid", String.valueOf(bid), "budget", String.valueOf(budget), "end_time", c.p("end_time"), "is_effect", "1".equals(c.p("is_effect")) ? "1" : "0"));
            if (!sp.containsKey("consumed")) sp.put("consumed", 0L);
            Map<String, Object> out = spreadData(j, sp);
            return ok(out).msg("保存成功");
        });
    }

    // ------------------------------------------------------------------ H. learning

    Map<String, Object> courseRow(Call c, Map<String, Object> x) {
        return m("course_id", s(x, "course_id"), "image_url", b.img(c, s(x, "image_url")), "course_name", s(x, "course_name"),
                "lecturer_name", s(b.find("lecturers", "id", s(x, "lecturer_id")), "user_name"), "course_read_number", s(x, "course_read_number"),
                "course_attr", s(x, "course_attr"), "fee_type", s(x, "fee_type"), "now_fee", s(x, "now_fee"), "origin_fee", s(x, "origin_fee"));
    }

    Map<String, Object> activityRow(Call c, Map<String, Object> x) {
        long start = secs(s(x, "start_time"));
        int attend = ol(x.get("attendees")).size(), total = n(x, "total_count");
        String status = start < Backend.nowSecs() ? "2" : attend >= total ? "3" : "1";
        return m("id", s(x, "id"), "activity_img_url", b.img(c, s(x, "activity_img_url")), "status_type", status, "sponsor", s(x, "sponsor"),
                "add_info", s(x, "add_info"), "activity_name", s(x, "activity_name"), "teacher_name", s(b.find("lecturers", "id", s(x, "lecturer_id")), "user_name"),
                "start_time", Backend.shortTime(s(x, "start_time")), "money", s(x, "money"), "short_desc", s(x, "short_desc"),
                "attend_count", String.valueOf(attend), "total_count", String.valueOf(total));
    }

    private void learning() {
        b.on("lecturer_info", 'U', c -> {
            Map<String, Object> l = b.find("lecturers", "id", c.p("resume_id"));
            if (l == null) return fail("对不起没有找到你要的信息!");
            Map<String, Object> d = new LinkedHashMap<>(l);
            d.put("photo", b.img(c, s(l, "photo")));
            return ok(d);
        });
        b.on("lecturer_course", 'U', c -> b.paged(c, sortDesc(b.where("courses", x -> s(x, "lecturer_id").equals(c.p("resume_id"))), x -> s(x, "time")),
                "time", x -> courseRow(c, x), l -> m("list", l)));
        b.on("lecturer_activity", 'U', c -> b.paged(c, sortDesc(b.where("activities", x -> s(x, "lecturer_id").equals(c.p("resume_id"))), x -> s(x, "start_time")),
                null, x -> activityRow(c, x), l -> m("list", l)));
        b.on("get_course_list", 'U', c -> {
            List<Map<String, Object>> rows = sortDesc(b.where("courses", x -> !"1".equals(c.p("type")) || "1".equals(s(x, "course_attr"))), x -> s(x, "time"));
            String kw = c.p("keyword");
            rows.removeIf(x -> !kw.isEmpty() && !s(x, "course_name").contains(kw));
            return b.paged(c, rows, "time", x -> courseRow(c, x), l -> m("list", l, "total_count", String.valueOf(rows.size())));
        });
        b.on("get_activity_list", 'U', c -> {
            String kw = c.p("keyword");
            List<Map<String, Object>> rows = sortDesc(b.where("activities", x -> kw.isEmpty() || s(x, "activity_name").contains(kw)), x -> s(x, "start_time"));
            List<Object> ads = new ArrayList<>();
            for (Map<String, Object> x : b.L("banners")) ads.add(m("picture", b.img(c, s(x, "picture")), "link", s(x, "link") + "&token=" + c.s.token));
            return b.paged(c, rows, null, x -> activityRow(c, x), l -> m("list", l, "ad_list", ads));
        });
        b.on("coursor_courseStduyHistoryAdd", 'U', c -> {
            if (b.find("courses", "course_id", c.p("course_id")) == null) return fail("课程不存在");
            b.L("study_history").add(m("course_id", c.p("course_id"), "chapter_id", c.p("chapter_id"), "ware_id", c.p("ware_id"),
                    "cur_paly_time", c.p("cur_paly_time"), "time", now(), "person_id", c.s.personId));
            return ok(new LinkedHashMap<>());
        });
        b.on("fair_sign_list", 'C', c -> {
            R r = b.paged(c, sortDesc(new ArrayList<>(b.L("fair_signs")), x -> s(x, "sign_time")), null, x -> {
                Map<String, Object> row = new LinkedHashMap<>(x);
                row.put("week", Backend.parse(s(x, "scene_date")).getDayOfWeek().getValue() + "");
                row.put("week", new String[]{"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"}[Backend.parse(s(x, "scene_date")).getDayOfWeek().getValue()]);
                row.put("scene_date", day(s(x, "scene_date")));
                row.put("company_name", s(co(), "company_name"));
                return row;
            }, l -> l);
            r.page.put("time", r.time);
            return r;
        });
        b.on("fair_scan_sign", 'C', c -> {
            Map<String, Object> co = co(), a = c.acct();
            String today = LocalDate.now().toString();
            for (Map<String, Object> x : b.L("fair_signs"))
                if (day(s(x, "scene_date")).equals(today)) return ok(signResult(x, "0", "今日已签到，请勿重复签到"));
            int left = n(b.st, "fair_booth_last_count");
            if (left <= 0) return ok(m("result_type", "0", "sign_msg", "展位已订满", "company_name", s(co, "company_name")));
            b.st.put("fair_booth_last_count", (long) (left - 1));
            Map<String, Object> x = m("id", b.id(), "is_sign", "1", "scene_date", now(), "booth_type_name", "标准展位", "sign_time", now(),
                    "booth_ids", "B" + (left), "need_pay_money", "0", "user_name", s(a, "account_user_name"), "tel_phone", s(co, "customer_tel"),
                    "mobile", s(b.find("persons", "person_id", c.s.personId), "mobile"), "sign_msg", "签到成功", "booth_last_count", String.valueOf(left - 1),
                    "call_phone", s(co, "customer_tel"));
            b.L("fair_signs").add(x);
            return ok(signResult(x, "1", "签到成功"));
        });
        b.on("get_attend_info", 'U', c -> {
            for (Map<String, Object> act : b.L("activities"))
                for (Map<String, Object> at : ol(act.get("attendees")))
                    if (s(at, "attend_id").equals(c.p("id")))
                        return ok(m("activity_img_url", b.img(c, s(act, "activity_img_url")), "activity_name", s(act, "activity_name"),
                                "user_name", s(at, "user_name"), "company_name", s(at, "company_name"), "mobile_phone", s(at, "mobile_phone"),
                                "station", s(at, "station"), "attend_id", s(at, "attend_id"), "activity_id", s(act, "id"), "is_sgin", s(at, "signed")));
            return fail("未找到报名信息");
        });
        b.on("confirm_sign", 'U', c -> {
            Map<String, Object> act = b.find("activities", "id", c.p("activity_id"));
            for (Map<String, Object> at : ol(act == null ? null : act.get("attendees"))) {
                if (!s(at, "attend_id").equals(c.p("attend_id"))) continue;
                if ("1".equals(s(at, "signed"))) return fail("该学员已签到");
                at.put("signed", "1");
                return ok(m("attend_id", c.p("attend_id"))).msg("签到成功");
            }
            return fail("未找到报名信息");
        });
        b.on("scan_activity_sign", 'U', c -> {
            Map<String, Object> act = b.find("activities", "id", c.p("activity_id"));
            if (act == null) return fail("活动不存在");
            String me = c.s.personId;
            for (Map<String, Object> at : ol(act.get("attendees"))) if (me.equals(s(at, "person_id"))) return fail("您已签到");
            ol(act.get("attendees")).add(m("attend_id", b.id(), "person_id", me, "user_name", s(b.find("persons", "person_id", me), "user_name"),
                    "company_name", s(co(), "company_name"), "mobile_phone", "", "station", "", "signed", "1"));
            return ok(new LinkedHashMap<>()).msg("签到成功");
        });
        b.on("scan_login", 'C', c -> {
            if (c.p("ssid").isEmpty()) return fail("二维码已失效");
            Map<String, Object> x = b.find("scan_logins", "ssid", c.p("ssid"));
            if (x == null) {
                x = m("ssid", c.p("ssid"), "state", "scanned", "account_id", c.s.accountId, "time", now());
                b.L("scan_logins").add(x);
            }
            if ("login".equals(c.p("handle"))) {
                if ("login".equals(s(x, "state"))) return fail("该二维码已使用");
                x.put("state", "login");
                return ok(new LinkedHashMap<>()).msg("登录成功");
            }
            return ok(m("ssid", c.p("ssid"))).msg("扫码成功，请确认登录");
        });
        b.on("scan_rtc_room", 'C', c -> {
            Map<String, Object> r = resume(c.p("resume_id"));
            if (r == null) return fail("求职者不存在");
            Map<String, Object> d = rtcRoom(c, r, c.p("job_id"));
            d.put("rong_data", m("rong_id", s(r, "im"), "rong_name", s(r, "user_name"), "rong_image", b.img(c, s(r, "photo")), "job_id", c.p("job_id"),
                    "resume_id", s(r, "resume_id"), "apply_id", c.p("net_apply_id"), "isDownResume", download(s(r, "resume_id")) != null ? "1" : "0"));
            d.put("can_extend", "1");
            return ok(d);
        });
    }

    Map<String, Object> signResult(Map<String, Object> x, String type, String msg) {
        Map<String, Object> d = new LinkedHashMap<>(x);
        d.put("result_type", type);
        d.put("sign_msg", msg);
        d.put("company_name", s(co(), "company_name"));
        return d;
    }

    // ------------------------------------------------------------------ I. config

    private void config() {
        b.on("get_open_advise", 'P', c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : b.L("ads"))
                if (secs(s(a, "end_time")) > Backend.nowSecs())
                    out.add(m("imgurl", b.img(c, s(a, "imgurl")), "click_url", s(a, "click_url"), "show_top", s(a, "show_top"), "end_time", String.valueOf(secs(s(a, "end_time")))));
            return ok(out);
        });
        b.on("check_version", 'P', c -> {
            Map<String, Object> v = om(b.st.get("version"));
            return ok(m("downurl", b.img(c, s(v, "downurl")), "vercode", s(v, "vercode"), "forcever", s(v, "forcever"),
                    "forceinfo", s(v, "forceinfo"), "info", s(v, "info")));
        });
        b.on("get_all_area", 'P', c -> {
            R r = ok(m("area_data", tree(ol(b.st.get("areas")), 3)));
            r.time = String.valueOf(Backend.nowSecs());
            return r;
        });
        b.on("get_callings", 'P', c -> level("callings", c.p("parentcode")));
        b.on("get_jobsort", 'P', c -> level("jobsorts", c.p("parentcode")));
        b.on("get_search_area", 'P', c -> level("areas", c.p("parentcode")));
    }

    static List<Object> tree(List<Map<String, Object>> nodes, int depth) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : nodes) {
            Map<String, Object> row = m("name", s(x, "name"), "code", s(x, "code"));
            if (depth > 1) row.put("child", tree(ol(x.get("child")), depth - 1));
            out.add(row);
        }
        return out;
    }

    R level(String table, String parent) {
        List<Map<String, Object>> top = ol(b.st.get(table));
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> kids = top;
        if (!parent.isEmpty()) {
            Map<String, Object> p = node(top, parent);
            if (p == null) return fail("没有找到该分类");
            kids = ol(p.get("child"));
            out.add(m("name", "全部" + s(p, "name"), "code", s(p, "code"), "is_child", "0", "all", 1));
        }
        for (Map<String, Object> x : kids)
            out.add(m("name", s(x, "name"), "code", s(x, "code"), "is_child", ol(x.get("child")).isEmpty() ? "0" : "1", "all", 0));
        return ok(out);
    }
}
