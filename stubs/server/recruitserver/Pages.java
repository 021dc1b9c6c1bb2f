// Stand-in for the app's back-end server: the web pages (m.example/appcom/, appcom.example/h5/) that change state, as plain forms.
package recruitserver;

import static recruitserver.Backend.m;
import static recruitserver.Backend.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import recruitserver.Backend.Call;
import recruitserver.Backend.Reply;

/**
 * GET shows a form for the page named by apiname; POST of that form applies it and answers with the
 * JS bridge call (AndroidLocalInstance) the app's web view expects. Pages without state show their name.
 */
final class Pages {
    private Pages() {
    }

    static void register(Backend b) {
        // nothing to register: pages are dispatched by name in page()
    }

    static Reply page(Backend b, String method, Call c) {
        String name = c.api;
        if (c.s == null && !"register".equals(name) && !"callus".equals(name)) return html(name, "<p>登录已过期，请重新登录</p>"
                + "<script>window.AndroidLocalInstance&&AndroidLocalInstance.loginCommonOut()</script>");
        boolean post = "POST".equals(method);
        Map<String, Object> co = b.co();
        switch (name) {
            case "pub_job":
            case "modify_job": {
                Map<String, Object> j = b.find("jobs", "job_id", c.p("job_id"));
                if ("modify_job".equals(name) && j == null) return html(name, "<p>职位不存在</p>");
                if (!post) {
                    return html(name, form(c, field("station", "职位名称", s(j, "station")) + field("salary_text", "薪资", s(j, "salary_text"))
                            + field("jobsorts", "职位类别代码", s(j, "jobsorts")) + field("address_info", "工作地址", s(j, "address_info"))
                            + field("days", "有效天数", "30")));
                }
                if (c.p("station").isEmpty()) return html(name, "<p>请填写职位名称</p>");
                if (j == null) {
                    String id = b.id();
                    j = m("job_id", id, "job_flag", "j" + id, "create_time", Backend.now(), "tops", new ArrayList<>(), "spread", m(),
                            "is_quality", "0", "urgent_end_time", "", "re_apply_type", "", "audit_time", "", "workyear_min", 0, "degree_min", 0,
                            "age_lower", 0, "age_upper", 0);
                    b.L("jobs").add(j);
                }
                Map<String, Object> addr = b.find("addresses", "address_info", c.p("address_info"));
                if (addr == null && !b.L("addresses").isEmpty()) addr = b.L("addresses").get(0);
                Map<String, Object> sort = Apis.node(Backend.ol(b.st.get("jobsorts")), c.p("jobsorts"));
                int days = Math.max(1, c.i("days", 30));
                j.putAll(m("station", c.p("station"), "salary_text", c.p("salary_text").isEmpty() ? "面议" : c.p("salary_text"),
                        "jobsorts", c.p("jobsorts"), "jobsort_name", s(sort, "name"), "address_info", s(addr, "address_info"),
                        "short_address", s(addr, "short_address"), "map_x", s(addr, "map_x"), "map_y", s(addr, "map_y"),
                        "area_name", s(addr, "address_info").length() > 6 ? s(addr, "address_info").substring(0, 6) : s(addr, "address_info"),
                        "status", "pub", "check_state", "1", "stop_time", "", "refresh_time", Backend.now(),
                        "end_time", Backend.plus(Backend.now(), days * 1440L)));
                if ("modify_job".equals(name)) return html(name, "<p>职位已重新发布</p>" + bridge("commonReturn('1')"));
                String poster = "poster" + s(j, "job_id") + ".png"; // the new position's recruiting poster (plain placeholder art)
                Backend.om(b.st.get("images")).putIfAbsent(poster, "3949AB");
                return html(name, "<p>职位“" + esc(c.p("station")) + "”发布成功</p>"
                        + bridge("releasePosition('1','" + jsq(Json.write(List.of(b.img(c, "/img/" + poster)))) + "')"));
            }
            case "invite": {
                Map<String, Object> r = b.find("resumes", "resume_id", c.p("resume_id"));
                if (r == null) return html(name, "<p>简历不存在</p>");
                if (!post) {
                    return html(name, "<p>邀请 " + esc(s(r, "user_name")) + " 面试</p>" + form(c, field("audition_time", "面试时间", Backend.plus(Backend.now(), 1440))
                            + field("address", "面试地址", b.L("addresses").isEmpty() ? "" : s(b.L("addresses").get(0), "address_info"))
                            + field("tel", "联系电话", s(co, "customer_tel")) + field("remark", "备注", "")));
                }
                if (c.p("audition_time").isEmpty()) return html(name, "<p>请填写面试时间</p>");
                Map<String, Object> a = b.find("applications", "id", c.p("apply_id"));
                String jobId = !c.p("job_id").isEmpty() ? c.p("job_id") : a != null ? s(a, "job_id") : "";
                b.L("invites").add(m("id", b.id(), "resume_id", s(r, "resume_id"), "job_id", jobId, "apply_id", a == null ? "" : s(a, "id"),
                        "audition_time", c.p("audition_time"), "create_time", Backend.now(), "address", c.p("address"), "tel", c.p("tel"),
                        "remark", c.p("remark"), "status", "0", "account_id", c.s.accountId, "seen", "0"));
                if (a != null) a.put("state", "invited");
                return html(name, "<p>面试邀请已发送</p>" + bridge("commonReturn('1')"));
            }
            case "remark": {
                if (!post) return html(name, form(c, field("content", "备注内容", "")));
                if (c.p("content").isEmpty()) return html(name, "<p>请填写备注</p>");
                Map<String, Object> h = m("resume_id", c.p("resume_id"), "apply_id", c.p("apply_id"), "time", Backend.now(), "content", c.p("content"));
                b.L("history").add(h);
                return html(name, "<p>备注已保存</p>" + bridge("resumeDetailMark('" + jsq(Json.write(m("time", s(h, "time"), "content", s(h, "content")))) + "')"));
            }
            case "register": {
                if (!post) {
                    return html(name, form(c, field("company_name", "企业名称", "") + field("username", "登录用户名", "")
                            + field("password", "登录密码", "")));
                }
                if (c.p("company_name").isEmpty() || c.p("username").length() < 2 || c.p("password").length() < 6) {
                    return html(name, "<p>请填写企业名称、用户名(至少2位)和密码(至少6位)</p>");
                }
                if (b.find("accounts", "username", c.p("username")) != null) return html(name, "<p>该用户名已被注册</p>");
                String id = b.id();
                b.L("accounts").add(m("account_id", id, "username", c.p("username"), "password", c.p("password"),
                        "account_user_name", c.p("company_name"), "company_name", c.p("company_name"), "photo", "", "is_main", "1",
                        "person_id", "", "im", "hr_" + id, "push_token", "", "phone_brand", ""));
                return html(name, "<p>注册成功</p>" + bridge("registerCompanySuccess('" + jsq(c.p("username")) + "','" + jsq(c.p("password")) + "')"));
            }
            case "company_account": {
                Map<String, Object> a = b.find("accounts", "account_id", c.s.accountId);
                if (a == null) return html(name, "<p>未绑定企业账号</p>");
                if (!post) {
                    return html(name, "<p>" + esc(s(co, "company_name")) + "</p><p>" + esc(s(a, "account_user_name")) + " (" + esc(s(a, "username"))
                            + ")</p><p><a href=\"javascript:AndroidLocalInstance.moneyManager()\">资金管理</a></p>"
                            + "<p>聊天通知 <a href=\"javascript:AndroidLocalInstance.setChatNotify('1')\">开</a> <a href=\"javascript:AndroidLocalInstance.setChatNotify('0')\">关</a></p>"
                            + form(c, "<input type=\"hidden\" name=\"action\" value=\"unbind\">").replace("提交", "解除绑定"));
                }
                if (!"unbind".equals(c.p("action"))) return html(name, "<p>未知操作</p>");
                a.put("person_id", "");
                c.s.accountId = "";
                return html(name, "<p>已解除绑定</p>" + bridge("isBindCompnyAccount('0')"));
            }
            case "company_info":
            case "modify_company":
            case "company_audit": {
                // the company's details as a form; pictures uploaded from this page (tag = page name) show back on it
                if (post) {
                    if (c.p("company_name").isEmpty()) return html(name, "<p>请填写企业名称</p>");
                    co.put("company_name", c.p("company_name"));
                    co.put("company_shortname", c.p("company_shortname"));
                    co.put("is_info_full", "1");
                    return html(name, "<p>企业资料已保存</p>" + bridge("commonReturn('1')"));
                }
                StringBuilder imgs = new StringBuilder();
                for (Map<String, Object> u : b.where("uploads", u -> name.equals(s(u, "img_type"))))
                    imgs.append("<img src=\"").append(esc(b.img(c, "/img/" + s(u, "photo_name")))).append("\">");
                String upload = "<button onclick=\"AndroidLocalInstance.commonUploadImage('" + name + "','1')\">上传图片</button>"
                        + "<script>function success(d){document.body.insertAdjacentHTML('beforeend','<img src=\"'+d.photo_url+'\">')"
                        + ("company_audit".equals(name) ? ";AndroidLocalInstance.commonReturn('1')" : "") + "}</script>";
                if ("company_audit".equals(name)) return html(name, "<p>营业执照</p>" + imgs + upload);
                return html(name, form(c, field("company_name", "企业名称", s(co, "company_name"))
                        + field("company_shortname", "企业简称", s(co, "company_shortname"))) + imgs + upload);
            }
            case "callus":
                return html(name, "<p>客服电话：<a href=\"javascript:AndroidLocalInstance.callPhone('" + esc(s(co, "customer_tel")) + "')\">"
                        + esc(s(co, "customer_tel")) + "</a></p>");
            case "jobdetail": {
                Map<String, Object> j = b.find("jobs", "job_id", c.p("job_id"));
                if (j == null) return html(name, "<p>职位不存在</p>");
                return html(name, "<h3>" + esc(s(j, "station")) + "</h3><p>" + esc(s(j, "salary_text")) + " | " + esc(s(j, "area_name")) + "</p><p>"
                        + esc(s(co, "company_name")) + "</p><p>" + esc(s(j, "address_info")) + "</p>");
            }
            default: {
                List<String> keys = new ArrayList<>(c.p.keySet());
                keys.removeIf(k -> k.equals("token") || k.equals("ver") || k.equals("mobilesys") || k.equals("apiname"));
                StringBuilder sb = new StringBuilder("<p>" + esc(s(co, "company_name")) + "</p>");
                for (String k : keys) sb.append("<p>").append(esc(k)).append(": ").append(esc(c.p(k))).append("</p>");
                return html(name, sb.toString());
            }
        }
    }

    static String field(String name, String label, String value) {
        return "<p>" + label + " <input name=\"" + name + "\" value=\"" + esc(value) + "\"></p>";
    }

    static String form(Call c, String fields) {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : c.p.entrySet()) q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
        return "<form method=\"post\" action=\"" + esc(q.toString()) + "\">" + fields + "<button type=\"submit\">提交</button></form>";
    }

    static String bridge(String call) {
        return "<script>window.AndroidLocalInstance&&AndroidLocalInstance." + call + "</script>";
    }

    static String jsq(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply html(String title, String body) {
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>");
    }
}
