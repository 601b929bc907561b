/*
 * Holds server endpoint addresses as String constants, almost all built by appending a path to the
 * private PREFIX. PREFIX is a literal and each concatenation uses only constants, so every URL
 * here is a compile-time constant that the compiler copies into the classes reading it. Changing
 * PREFIX or a path therefore requires recompiling those callers too. Several paths appear under
 * more than one name, and the aliases near the end reuse earlier constants rather than repeating
 * their text.
 */
package com.garbenor.fangli;

public class FLHttpUrl {
    /**
     * Scheme, host and /fangli base for every URL below. Being private, it reaches callers only
     * through the values it helps build.
     */
    private final static String PREFIX = "http://www.app-service.example/fangli";
    /**
     * The host name is written out on its own and not derived from PREFIX, so editing the host in
     * PREFIX leaves IP unchanged; the two must be changed together to stay in step.
     */
    public final static String IP = "www.app-service.example";
    public static final String HTTP_GetChildSet = PREFIX + "/user/getchild";

    public static final String HTTP_GetVerify = PREFIX + "/start/getcode";
    public static final String HTTP_SetPassWord = PREFIX + "/start/setpass";
    public final static String HTTP_getClass = PREFIX + "/start/getclass";
    public final static String HTTP_GetGrade = PREFIX + "/start/getgrade";
    public final static String HTTP_reg = PREFIX + "/start/reg";
    /**
     * HTTP_Reg points at /start/Setnickname, not at /start/reg. The /start/reg path is HTTP_reg,
     * one line up, whose name differs from this one only in letter case.
     */
    public static final String HTTP_Reg = PREFIX + "/start/Setnickname";
    /**
     * The path segment is written /Start with a capital S, unlike the other /start paths, and is
     * sent exactly as spelled.
     */
    public final static String HTTP_CheckUpdate = PREFIX + "/Start/checkversion";
    public static final String HTTP_GetUserInfor = PREFIX + "/user/data";

    public static final String HTTP_ChangeUserInfo = PREFIX + "/user/editdata";

    ///////////////////////////////////////////////////////////////////////
    public static final String HTTP_GETCODE = PREFIX + "/start/getcode";
    /**
     * HTTP_REIGSTER and HTTP_POST_USERMSG resolve to the same /start/reg URL as HTTP_reg.
     * HTTP_SETPASS and HTTP_SET_PWD match HTTP_SetPassWord, and HTTP_GETCODE, one line up, equals
     * HTTP_GetVerify.
     */
    public static final String HTTP_REIGSTER = PREFIX + "/start/reg";
    public static final String HTTP_POST_USERMSG = PREFIX + "/start/reg";
    public static final String HTTP_SETPASS = PREFIX + "/start/setpass";
    public static final String HTTP_SET_PWD = PREFIX + "/start/setpass";
    public static final String HTTP_Login = PREFIX + "/start/userlogin";

    /**
     * Password change uses /start/editpass, separate from the /start/setpass endpoint behind the
     * set-password constants.
     */
    public static final String HTTP_ChangePwd = PREFIX + "/start/editpass";
    public static final String HTTP_WorkTip = PREFIX + "/seatwork/report";
    public static final String HTTP_WorkSave = PREFIX + "/seatwork/copysave";
    public static final String HTTP_WorkDel = PREFIX + "/seatwork/del";
    public static final String HTTP_WorkComment = PREFIX + "/seatwork/postcomm";
    /**
     * HTTP_WorkList is the bare /seatwork base, and every other seatwork constant adds a further
     * segment to it.
     */
    public static final String HTTP_WorkList = PREFIX + "/seatwork";
    public static final String HTTP_WorkDetail = PREFIX + "/seatwork/det";
    public static final String HTTP_WorkMoreComment = PREFIX + "/seatwork/moredet";
    public static final String HTTP_WorKnow = PREFIX + "/seatwork/know";
    public static final String HTTP_WorkPost = PREFIX + "/seatwork/post";
    public static final String HTTP_GetNoticeData = PREFIX + "/notice/det";
    public static final String HTTP_GetUserList = PREFIX + "/user/getuserinfolist";
    public static final String HTTP_Organizelist = PREFIX + "/user/organizelist";
    public static final String HTTP_SearchUser = PREFIX + "/user/Search";
    public static final String HTTP_UserAgreement = PREFIX + "/start/agreement";

    /**
     * 读取通讯录
     */
    public static final String GET_CONTACT = PREFIX + "/user/tellbook";

    public static final String HTTP_ProblemInfo = PREFIX + "/problem/det";

    public static final String HTTP_ProblemKnow = PREFIX + "/problem/know";

    public static final String HTTP_ProblemPost = PREFIX + "/problem/post";

    public static final String HTTP_ProblemDelete = PREFIX + "/problem/del";

    public static final String HTTP_Problem = PREFIX + "/problem";

    /**
     * Same URL as GET_CONTACT above, under a second name.
     */
    public static final String HTTP_GetTellBook = PREFIX + "/user/tellbook";

    public static final String HTTP_GetTNoticeList = PREFIX + "/notice/list";
    public static final String HTTP_UploadError = PREFIX + "/log/hang";


    //////////////////List////////////////////
    public static final String GET_Group = PREFIX
            + "/moments/list";
    public static final String GET_Person_Group = PREFIX
            + "/moments/home";

    public static final String Post_Dynamic = PREFIX
            + "/moments/post";
    public static final String GET_Dynamic = PREFIX
            + "/moments/det";
    public static final String DELETE_Dynamic = PREFIX
            + "/moments/momentdel";
    public static final String GET_MSG_LIST = PREFIX
            + "/moments/msglist";
    public static final String POST_Comment = PREFIX
            + "/moments/addcommon";
    public static final String POST_GOOD = PREFIX
            + "/moments/addpraise";
    /**
     * UPLOAD and HTTP_UpFile further down both resolve to /upfile.
     */
    public final static String UPLOAD = PREFIX + "/upfile";

    //视频课件
    public static final String HTTP_GetVideoCourseware = PREFIX + "/courseware";
    /**
     * The courseware listings use different paths: /courseware/list here, /courseware/coursemore
     * for HTTP_GetVideoCoursewareMore and /courseware/storelist for favourites.
     */
    public static final String HTTP_GetVideoCoursewareMoreList = PREFIX + "/courseware/list";
    public static final String HTTP_GetVideoCoursewareMore = PREFIX + "/courseware/coursemore";
    public static final String HTTP_GetVideoCourseFavorites = PREFIX + "/courseware/storelist";
    public static final String HTTP_GetVideoCourseDetail = PREFIX + "/courseware/det";
    public static final String HTTP_CollectionVideoCourse = PREFIX + "/courseware/store";

    //录音作业
    public static final String HTTP_GetListenWork = PREFIX+"/listen/work";
    public static final String HTTP_GetListenWorkDetail = PREFIX+"//listen/workdel";

    public static final String HTTP_BindPhone = PREFIX+"/user/bindphone";
    public static final String HTTP_GetCollections = PREFIX + "/user/collect";
    /**
     * HTTP_DeleteMood and HTTP_MoodReview repeat the text of DELETE_Dynamic and POST_Comment,
     * giving identical URLs under different names.
     */
    public static final String HTTP_DeleteMood =  PREFIX +"/moments/momentdel";
    public static final String HTTP_MoodReview = PREFIX+"/moments/addcommon";
    /**
     * Both bubble endpoints end in /bubble but sit under different parents, /discovery and
     * /startup, so they are different URLs.
     */
    public static final String HTTP_getQiPaoFind = PREFIX + "/discovery/bubble";
    public static final String HTTP_getQiPaoImg = PREFIX + "/startup/bubble";

    public static final String HTTP_ScoreHistory = PREFIX + "/score/list";
    public static final String HTTP_ScoreDetail  = PREFIX + "/score/det";
    public static final String HTTP_ScoreRank    = PREFIX + "/score/sort";

    public static final String HTTP_UpFile = PREFIX + "/upfile";
    public static final String HTTP_PostListenScore = PREFIX + "/listen/scorepost";

    public static final String HTTP_GetListenCourse = PREFIX + "/listen/course";
    public static final String HTTP_AddCollect = PREFIX + "/user/addcollect";
    public static final String HTTP_DeleteCollect = PREFIX + "/user/deletecollect";
    public static final String HTTP_FeedBack = PREFIX + "/user/feedback";

    public static final String HTTP_GetAllCourse = PREFIX + "/listen/allcourse";
    public static final String HTTP_AddCourse = PREFIX + "/listen/addcourse";
    public static final String HTTP_GetLevelList = PREFIX + "/listen/levellist";
    public static final String HTTP_DownLevel = PREFIX + "/listen/downlevel";

    public static final String HTTP_GetRanking = PREFIX + "/listen/ranking";
    public static final String HTTP_PraiseLevel = PREFIX + "/listen/praiselevel";
    public static final String HTTP_GetOrganizeinfo = PREFIX + "/user/organizeinfolist";
    public static final String HTTP_LevelPost = PREFIX + "/listen/levelpost";
    public static final String HTTP_HelpInfo = PREFIX + "/user/helpinfo";
    public static final String HTTP_GETNEW = PREFIX + "/user/getnewnum";

    public static final String HTTP_GetProvincelist = PREFIX + "/public/provincelist";//省份
    public static final String HTTP_GetCitylist = PREFIX + "/public/citylist";//城市
    public static final String HTTP_GetArealist = PREFIX + "/public/arealist";//地区
    public static final String HTTP_ChackRFillInfor = PREFIX + "/user/checkprofile";//检查信息是否完整
    public static final String HTTP_GetSchool = PREFIX + "/start/getschool";//获取学校
    public static final String HTTP_GetWorkType = PREFIX + "/seatwork/getcate";
    /**
     * The _v2 variant has its own path suffix, while HTTP_GetWorkType keeps the original one.
     */
    public static final String HTTP_GetWorkType_v2 = PREFIX + "/seatwork/getcate_v2";

    /**
     * This is the /startup base that HTTP_getQiPaoImg extends with /bubble.
     */
    public static final String HTTP_getBeginImg = PREFIX + "/startup";
    public final static String HTTP_Commendlist = PREFIX + "/moments/praiseList";
    /////////////////////////发现/////////////////
    public static final String HTTP_GetBangCircle = PREFIX+"/moments/bang";
    public static final String HTTP_GetTopicParticulars = PREFIX + "/topic/list";
    public static final String HTTP_GetLike = PREFIX + "/topic/like";
    public static final String HTTP_GetVideoDetail = PREFIX + "/courseware/detail";
    public static final String HTTP_GetVideoCourse = PREFIX + "/courseware/hot";
    public static final String HTTP_SearchVideoCourse = PREFIX + "/courseware/search";
    public static final String HTTP_SetVideoLike = PREFIX + "/courseware/like";
    /**
     * These six aliases assign earlier constants directly, so each holds the same URL as its
     * source. As compile-time constant strings, each is also interned to the same String instance
     * as its source.
     */
    public static final String HTTP_GetCircle = GET_Group;
    public static final String HTTP_GetCircleHomePage = GET_Person_Group;
    public static final String HTTP_PostMoments = Post_Dynamic;
    public static final String HTTP_PraiseMoments = POST_GOOD;
    public static final String HTTP_GetMessages = GET_MSG_LIST;
    public static final String HTTP_GetMoodDetails = GET_Dynamic;
    /**
     * HTTP_PraiseList targets /moments/CourseList, while HTTP_Commendlist above uses
     * /moments/praiseList, so these similar names point at different endpoints.
     */
    public static final String HTTP_PraiseList = PREFIX + "/moments/CourseList";
    
}
