/*
 * Builds every backend address the app uses as strings, with most constants prefixed by HOST.
 * Paging helpers append offset and limit, starting with "?" or "&" depending on whether the base
 * already carries a query. Detail helpers mostly return null when the id is null or empty. Image
 * helpers fall back to a fixed file when the name is missing or is the text "null". Many helpers
 * log the built address with Log.d before returning it.
 */
package cn.rendanor.sckjy.utils;

import android.net.Uri;
import android.util.Log;

/**
 * Store interface addresses and static data uniformly
 */
public class Urls {

    /**
     * The fully qualified class name, used as the log tag for every Log.d call below.
     */
    private static final String TAG = Urls.class.getName();
    /**
     * Scheme and host of the portal backend; the JVM system property "sckjy.backend" points it elsewhere
     * (the backend stand-in in stubs/ on this machine).
     */
    private static final String HOST = System.getProperty("sckjy.backend", "https://www.techportal.example");
    //APP download address
    private static final String DOWNLOAD_APP = "https://techportal.example/techportal.apk";

    /**
     * FLOW_PNG, MIDBANNER and DOWNLOAD_APP are written out in full, so unlike the HOST-based
     * constants they do not follow the system property.
     */
    private static final String FLOW_PNG = "http://assets.techportal.example/static/images/index/flow.png";

    /**
     * All HOST-based constants are concatenated once, when the class is first loaded, so the
     * property must be set before any member of Urls is touched; changing it later has no effect.
     */
    private static final String BANNER1 = HOST + "/static/images/nav/banner201901.jpg";
    private static final String MIDBANNER = "http://techportal.example/static/images/nav/banner201904.png";
    private static final String BANNER2 = HOST + "/media/file/achievement";
    private static final String EXPERT_IMG = HOST + "/media/file/expert";
    private static final String GOLDENBARIDGE = HOST + "/static/images/about/goldenbridge.jpg";
    private static final String SHIFANJIGOU = HOST + "/static/images/about/shifanjigou.jpg";
    //* /api/display/alliance?limit=9999
    private static final String ALLIANCE = HOST + "/api/display/alliance?limit=9999";
    /**
     * The bare HOST, so getINDEX returns whichever host the property selected.
     */
    private static final String INDEX = HOST;
    private static final String CONTACTS = HOST + "/api/config";
    private static final String ABOUT_PRIVACY = HOST + "/privacy";
    private static final String ABOUT_SERVICE = HOST + "/service";
    private static final String CASEDATA = HOST + "/api/article?category_id=4";
    /**
     * Ends with "/", so getCASEDETAIL appends the numeric id directly, e.g. id 12 gives
     * ".../api/article/12".
     */
    private static final String CASEDETAIL = HOST + "/api/article/";
    //General File Upload
    private static final String UPLOADFILE = HOST + "/media/file";
    private static final String LOGIN = HOST + "/api/auth/login";
    private static final String LOGIN_IMG = HOST + "/admin/static/img/authIMG_new.451e22e.png";
    private static final String CLOUDSMS = HOST + "/api/auth/cloudsms";
    private static final String REGISTER = HOST + "/api/auth/register";
    private static final String USERINFO = HOST + "/api/auth";
    private static final String MESSAGES_UNREAD = HOST + "/api/message";
    private static final String ASSESSMENTS = HOST + "/api/assessment";
    private static final String AUTH = HOST + "/api/archive/person";

    /**
     * Fixed media files chosen by getServer for circles 3 to 8.
     */
    private static final String SERVER_EIGHT = HOST + "/media/file/d2ac9942-e7d3-d45f-00ab-0d1eb84ec404";
    private static final String SERVER_FIVE = HOST + "/media/file/143df89a-ab4e-445a-ba3a-75ae7a911cf9";
    private static final String SERVER_FOUR = HOST + "/media/99be4a17-9b80-44b8-90f2-e5383f20c2e4";
    private static final String SERVER_SIX = HOST + "/media/file/6a303d37-6a5d-4366-bc04-319e5f1e8db8";
    private static final String SERVER_SEVEN = HOST + "/media/file/7ac4a403-c18c-47ed-a022-8f33e3caef26";
    private static final String SERVER_THREE = HOST + "/media/file/dc4eb1b8-25a3-471a-aed8-5253030927a8";


    //* /api/achievement
    private static final String ACHIEVEMENTS = HOST + "/api/achievement";
    //* /api/achievement/
    private static final String ACHIEVEMENT = HOST + "/api/achievement/";
    //* /api/article?category_id=1
    private static final String NEWS = HOST + "/api/article?category_id=1";
    //* /api/article?category_id=2
    private static final String POLICYS = HOST + "/api/article?category_id=2";
    //* /api/display/alliance
    private static final String ALLIANCEDATA = HOST + "/api/display/alliance";
    //* /api/article
    private static final String ARTICE = HOST + "/api/article";
    //* /api/index/alliance?offset=0&limit=3
    private static final String INDEXALLIANCE = HOST + "/api/index/alliance?offset=0&limit=3";
    /**
     * Ends with "/", so file names are appended without a separator; INSTITUTIONS_IMG holds the
     * same path.
     */
    private static final String NEWS_POLICYS_IMG = HOST + "/media/file/";
    private static final String ARTICLE = HOST + "/api/article/";
    private static final String EXPERTS = HOST + "/api/display/expert";
    //* /api/display/institution
    private static final String INSTITUTIONS = HOST + "/api/display/institution";
    private static final String INSTITUTIONS_IMG = HOST + "/media/file/";
    private static final String INSTITUTION = HOST + "/api/display/institution/";
    private static final String TRANSFORMS = HOST + "/api/list/transform";
    private static final String PATENTS = HOST + "/api/display/patent";
    private static final String PATENT = HOST + "/api/display/patent/";
    private static final String EXPERT = HOST + "/api/display/expert/";
    private static final String TRANSFORM = HOST + "/api/transform/";
    private static final String MESSAGE_INFO = HOST + "/api/message/";
    /**
     * PERSON and ARCHIVE hold the same path; getPERSON and getARCHIVE build different suffixes on
     * it.
     */
    private static final String PERSON = HOST + "/api/archive/";
    private static final String ARCHIVE = HOST + "/api/archive/";
    /**
     * Ends with "?", so getSEARCH adds its first parameter without another separator.
     */
    private static final String SEARCH = HOST + "/api/search?";


    //Return data with keywords
    public static String getSEARCH(String indexId, String keyWords, int offset, int limit) {
        String search;
        // If either the topic or the words is missing, both are left out and only paging is sent.
        // For example, ("2", "x", 0, 10) gives "topic=2&words=x&offset=0&limit=10". The words are
        // percent-encoded as UTF-8, so "a&b c" is sent as "a%26b%20c".
        if (indexId == null || "".equals(indexId) || keyWords == null || "".equals(keyWords)) {
            search = SEARCH + "offset=" + offset + "&limit=" + limit;
        } else {
            search = SEARCH + "topic=" + indexId + "&words=" + Uri.encode(keyWords) + "&offset=" + offset + "&limit=" + limit;
            // Only the keyword branch logs; a paging-only search is returned silently.
            Log.d(TAG, "getSEARCH: " + search);
        }
        return search;
    }

    public static String getNewsPolicysImg(String url) {
        String policysImg;
        // Null, empty and the literal text "null" all count as missing, which covers a null that
        // was earlier turned into a string.
        if (url == null || "".equals(url) || "null".equals(url)) {
            // A missing cover for news or policy items falls back to the fixed file name "news".
            policysImg = NEWS_POLICYS_IMG + "news";
        } else {
            policysImg = NEWS_POLICYS_IMG + url;
        }
        return policysImg;
    }

    public static String getNEWS(int offset, int limit) {
        // NEWS already contains "?category_id=1", so paging is joined with "&"; getNEWS(0, 10)
        // ends with "category_id=1&offset=0&limit=10".
        String news = NEWS + "&offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getNEWS: " + news);
        return news;
    }

    public static String getPOLICYS(int offset, int limit) {
        String policys = POLICYS + "&offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getPOLICYS: " + policys);
        return policys;
    }

    public static String getEXPERTS(int offset, int limit) {
        // EXPERTS has no query yet, so paging starts with "?"; getEXPERTS(20, 10) ends with
        // "/api/display/expert?offset=20&limit=10".
        String experts = EXPERTS + "?offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getPOLICYS: " + experts);
        return experts;
    }

    /**
     * No id check here: a null id is concatenated as the text "null".
     */
    public static String getExpert(String id) {
        return EXPERT + id;
    }

    public static String getINSTITUTIONS(int offset, int limit) {
        String institutions = INSTITUTIONS + "?offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getINSTITUTIONS: " + institutions);
        return institutions;
    }

    public static String getInstitutionsImg(String url) {
        String institutionsImg;
        if (url == null || "".equals(url) || "null".equals(url)) {
            // A missing institution image falls back to one fixed file name.
            institutionsImg = INSTITUTIONS_IMG + "51a6ec19-d236-45c7-a848-4a29627df915";
        } else {
            institutionsImg = INSTITUTIONS_IMG + url;
        }
        return institutionsImg;
    }

    public static String getACHIEVEMENTS(int offset, int limit) {
        String achievements = ACHIEVEMENTS + "?offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getACHIEVEMENTS: " + achievements);
        return achievements;
    }

    public static String getTRANSFORMS(int offset, int limit) {
        String transforms = TRANSFORMS + "?offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getTRANSFORMS: " + transforms);
        return transforms;
    }

    public static String getPATENTS(int offset, int limit) {
        String patents = PATENTS + "?offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getPATENTS: " + patents);
        return patents;
    }


    // Known categories without an id give null, unknown categories give ""
    public static String getUrl(String category, String id) {
        String url = "";
        // Switching on a String throws NullPointerException when category is null, before any case
        // is tested.
        switch (category) {
            case "news": //First page news
                if (id != null && !"".equals(id)) {
                    // "news" and "policys" both resolve to the same article detail path; the
                    // category only decides whether a URL is built at all.
                    url = ARTICLE + id;
                } else {
                    url = null;
                }
                break;
            case "policys"://Policy Management
                if (id != null && !"".equals(id)) {
                    url = ARTICLE + id;
                } else {
                    url = null;
                }
                break;
        }
        return url;
    }

    public static String getINSTITUTION(String id) {
        // Starts as null and is replaced only for a non-empty id, so callers must check for null
        // before requesting.
        String institution = null;
        if (id != null && !"".equals(id)) {
            institution = INSTITUTION + id;
        }
        return institution;
    }

    public static String getTRANSFORM(String id) {
        String transform = null;
        if (id != null && !"".equals(id)) {
            transform = TRANSFORM + id;
        }
        return transform;
    }


    public static String getPATENT(String id) {
        String patent = null;
        if (id != null && !"".equals(id)) {
            patent = PATENT + id;
        }
        return patent;
    }

    public static String getACHIEVEMENT(String id) {
        String achievement = null;
        if (id != null && !"".equals(id)) {
            achievement = ACHIEVEMENT + id;
        }
        return achievement;
    }


    //User's Feedback Interface
    public static String getASSESSMENTS(int offset, int limit, int user_id) {
        // user_id is a primitive int, so it is always sent; 0 is sent as "user_id=0" rather than
        // being left out.
        String assessments = ASSESSMENTS + "?offset=" + offset + "&limit=" + limit + "&user_id=" + user_id;
        Log.d(TAG, "getASSESSMENTS: " + assessments);
        return assessments;
    }

    public static String getAUTHS(int offset, int limit, int user_id) {
        // Same paging and user filter as getASSESSMENTS, but against the person archive list.
        String auths = AUTH + "?offset=" + offset + "&limit=" + limit + "&user_id=" + user_id;
        Log.d(TAG, "getAUTHS: " + auths);
        return auths;
    }

    public static String getMessages(int offset, int limit, String category) {
        // category is sent as the category value. A null value is concatenated as the text
        // "null".
        String messages = MESSAGES_UNREAD + "?offset=" + offset + "&limit=" + limit + "&category=" + category;
        Log.d(TAG, "getMessages: " + messages);
        return messages;
    }

    public static String getMessageInfo(int id) {
        // The int id is appended as is; there is no missing-id case.
        String messageinfou = MESSAGE_INFO + id;
        Log.d(TAG, "getMessageInfo: " + messageinfou);
        return messageinfou;
    }

    public static String getARCHIVE(String id) {
        // No id check: null gives a path ending in "null", empty gives the bare archive path with
        // its trailing "/".
        return ARCHIVE + id;
    }

    public static String getPERSON(String id, String persionid) {
        String person = null;
        // Both ids must be non-empty, otherwise null is returned; getPERSON("5", "9") gives
        // ".../api/archive/5/latest/9".
        if (persionid != null && !"".equals(persionid)) {
            if (id != null && !"".equals(id)) {
                person = PERSON + id + "/latest/" + persionid;
            }
        }
        return person;
    }

    public static String getallianceCover(String url) {
        String allianceCover;
        if (url == null || "".equals(url) || "null".equals(url)) {
            // UPLOADFILE has no trailing slash, so the fallback and the given name are both joined
            // with "/" here, unlike the image helpers above.
            allianceCover = UPLOADFILE + "/b23034ce-e5e9-4d7e-bdc7-89ce30a8b675";
        } else {
            allianceCover = UPLOADFILE + "/" + url;
        }
        return allianceCover;
    }

    public static String getAllianceData(int offset, int limit) {
        // ALLIANCEDATA carries no query, so paging starts with "?".
        String allianceData = ALLIANCEDATA + "?offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getAllianceData: " + allianceData);
        return allianceData;
    }

    public static String getINDEXALLIANCE() {
        // A fixed query for the first three alliance entries; nothing is appended.
        String indexAlliance = INDEXALLIANCE;
        Log.d(TAG, "getINDEXALLIANCE: " + indexAlliance);
        return indexAlliance;
    }

    public static String getAlliance(int alliance_id) {
        // The alliance id becomes a path segment, e.g. 7 gives ".../api/display/alliance/7".
        String alliance_ = ALLIANCEDATA + "/" + alliance_id;
        Log.d(TAG, "getAlliance: " + alliance_);
        return alliance_;
    }

    public static String getCaseData(int offset, int limit) {
        // CASEDATA already has "?category_id=4", so paging is joined with "&".
        String casedata = CASEDATA + "&offset=" + offset + "&limit=" + limit;
        Log.d(TAG, "getCaseData: " + casedata);
        return casedata;
    }

    public static String getCASEDETAIL(int id) {
        String casedetail = CASEDETAIL + id;
        Log.d(TAG, "getCASEDETAIL: " + casedetail);
        return casedetail;
    }

    //Distinguish myserver
    public static String getServer(int circle) {
        // Circles other than 3 to 8 leave the empty string, which is still logged and returned.
        String serverurl = "";
        switch (circle) {
            case 3:
                serverurl = SERVER_THREE;
                break;
            case 4:
                serverurl = SERVER_FOUR;
                break;
            case 5:
                serverurl = SERVER_FIVE;
                break;
            case 6:
                serverurl = SERVER_SIX;
                break;
            case 7:
                serverurl = SERVER_SEVEN;
                break;
            case 8:
                serverurl = SERVER_EIGHT;
                break;
        }
        Log.d(TAG, "getServer: " + serverurl);
        return serverurl;
    }

    //Distinguish total numbers
    public static double getTotal(int circle) {
        // Circles other than 3 to 8 leave 0; the long is widened to double on return, so callers
        // get 0.0 for those.
        long total = 0;
        switch (circle) {
            case 3:
                total = 344151;
                break;
            case 4:
                total = 243543;
                break;
            case 5:
                total = 870776;
                break;
            case 6:
                total = 496385;
                break;
            case 7:
                total = 856860;
                break;
            case 8:
                total = 312974;
                break;
        }
        Log.d(TAG, "getTotal: " + total);
        return total;
    }

    /**
     * UPLOADFILE has no trailing slash, so callers adding a file name must add "/" themselves.
     */
    public static String getUPLOADFILE() {
        return UPLOADFILE;
    }

    public static String getUSERINFO() {
        return USERINFO;
    }

    public static String getREGISTER() {
        return REGISTER;
    }

    /**
     * LOGIN_IMG and the other getters below return constants fixed at class load; they build
     * nothing and log nothing.
     */
    public static String getLoginImg() {
        return LOGIN_IMG;
    }

    public static String getCLOUDSMS() {
        return CLOUDSMS;
    }

    public static String getLOGIN() {
        return LOGIN;
    }

    public static String getARTICE() {
        return ARTICE;
    }

    public static String getALLIANCE() {
        return ALLIANCE;
    }

    public static String getFlowPng() {
        return FLOW_PNG;
    }

    public static String getBANNER1() {
        return BANNER1;
    }

    public static String getINDEX() {
        return INDEX;
    }

    /**
     * Returns the fully written banner address, which ignores the host property.
     */
    public static String getMIDBANNER() {
        return MIDBANNER;
    }

    public static String getBANNER2() {
        return BANNER2;
    }

    public static String getExpertImg() {
        return EXPERT_IMG;
    }

    public static String getGOLDENBARIDGE() {
        return GOLDENBARIDGE;
    }

    public static String getSHIFANJIGOU() {
        return SHIFANJIGOU;
    }

    public static String getCONTACTS() {
        return CONTACTS;
    }

    /**
     * Also fully written, so it stays the same whatever host the property selects.
     */
    public static String getDownloadApp() {
        return DOWNLOAD_APP;
    }

    public static String getAboutPrivacy() {
        return ABOUT_PRIVACY;
    }

    /**
     * ABOUT_SERVICE and ABOUT_PRIVACY are plain page paths on HOST, not under the api prefix.
     */
    public static String getAboutService() {
        return ABOUT_SERVICE;
    }


}
