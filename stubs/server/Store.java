// Stands in for the app's backend database: accounts, relations, topics, consultations and
// recovery plans in memory, loaded from seed.json; builds the reply objects in the app's field names.
package server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static class Acct {
        String id, type, mobile, psd, token, name, sex, age, province, city, sickType, headKey, initFlag,
                hospital, job, goodAt, intro, kind, auth;
        List<String> tags = new ArrayList<>(), follows = new ArrayList<>(), defaultDoctors = new ArrayList<>();
        boolean doctor() { return "01".equals(type); }
    }
    static class Tag { String tagId, tagName, category; }
    static class Rel {
        String id, applyId, friendId, remark, state, time;
        Set<String> newFor = new HashSet<>();
        String other(String me) { return me.equals(applyId) ? friendId : me.equals(friendId) ? applyId : null; }
    }
    static class Topic {
        String id, creatorId, title, content, kind, time;
        List<String> tags = new ArrayList<>(), imgs = new ArrayList<>(), praised = new ArrayList<>(), collected = new ArrayList<>();
    }
    static class Comment {
        String id, topicId, uid, content, time, replyId, replyCommentId, firstCommentId;
        Set<String> newFor = new HashSet<>();
    }
    static class Msg {
        String oprType, msg, image, voice, time;
        Set<String> newFor = new HashSet<>();
    }
    static class Vet {
        String id, sickId, doctorId, title, sickContent, sickVideo, time, state, doctorContent, doctorVideo,
                marks, marksContent, marksVideo, markTime;
        List<String> sickImgs = new ArrayList<>(), doctorImgs = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>();
        Set<String> newFor = new HashSet<>();
    }
    static class Recovery {
        String id, sickId, doctorId, title, video, duration, remindTime, isOpen, state, doctorContent;
        List<String> imgs = new ArrayList<>();
        Set<String> newFor = new HashSet<>();
    }

    List<Acct> accounts = new ArrayList<>();
    List<Tag> tags = new ArrayList<>();
    List<Rel> rels = new ArrayList<>();
    List<Topic> topics = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Vet> vets = new ArrayList<>();
    List<Recovery> recoveries = new ArrayList<>();
    List<String> suggestions = new ArrayList<>();
    Map<String, String> version = new LinkedHashMap<>();
    transient Map<String, String> smsCodes = new HashMap<>();
    transient String base;

    static Store load(String base) throws Exception {
        try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.smsCodes = new HashMap<>();
            s.base = base;
            return s;
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static String ago(String time) {
        try {
            long min = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime()) / 60000;
            return min < 60 ? Math.max(min, 0) + "分钟前" : min < 1440 ? min / 60 + "小时前" : min / 1440 + "天前";
        } catch (ParseException e) {
            return time;
        }
    }

    static String nextId(Collection<String> ids) {
        int max = 0;
        for (String id : ids) max = Math.max(max, Integer.parseInt(id));
        return String.valueOf(max + 1);
    }

    static String fragment(String s) { return s == null || s.length() <= 50 ? s : s.substring(0, 50) + "..."; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    String url(String key) { return key == null || key.isEmpty() ? null : base + "/files/" + key; }

    List<String> urls(List<String> keys) {
        List<String> r = new ArrayList<>();
        for (String k : keys) r.add(url(k));
        return r;
    }

    Acct acct(String id) {
        for (Acct a : accounts) if (a.id.equals(id)) return a;
        return null;
    }

    Acct byToken(String token) {
        for (Acct a : accounts) if (token != null && token.equals(a.token)) return a;
        return null;
    }

    Acct patientByMobile(String mobile) {
        for (Acct a : accounts) if (!a.doctor() && a.mobile.equals(mobile)) return a;
        return null;
    }

    Rel rel(String me, String other) {
        for (Rel r : rels) if (other.equals(r.other(me))) return r;
        return null;
    }

    Rel friendship(String me, String other) {
        Rel r = rel(me, other);
        return r != null && "02".equals(r.state) ? r : null;
    }

    Topic topic(String id) {
        for (Topic t : topics) if (t.id.equals(id)) return t;
        return null;
    }

    Vet vet(String id) {
        for (Vet v : vets) if (v.id.equals(id)) return v;
        return null;
    }

    Recovery recovery(String id) {
        for (Recovery r : recoveries) if (r.id.equals(id)) return r;
        return null;
    }

    int fans(Acct a) {
        int n = 0;
        for (Acct o : accounts) if (o.follows.contains(a.id)) n++;
        return n;
    }

    int commentCount(Topic t) {
        int n = 0;
        for (Comment c : comments) if (c.topicId.equals(t.id)) n++;
        return n;
    }

    Map<String, Object> patientBean(Acct a) {
        return m("id", a.id, "userId", a.id, "token", a.token, "sickHeadImgUrl", url(a.headKey), "sickName", a.name,
                "sickSex", a.sex, "province", a.province, "city", a.city, "sickAge", a.age, "sickType", a.sickType,
                "sickInitFlag", a.initFlag, "rongcloudToken", a.id, "sickQiniuKey", a.headKey);
    }

    Map<String, Object> recommendDoc(Acct d) {
        return m("doctorId", d.id, "doctorHeadImgUrl", url(d.headKey), "doctorQiniuKey", d.headKey, "doctorName", d.name,
                "doctorHospital", d.hospital, "doctorJob", d.job, "doctorGoodAtSick", d.goodAt, "doctorKind", d.kind);
    }

    Map<String, Object> recommendTopic(Topic t, Acct me) {
        Acct c = acct(t.creatorId);
        return m("tpId", t.id, "tpTime", t.time, "tpPraiseNum", "" + t.praised.size(), "tpCollectionNum", "" + t.collected.size(),
                "tpKinds", t.kind, "tpCommentNum", "" + commentCount(t), "tpCreatorHeadImgUrl", url(c.headKey),
                "tpTimeDifference", ago(t.time), "tpCreatorId", c.id, "tpImgUrls", urls(t.imgs), "tpCreatorHeadQiniukey", c.headKey,
                "tpImgsQiniuKey", t.imgs, "tpCreatorThumbHeadImgUrl", url(c.headKey), "tpContentFragment", fragment(t.content),
                "tpTagIds", t.tags, "tpCreatorName", c.name, "tpTitle", t.title,
                "isPraised", t.praised.contains(me.id) ? "1" : "0", "isCollected", t.collected.contains(me.id) ? "1" : "0");
    }

    Map<String, Object> detailTopic(Topic t) {
        String key = t.imgs.isEmpty() ? null : t.imgs.get(0);
        return m("tpId", t.id, "tpTitle", t.title, "tpCreatorId", t.creatorId, "tpCreatorName", acct(t.creatorId).name,
                "tpContentFragment", fragment(t.content), "tpImgQiniuKey", key, "tpImgUrl", url(key), "tpImgUrlSmall", url(key),
                "tpImgUrlMiddle", url(key), "tpTime", t.time);
    }

    Map<String, Object> friendRow(Rel r, Acct o) {
        return m("friendId", o.id, "friendName", o.name, "friendHeadImgUrl", url(o.headKey), "relId", r.id, "friendType", o.type,
                "applyRemark", r.remark, "sickType", o.doctor() ? null : o.sickType, "doctorHospital", o.doctor() ? o.hospital : null);
    }

    Map<String, Object> vetRow(Vet v) {
        Acct s = acct(v.sickId), d = acct(v.doctorId);
        return m("id", v.id, "sickHeadImgUrl", url(s.headKey), "sickName", s.name, "title", v.title, "doctorHeadImgUrl", url(d.headKey),
                "doctorName", d.name, "doctorQiniuKey", d.headKey, "isAdd", v.msgs.isEmpty() ? "0" : "1", "ctime", v.time, "state", v.state);
    }

    Map<String, Object> vetDetail(Vet v) {
        Acct s = acct(v.sickId), d = acct(v.doctorId);
        return m("doctorId", d.id, "doctorName", d.name, "doctorHospital", d.hospital, "city", s.city, "province", s.province,
                "doctorHeadImgUrl", url(d.headKey), "doctorQiniuKey", d.headKey, "doctorThumbHeadImgUrl", url(d.headKey),
                "sendTime", v.time, "state", v.state, "title", v.title, "sickType", s.sickType, "sickAge", s.age, "sickSex", s.sex,
                "sickName", s.name, "sickContent", v.sickContent, "sickImgsUrls", urls(v.sickImgs), "sickImgsQiniuKeys", v.sickImgs,
                "sickVideoUrl", url(v.sickVideo), "sickQiniuKey", s.headKey, "sickHeadImgUrl", url(s.headKey),
                "sickThumbHeadImgUrl", url(s.headKey), "doctorContent", v.doctorContent, "doctorImgsUrls", urls(v.doctorImgs),
                "doctorImgsQiniuKeys", v.doctorImgs, "doctorVideoUrl", url(v.doctorVideo), "marks", v.marks,
                "marksContent", v.marksContent, "markTime", v.markTime, "marksVideoQiniuUrl", url(v.marksVideo));
    }

    Map<String, Object> recoveryPlan(Recovery r) {
        Acct d = acct(r.doctorId);
        return m("recoveryId", r.id, "title", r.title, "recVedioUrl", url(r.video), "recoveryDuration", r.duration,
                "remindTime", r.remindTime, "state", r.state, "doctorName", d.name, "doctorHospital", d.hospital,
                "doctorContent", r.doctorContent, "doctorHeadUrl", url(d.headKey), "doctorQiniuKey", d.headKey,
                "recImgsUrl", urls(r.imgs), "recImgsQiniuKey", r.imgs);
    }
}
