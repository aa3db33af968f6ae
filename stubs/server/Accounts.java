// Stands in for the backend's account, friend, follow, message-badge and common services.
package server;

import static server.RehaServer.err;
import static server.RehaServer.ok;
import static server.Store.m;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(RehaServer s, Store st) {
        s.on("/sick/login", false, r -> {
            Store.Acct a = st.patientByMobile(r.p("mobile"));
            if (a == null) return err("04", "该手机号未注册");
            if (!a.psd.equals(r.p("psd"))) return err("05", "密码错误");
            a.token = UUID.randomUUID().toString();
            return ok("sick", st.patientBean(a));
        });
        s.on("/sick/loginByToken", true, r -> ok("sick", st.patientBean(r.me)));
        s.on("/common/createMobileCode", false, r -> {
            if (!r.p("mobile").matches("1\\d{10}")) return err("01", "手机号格式不正确");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.smsCodes.put(r.p("mobile"), code);
            // No text message is sent in this stub; the code is only printed to standard output.
            System.out.println("[SMS] " + r.p("mobile") + " 验证码: " + code);
            return ok();
        });
        s.on("/sick/register", false, r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) return err("01", "手机号格式不正确");
            if (st.patientByMobile(mobile) != null) return err("01", "该手机号已注册");
            if (r.p("psd").isEmpty()) return err("01", "密码不能为空");
            if (!r.p("mobileCode").equals(st.smsCodes.get(mobile))) return err("01", "验证码错误");
            st.smsCodes.remove(mobile);
            Store.Acct a = new Store.Acct();
            List<String> ids = new ArrayList<>();
            for (Store.Acct o : st.accounts) ids.add(o.id);
            a.id = Store.nextId(ids);
            a.type = "02";
            a.mobile = mobile;
            a.psd = r.p("psd");
            a.name = mobile;
            a.initFlag = "0";
            st.accounts.add(a);
            return ok();
        });
        s.on("/acct/forgetPassword", false, r -> {
            Store.Acct a = st.patientByMobile(r.p("mobile"));
            if (a == null) return err("01", "该手机号未注册");
            if (!r.p("mobileCode").equals(st.smsCodes.get(a.mobile))) return err("01", "验证码错误");
            if (r.p("psd").isEmpty()) return err("01", "密码不能为空");
            st.smsCodes.remove(a.mobile);
            a.psd = r.p("psd");
            return ok();
        });
        s.on("/acct/changePassword", true, r -> {
            if (!r.me.psd.equals(r.p("oldPassword"))) return err("05", "原密码错误");
            if (r.p("newPassword").isEmpty()) return err("01", "密码不能为空");
            r.me.psd = r.p("newPassword");
            return ok();
        });
        s.on("/sick/logout", true, r -> {
            r.me.token = null;
            return ok();
        });
        s.on("/acct/queryUserInfo", true, r -> {
            Store.Acct u = st.acct(r.p("queryId"));
            if (u == null) return err("01", "用户不存在");
            return ok("userInfo", m("userId", u.id, "userName", u.name, "userThumbHeadImgUrl", st.url(u.headKey)));
        });

        s.on("/friend/list", true, r -> {
            String state = r.p("relState").isEmpty() ? "02" : r.p("relState");
            List<Object> friends = new ArrayList<>();
            for (Store.Rel rel : st.rels) {
                Store.Acct o = st.acct(rel.other(r.me.id));
                if (o == null || !state.equals(rel.state)) continue;
                if ("01".equals(state) && ("02".equals(r.p("fromTag")) && !rel.friendId.equals(r.me.id)
                        || "01".equals(r.p("fromTag")) && !rel.applyId.equals(r.me.id))) continue;
                if (("01".equals(r.p("searcherTarget")) || "02".equals(r.p("searcherTarget"))) && !r.p("searcherTarget").equals(o.type)) continue;
                if (!o.name.contains(r.p("searcherParam"))) continue;
                friends.add(st.friendRow(rel, o));
            }
            return ok("friends", friends);
        });
        s.on("/friend/apply", true, r -> {
            Store.Acct o = st.acct(r.p("friendId"));
            if (o == null || o == r.me || !r.p("friendType").isEmpty() && !r.p("friendType").equals(o.type)) return err("01", "用户不存在");
            Store.Rel old = st.rel(r.me.id, o.id);
            if (old != null && "02".equals(old.state)) return err("01", "你们已经是好友了");
            if (old != null && "01".equals(old.state)) return err("01", "好友请求已存在，请等待确认");
            st.rels.remove(old);
            List<String> ids = new ArrayList<>();
            for (Store.Rel x : st.rels) ids.add(x.id);
            Store.Rel rel = new Store.Rel();
            rel.id = Store.nextId(ids);
            rel.applyId = r.me.id;
            rel.friendId = o.id;
            rel.remark = r.p("applyRemark");
            rel.state = "01";
            rel.time = Store.now();
            rel.newFor.add(o.id);
            st.rels.add(rel);
            return ok();
        });
        s.on("/friend/reply", true, r -> {
            Store.Rel rel = null;
            for (Store.Rel x : st.rels) if (x.id.equals(r.p("relId"))) rel = x;
            if (rel == null || !rel.friendId.equals(r.me.id) || !"01".equals(rel.state)) return err("01", "好友请求不存在");
            if (!"02".equals(r.p("replyType")) && !"03".equals(r.p("replyType"))) return err("01", "参数错误");
            rel.state = r.p("replyType");
            rel.newFor.remove(r.me.id);
            return ok();
        });
        s.on("/friend/remove", true, r -> {
            for (Iterator<Store.Rel> it = st.rels.iterator(); it.hasNext(); ) {
                Store.Rel rel = it.next();
                if (rel.id.equals(r.p("relId")) && "02".equals(rel.state) && rel.other(r.me.id) != null) {
                    it.remove();
                    return ok();
                }
            }
            return err("01", "好友关系不存在");
        });

        s.on("/attention/appendOrNotAttention", true, r -> {
            Store.Acct t = st.acct(r.p("acctId"));
            if (t == null || t == r.me) return err("01", "用户不存在");
            if ("1".equals(r.p("isAttention"))) {
                if (!r.me.follows.contains(t.id)) r.me.follows.add(t.id);
            } else if ("0".equals(r.p("isAttention"))) {
                r.me.follows.remove(t.id);
            } else {
                return err("01", "参数错误");
            }
            return ok();
        });
        s.on("/attention/selectAttentionList", true, r -> {
            List<Object> list = new ArrayList<>();
            for (String id : r.me.follows) {
                Store.Acct a = st.acct(id);
                list.add(m("acctId", a.id, "acctName", a.name, "acctHeadImgUrl", st.url(a.headKey), "acctType", a.type,
                        "acctTypeOrHospital", a.doctor() ? a.hospital : a.sickType, "acctQiniuKey", a.headKey));
            }
            return ok("acctInfoList", list);
        });

        s.on("/news/getMessageTotal", true, r -> {
            String me = r.me.id;
            int f1 = 0, f6 = 0, f8 = 0, f9 = 0, f10 = 0;
            for (Store.Rel x : st.rels) if ("01".equals(x.state) && x.newFor.contains(me)) f8++;
            for (Store.Vet v : st.vets) {
                if (v.newFor.contains(me)) f10++;
                for (Store.Msg msg : v.msgs) if (msg.newFor.contains(me)) f6++;
            }
            for (Store.Recovery x : st.recoveries) if (x.newFor.contains(me)) f1++;
            Store.Comment latest = null;
            for (Store.Comment c : st.comments) {
                if (!c.newFor.contains(me)) continue;
                f9++;
                if (latest == null || c.time.compareTo(latest.time) >= 0) latest = c;
            }
            List<Object> list = new ArrayList<>();
            String[] codes = {"F_001", "F_006", "F_008", "F_009", "F_010"};
            int[] nums = {f1, f6, f8, f9, f10};
            for (int i = 0; i < codes.length; i++) list.add(m("functionCode", codes[i], "functionNum", "" + nums[i], "relId", ""));
            Map<String, Object> reply = ok("messageList", list);
            if (latest != null) {
                Store.Acct a = st.acct(latest.uid);
                reply.put("headImg", m("userQiniuKey", a.headKey, "userHeadImgUrl", st.url(a.headKey), "userThumbHeadImgUrl", st.url(a.headKey)));
            }
            return reply;
        });
        s.on("/news/deleteMessageTotal", true, r -> {
            List<String> codes = Arrays.asList("F_004".equals(r.p("functionCode")) ? new String[]{"F_006", "F_010"} : new String[]{r.p("functionCode")});
            String me = r.me.id, relId = r.p("relId");
            for (Store.Rel x : st.rels) if (codes.contains("F_008") && (relId.isEmpty() || relId.equals(x.id))) x.newFor.remove(me);
            for (Store.Comment x : st.comments) if (codes.contains("F_009") && (relId.isEmpty() || relId.equals(x.id))) x.newFor.remove(me);
            for (Store.Recovery x : st.recoveries) if (codes.contains("F_001") && (relId.isEmpty() || relId.equals(x.id))) x.newFor.remove(me);
            for (Store.Vet v : st.vets) {
                if (!relId.isEmpty() && !relId.equals(v.id)) continue;
                if (codes.contains("F_010")) v.newFor.remove(me);
                if (codes.contains("F_006")) for (Store.Msg msg : v.msgs) msg.newFor.remove(me);
            }
            return ok();
        });

        s.on("/common/sendSuggestion", true, r -> {
            if (r.p("suggestion").trim().isEmpty()) return err("01", "意见内容不能为空");
            st.suggestions.add(r.me.id + ": " + r.p("suggestion"));
            return ok();
        });
        // The token is a random "qn-" string, not a Qiniu upload token signed with an access key,
        // so Qiniu would refuse uploads made with it.
        s.on("/common/uploadVetImgsReq", true, r -> ok("qiniuToken", "qn-" + UUID.randomUUID()));
        s.on("/common/uploadVideoReq", true, r -> ok("qiniuToken", "qn-" + UUID.randomUUID()));
        s.on("/common/checkVersion", false, r -> ok("versionInfo", st.version));

        s.on("/sick/updateSickInfo", true, r -> {
            if (r.p("sickName").trim().isEmpty()) return err("01", "姓名不能为空");
            r.me.name = r.p("sickName");
            r.me.sex = r.p("sickSex");
            r.me.age = r.p("sickAge");
            r.me.province = r.p("province");
            r.me.city = r.p("city");
            r.me.sickType = r.p("sickType");
            r.me.initFlag = "1";
            return ok("sick", st.patientBean(r.me));
        });
        s.on("/friend/search", true, r -> {
            String q = r.p("searchParam").trim();
            List<Object> list = new ArrayList<>();
            for (Store.Acct a : st.accounts) {
                if (q.isEmpty() || a == r.me || !a.mobile.equals(q) && !a.name.contains(q)) continue;
                list.add(m("acctId", a.id, "acctName", a.name, "acctHeadImgUrl", st.url(a.headKey), "acctType", a.type,
                        "acctTypeOrHospital", a.doctor() ? a.hospital : a.sickType, "acctQiniuKey", a.headKey));
            }
            return ok("acctInfoList", list);
        });
    }
}
