// Stands in for the backend's home, doctor, patient, tag, topic, consultation and recovery services.
package server;

import static server.RehaServer.err;
import static server.RehaServer.ok;
import static server.Store.m;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Content {
    static void register(RehaServer s, Store st) {
        s.on("/homepage/docRecommend", false, r -> {
            List<Store.Acct> docs = doctors(st);
            docs.sort(Comparator.comparingInt((Store.Acct d) -> -st.fans(d)).thenComparingInt(d -> -vetsOf(st, d.id).size()));
            List<Object> list = new ArrayList<>();
            for (Store.Acct d : docs) list.add(st.recommendDoc(d));
            return ok("docInfoList", list);
        });
        s.on("/homepage/topicRecommend", false, r -> {
            List<Store.Topic> ts = new ArrayList<>();
            for (Store.Topic t : st.topics) if (!t.imgs.isEmpty()) ts.add(t);
            ts.sort(Comparator.comparingInt((Store.Topic t) -> -(st.commentCount(t) + t.praised.size()))
                    .thenComparing((Store.Topic t) -> t.time, Comparator.reverseOrder()));
            List<Object> list = new ArrayList<>();
            for (Store.Topic t : ts.subList(0, Math.min(4, ts.size())))
                list.add(m("topicId", t.id, "topicRecommendImgUrl", st.url(t.imgs.get(0)), "topicRecommendImgQiniuKey", t.imgs.get(0)));
            return ok("topicInfoList", list);
        });
        s.on("/homepage/search", true, r -> {
            String q = r.p("param").trim();
            List<Object> vets = new ArrayList<>(), docs = new ArrayList<>(), sicks = new ArrayList<>(), topics = new ArrayList<>();
            for (Store.Vet v : st.vets) {
                if (v.sickId.equals(r.me.id) && (v.title.contains(q) || v.sickContent.contains(q)))
                    vets.add(m("vetId", v.id, "title", v.title, "sickVideoUrl", st.url(v.sickVideo), "doctorName", st.acct(v.doctorId).name,
                            "ctime", v.time, "sickName", r.me.name));
            }
            for (Store.Acct a : st.accounts) {
                if (a.doctor() && (a.name.contains(q) || a.hospital.contains(q) || a.goodAt.contains(q)))
                    docs.add(m("doctorName", a.name, "doctorId", a.id, "doctorHospital", a.hospital, "doctorKind", a.kind,
                            "doctorHeadImgUrl", st.url(a.headKey), "doctorQiniuKey", a.headKey));
                else if (!a.doctor() && a != r.me && (a.name.contains(q) || a.sickType != null && a.sickType.contains(q)))
                    sicks.add(m("sickName", a.name, "sickId", a.id, "sickType", a.sickType, "sickHeadImgUrl", st.url(a.headKey), "sickQiniuKey", a.headKey));
            }
            for (Store.Topic t : st.topics) {
                if (!t.title.contains(q) && !t.content.contains(q)) continue;
                String key = t.imgs.isEmpty() ? null : t.imgs.get(0);
                topics.add(m("tpId", t.id, "topicTitle", t.title, "topicTime", t.time, "topicContentFragment", Store.fragment(t.content),
                        "topicCreatorName", st.acct(t.creatorId).name, "topicImgsUrl", st.url(key), "topicQiniuKey", key));
            }
            return ok("vets", vets, "doctorFriends", docs, "sickFriends", sicks, "topics", topics);
        });

        s.on("/doctor/sickLookDoctorDetail", true, r -> {
            Store.Acct d = st.acct(r.p("doctorId"));
            if (d == null || !d.doctor()) return err("01", "医生不存在");
            Store.Rel rel = st.friendship(r.me.id, d.id);
            List<Store.Vet> vs = vetsOf(st, d.id);
            List<String> sicks = new ArrayList<>();
            List<Object> topics = new ArrayList<>(), marks = new ArrayList<>(), vets = new ArrayList<>(), tags = new ArrayList<>();
            for (Store.Vet v : vs) {
                if (!sicks.contains(v.sickId)) sicks.add(v.sickId);
                vets.add(m("vetId", v.id, "sickVideoUrl", st.url(v.sickVideo), "ctime", v.time, "title", v.title));
                if (v.marks == null) continue;
                Store.Acct p = st.acct(v.sickId);
                marks.add(m("marksId", v.id, "doctorId", d.id, "marksContent", v.marksContent, "marks", v.marks,
                        "marksHeadQiniuKey", p.headKey, "marksHeadUrl", st.url(p.headKey), "marksUrl", st.url(v.marksVideo),
                        "marksName", p.name, "marksTime", v.markTime));
            }
            for (Store.Topic t : st.topics) if (t.creatorId.equals(d.id)) topics.add(st.detailTopic(t));
            for (Store.Tag t : st.tags) if (d.tags.contains(t.tagId)) tags.add(m("tagId", t.tagId, "tagName", t.tagName));
            Map<String, Object> info = m("doctorId", d.id, "doctorName", d.name, "doctorHeadImgUrl", st.url(d.headKey), "doctorQiniuKey", d.headKey,
                    "doctorHospital", d.hospital, "doctorJob", d.job, "doctorSelfIntroduction", d.intro, "doctorGoodAtSick", d.goodAt,
                    "doctorKind", d.kind, "isAuthenticate", d.auth, "sickNum", "" + sicks.size(), "vetNum", "" + vs.size(),
                    "fansNum", "" + st.fans(d), "isAttention", r.me.follows.contains(d.id) ? "1" : "0", "isFriend", rel != null ? "1" : "0",
                    "relId", rel == null ? null : rel.id);
            return ok("doctorInfo", info, "topicList", topics, "marksList", marks, "vetList", vets, "tagList", tags);
        });
        s.on("/doctor/queryDoctor", true, r -> {
            Store.Acct d = st.acct(r.p("doctorId"));
            if (d == null || !d.doctor()) return err("01", "医生不存在");
            Store.Rel rel = st.friendship(r.me.id, d.id);
            // rongcloudToken is just the doctor's id, which this stub's RongIM.connect takes as
            // the user id; a real RongCloud token is issued by RongCloud's server and is not the
            // user id.
            return ok("doctor", m("doctorId", d.id, "doctorName", d.name, "isFriend", rel != null ? "1" : "0", "relId", rel == null ? null : rel.id,
                    "doctorHeadImgUrl", st.url(d.headKey), "doctorHospital", d.hospital, "doctorJob", d.job, "doctorGoodAtSick", d.goodAt,
                    "userId", d.id, "doctorInitFlag", "1", "rongcloudToken", d.id, "doctorQiniuKey", d.headKey));
        });
        s.on("/doctor/listDefaultDoctors", true, r -> {
            List<Object> list = new ArrayList<>();
            for (String id : r.me.defaultDoctors) {
                Store.Acct d = st.acct(id);
                list.add(m("doctorId", d.id, "doctorHeadImgUrl", st.url(d.headKey), "doctorName", d.name, "doctorJob", d.job, "doctorGoodAtSick", d.goodAt));
            }
            return ok("defaultDoctors", list);
        });
        s.on("/doctor/changeDefaultDoctors", true, r -> {
            List<String> ids = new ArrayList<>();
            for (String id : r.p("doctorIds").split(",")) {
                if (id.trim().isEmpty() || ids.contains(id.trim())) continue;
                Store.Acct d = st.acct(id.trim());
                if (d == null || !d.doctor()) return err("01", "医生不存在");
                ids.add(d.id);
            }
            r.me.defaultDoctors = ids;
            return ok();
        });

        s.on("/sick/sickLookSickDetail", true, r -> {
            Store.Acct p = st.acct(r.p("sickId"));
            if (p == null || p.doctor()) return err("01", "用户不存在");
            Store.Rel rel = st.friendship(r.me.id, p.id);
            List<Object> topics = new ArrayList<>();
            for (Store.Topic t : st.topics) if (t.creatorId.equals(p.id)) topics.add(st.detailTopic(t));
            return ok("sickInfo", m("sickId", p.id, "sickName", p.name, "sickSex", p.sex, "sickType", p.sickType, "sickAge", p.age,
                    "province", p.province, "city", p.city, "sickHeadUrl", st.url(p.headKey), "sickQiniuKey", p.headKey,
                    "isFriend", rel != null ? "1" : "0", "isAttention", r.me.follows.contains(p.id) ? "1" : "0", "relId", rel == null ? null : rel.id),
                    "topicList", topics);
        });
        s.on("/sick/querySick", true, r -> {
            Store.Acct p = st.acct(r.p("sickId"));
            if (p == null || p.doctor()) return err("01", "用户不存在");
            Store.Rel rel = st.friendship(r.me.id, p.id);
            Map<String, Object> sick = st.patientBean(p);
            sick.remove("token");
            sick.put("isFriend", rel != null ? "1" : "0");
            sick.put("relId", rel == null ? null : rel.id);
            return ok("sick", sick);
        });

        s.on("/tag/queryTagInfoList", false, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Tag t : st.tags) list.add(m("tagId", t.tagId, "tagName", t.tagName));
            return ok("tagInfoList", list);
        });
        s.on("/tag/tagInfoGategoryList", false, r -> ok("tagInfoGategoryList", st.tags));
        s.on("/tag/recommended", true, r -> {
            String tag = r.p("tagId"), name = r.p("tagName");
            int page = r.p("pageNow").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("pageNow"))) : 1;
            List<Store.Topic> ts = new ArrayList<>();
            for (Store.Topic t : st.topics)
                if (t.tags.contains(tag) || !name.isEmpty() && (t.title.contains(name) || t.content.contains(name))) ts.add(t);
            ts.sort(Comparator.comparing((Store.Topic t) -> t.time, Comparator.reverseOrder()));
            List<Object> topics = new ArrayList<>(), docs = new ArrayList<>();
            for (Store.Topic t : ts.subList(Math.min((page - 1) * 10, ts.size()), Math.min(page * 10, ts.size())))
                topics.add(st.recommendTopic(t, r.me));
            List<Store.Acct> ds = new ArrayList<>();
            for (Store.Acct d : doctors(st))
                if (d.tags.contains(tag) || !name.isEmpty() && d.goodAt.contains(name)) ds.add(d);
            for (Store.Acct d : ds.subList(Math.min((page - 1) * 10, ds.size()), Math.min(page * 10, ds.size())))
                docs.add(st.recommendDoc(d));
            return ok("topicList", topics, "doctorList", docs);
        });

        s.on("/topic/createNewTopic", true, r -> {
            if (r.p("topicTitle").trim().isEmpty() || r.p("topicContent").trim().isEmpty()) return err("01", "标题和内容不能为空");
            Store.Topic t = new Store.Topic();
            List<String> ids = new ArrayList<>();
            for (Store.Topic x : st.topics) ids.add(x.id);
            t.id = Store.nextId(ids);
            t.creatorId = r.me.id;
            t.title = r.p("topicTitle");
            t.content = r.p("topicContent");
            t.kind = r.p("topicKind").isEmpty() ? "2" : r.p("topicKind");
            t.time = Store.now();
            t.tags = split(r.p("topicTag"));
            t.imgs = split(r.p("topicImgQiniukey"));
            st.topics.add(t);
            return ok();
        });
        s.on("/topic/topicComment", true, r -> comment(st, r, null));
        s.on("/topic/replyComment", true, r -> comment(st, r, r.p("replyId")));

        s.on("/vet/listVet", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Vet v : st.vets) {
                if (v.sickId.equals(r.me.id) && (r.p("doctorId").isEmpty() || r.p("doctorId").equals(v.doctorId)) && v.title.contains(r.p("title")))
                    list.add(0, st.vetRow(v));
            }
            return ok("vetInfo", list);
        });
        s.on("/vet/queryVet", true, r -> {
            Store.Vet v = st.vet(r.p("id"));
            if (v == null) return err("01", "诊疗不存在");
            v.newFor.remove(r.me.id);
            return ok("vet", st.vetDetail(v));
        });
        s.on("/vet/startVet", true, r -> {
            Store.Acct d = st.acct(r.p("doctorId"));
            if (d == null || !d.doctor()) return err("01", "医生不存在");
            if (r.p("title").trim().isEmpty() || r.p("sickVideoQiniuKey").isEmpty()) return err("01", "标题和视频不能为空");
            List<String> ids = new ArrayList<>();
            for (Store.Vet x : st.vets) ids.add(x.id);
            Store.Vet v = new Store.Vet();
            v.id = Store.nextId(ids);
            v.sickId = r.me.id;
            v.doctorId = d.id;
            v.title = r.p("title");
            v.sickContent = r.p("sickContent");
            v.sickVideo = r.p("sickVideoQiniuKey");
            v.sickImgs = split(r.p("sickImgsKeys"));
            v.time = Store.now();
            v.state = "0";
            st.vets.add(v);
            return ok();
        });
        s.on("/vet/listAppendQuestionMsgs", true, r -> {
            Store.Vet v = st.vet(r.p("vetId"));
            if (v == null) return err("01", "诊疗不存在");
            List<Object> list = new ArrayList<>();
            for (Store.Msg msg : v.msgs) {
                msg.newFor.remove(r.me.id);
                Store.Acct from = st.acct("02".equals(msg.oprType) ? v.sickId : v.doctorId);
                list.add(m("msg", msg.msg, "sendTime", msg.time, "imageUrl", st.url(msg.image), "imageQiniuKey", msg.image,
                        "oprType", msg.oprType, "oprThumbHeadImgUrl", st.url(from.headKey), "thumbImageUrlSmall", st.url(msg.image),
                        "voiceUrl", st.url(msg.voice)));
            }
            return ok("msgs", list);
        });
        s.on("/vet/sendAppendQuestionMsg", true, r -> {
            Store.Vet v = st.vet(r.p("vetId"));
            if (v == null || !v.sickId.equals(r.me.id)) return err("01", "诊疗不存在");
            if (r.p("msg").trim().isEmpty()) return err("01", "内容不能为空");
            Store.Msg msg = new Store.Msg();
            msg.oprType = r.p("oprType").isEmpty() ? "02" : r.p("oprType");
            msg.msg = r.p("msg");
            msg.image = r.p("imageQiniuKey").isEmpty() ? null : r.p("imageQiniuKey");
            msg.voice = r.p("voiceQiniuKey").isEmpty() ? null : r.p("voiceQiniuKey");
            msg.time = Store.now();
            v.msgs.add(msg);
            return ok();
        });
        s.on("/vet/mark", true, r -> {
            Store.Vet v = st.vet(r.p("id"));
            if (v == null || !v.sickId.equals(r.me.id)) return err("01", "诊疗不存在");
            if (!r.p("marks").matches("\\d+(\\.\\d+)?") || r.p("marksContent").trim().isEmpty()) return err("01", "请填写评分和评价");
            v.marks = r.p("marks");
            v.marksContent = r.p("marksContent");
            v.marksVideo = r.p("marksVideoQiniuKey").isEmpty() ? null : r.p("marksVideoQiniuKey");
            v.markTime = Store.now();
            return ok();
        });

        s.on("/recovery/queryRecovery", true, r -> {
            Store.Recovery x = st.recovery(r.p("recoveryId"));
            if (x == null || !x.sickId.equals(r.me.id)) return err("01", "康复计划不存在");
            x.newFor.remove(r.me.id);
            return ok("recoverInfo", st.recoveryPlan(x));
        });
        s.on("/recovery/saveRecoveryChange", true, r -> {
            Store.Recovery x = st.recovery(r.p("recoveryId"));
            if (x == null || !x.sickId.equals(r.me.id)) return err("01", "康复计划不存在");
            if (!r.p("remindTime").matches("\\d{1,2}:\\d{2}")) return err("01", "提醒时间格式不正确");
            x.remindTime = r.p("remindTime");
            x.isOpen = r.p("isOpen");
            return ok();
        });
        s.on("/recovery/deleteRecovery", true, r -> {
            Store.Recovery x = st.recovery(r.p("recoveryId"));
            if (x == null || !x.sickId.equals(r.me.id)) return err("01", "康复计划不存在");
            st.recoveries.remove(x);
            return ok();
        });

        s.on("/topic/listTopic", true, r -> {
            List<Store.Topic> ts = new ArrayList<>();
            for (Store.Topic t : st.topics)
                if (r.p("topicKind").matches("0?|" + t.kind) && r.p("searchTargetId").matches("|" + t.creatorId)
                        && (r.p("searchTag").isEmpty() || t.tags.contains(r.p("searchTag")))) ts.add(t);
            return ok("topicList", topicPage(st, r, ts));
        });
        s.on("/topic/listCollectTopic", true, r -> {
            List<Store.Topic> ts = new ArrayList<>();
            for (Store.Topic t : st.topics) if (t.collected.contains(r.me.id)) ts.add(t);
            return ok("topicList", topicPage(st, r, ts));
        });
        s.on("/topic/topicDetail", true, r -> {
            Store.Topic t = st.topic(r.p("topicId"));
            if (t == null) return err("01", "话题不存在");
            List<Object> list = new ArrayList<>();
            for (Store.Comment c : st.comments) {
                if (!c.topicId.equals(t.id) || c.firstCommentId != null) continue;
                Store.Acct a = st.acct(c.uid);
                List<Object> replies = new ArrayList<>();
                for (Store.Comment x : st.comments) {
                    if (!c.id.equals(x.firstCommentId)) continue;
                    Store.Acct u = st.acct(x.uid), to = st.acct(x.replyId);
                    replies.add(m("cCommentId", x.id, "cCommentReplyId", x.replyId, "cCommentReplyName", to == null ? null : to.name,
                            "cCommentUid", u.id, "cCommentUtype", u.type, "cCommentUname", u.name, "cCommentContent", x.content,
                            "cCommentHeadImgQiniuKey", u.headKey, "cCommentHeadImgUrl", st.url(u.headKey), "cCommentTime", x.time));
                }
                list.add(m("topicId", t.id, "tpCommentId", c.id, "tpCommentUid", a.id, "tpCommentType", a.type, "tpCommentName", a.name,
                        "tpCommentContent", c.content, "tpCommentHeadImgUrl", st.url(a.headKey), "tpCommentHeadQiniuKey", a.headKey,
                        "tpCommentTime", c.time, "commentCommentList", replies));
            }
            return ok("topic", topicBean(st, t, r.me), "commentList", list);
        });
        s.on("/topic/collectOrNotTopic", true, r -> {
            Store.Topic t = st.topic(r.p("topicId"));
            if (t == null) return err("01", "话题不存在");
            if ("1".equals(r.p("isCollect"))) {
                if (!t.collected.contains(r.me.id)) t.collected.add(r.me.id);
            } else if ("0".equals(r.p("isCollect"))) {
                t.collected.remove(r.me.id);
            } else {
                return err("01", "参数错误");
            }
            return ok();
        });
        s.on("/recovery/listRecovery", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Recovery x : st.recoveries) if (x.sickId.equals(r.me.id)) list.add(st.recoveryPlan(x));
            return ok("recoveryList", list);
        });
        s.on("/doctor/listDoctorVets", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Vet v : vetsOf(st, r.p("doctorId")))
                list.add(m("vetId", v.id, "sickVideoUrl", st.url(v.sickVideo), "ctime", v.time, "title", v.title));
            return ok("vetList", list);
        });
        s.on("/doctor/listDoctorTopics", true, r -> ok("topicList", topicsOf(st, r.p("doctorId"))));
        s.on("/doctor/listDoctorMarks", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Vet v : vetsOf(st, r.p("doctorId"))) {
                if (v.marks == null) continue;
                Store.Acct p = st.acct(v.sickId);
                list.add(m("marksId", v.id, "doctorId", v.doctorId, "marksContent", v.marksContent, "marks", v.marks,
                        "marksHeadQiniuKey", p.headKey, "marksHeadUrl", st.url(p.headKey), "marksUrl", st.url(v.marksVideo),
                        "marksName", p.name, "marksTime", v.markTime));
            }
            return ok("marksList", list);
        });
        s.on("/sick/listSickTopics", true, r -> ok("topicList", topicsOf(st, r.p("sickId"))));
    }

    private static List<Object> topicsOf(Store st, String creatorId) {
        List<Object> list = new ArrayList<>();
        for (Store.Topic t : st.topics) if (t.creatorId.equals(creatorId)) list.add(st.detailTopic(t));
        return list;
    }

    private static List<Object> topicPage(Store st, RehaServer.Req r, List<Store.Topic> ts) {
        ts.sort(Comparator.comparing((Store.Topic t) -> t.time, Comparator.reverseOrder()));
        int page = r.p("pageNow").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("pageNow"))) : 1;
        List<Object> list = new ArrayList<>();
        for (Store.Topic t : ts.subList(Math.min((page - 1) * 10, ts.size()), Math.min(page * 10, ts.size())))
            list.add(topicBean(st, t, r.me));
        return list;
    }

    private static Map<String, Object> topicBean(Store st, Store.Topic t, Store.Acct me) {
        Store.Acct c = st.acct(t.creatorId);
        return m("topicId", t.id, "topicCreatorId", c.id, "topicCreatorName", c.name, "topicCreatorType", c.type, "topicTitle", t.title,
                "topicContent", t.content, "topicCreatorHeadImgUrl", st.url(c.headKey), "topicCreatorHeadQiniukey", c.headKey,
                "topicTime", t.time, "topicCommentNum", "" + st.commentCount(t), "topicPraiseNum", "" + t.praised.size(),
                "topicCollectionNum", "" + t.collected.size(), "isPraised", t.praised.contains(me.id) ? "1" : "0",
                "isCollected", t.collected.contains(me.id) ? "1" : "0", "topicContentFragment", Store.fragment(t.content),
                "topicKind", t.kind, "topicImgsUrl", st.urls(t.imgs), "topicImgsQiniuKeyList", t.imgs, "topicTag", t.tags);
    }

    private static Map<String, Object> comment(Store st, RehaServer.Req r, String replyId) {
        Store.Topic t = st.topic(r.p("topicId"));
        if (t == null) return err("01", "话题不存在");
        if (r.p("commentContent").trim().isEmpty()) return err("01", "评论内容不能为空");
        List<String> ids = new ArrayList<>();
        for (Store.Comment x : st.comments) ids.add(x.id);
        Store.Comment c = new Store.Comment();
        c.id = Store.nextId(ids);
        c.topicId = t.id;
        c.uid = r.me.id;
        c.content = r.p("commentContent");
        c.time = Store.now();
        if (replyId != null) {
            c.replyId = replyId;
            c.replyCommentId = r.p("replyCommentId");
            c.firstCommentId = r.p("firstCommentId");
            c.newFor.add(replyId);
        }
        c.newFor.add(t.creatorId);
        c.newFor.remove(r.me.id);
        st.comments.add(c);
        return ok();
    }

    private static List<String> split(String csv) {
        List<String> r = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) r.add(s.trim());
        return r;
    }

    private static List<Store.Acct> doctors(Store st) {
        List<Store.Acct> r = new ArrayList<>();
        for (Store.Acct a : st.accounts) if (a.doctor()) r.add(a);
        return r;
    }

    private static List<Store.Vet> vetsOf(Store st, String doctorId) {
        List<Store.Vet> r = new ArrayList<>();
        for (Store.Vet v : st.vets) if (v.doctorId.equals(doctorId)) r.add(v);
        return r;
    }
}
