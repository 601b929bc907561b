/*
 * Assigns integer event identifiers by drawing each one from the inherited counter CODE_INC with a
 * post-increment, so every field takes the counter's current value and then bumps it by one. Java
 * runs these static initializers in declaration order when the class is first initialized, so the
 * fields get consecutive values in the order written. The actual numbers depend on where the
 * counter stands at that moment. Inserting, removing or reordering a field shifts every value
 * declared after it, so the values are not fixed across edits.
 */
package com.garbenor.fangli;

import com.garbenor.core.EventCode;

/**
 * CODE_INC is reached unqualified through inheritance from EventCode. Because it is incremented in
 * static initializers, it must be a static field there, so this class and anything else that
 * increments it share one sequence.
 */
public class FLEventCode extends EventCode {
    /**
     * Takes the counter's value as it stands when initialization starts: if CODE_INC held 100
     * then, this field is 100, the next is 101, and CODE_INC is left at 101.
     */
    public static int LocateActivityDestoryed = CODE_INC++;
    
    /**
     * The three AI engine codes are consecutive. AIEnginRecordResult_HS is declared after the push
     * block below, so its value is not adjacent to these, and a range check over this run would
     * not include it.
     */
    public static int AIEnginNewFaile_HS = CODE_INC++;
    public static int AIEnginNewSuccess_HS= CODE_INC++;
    public static int AIEnginRecordFaile_HS= CODE_INC++;

    public static int HandleFriendVerify = CODE_INC++;
    
    public static int RunSuccess = CODE_INC++;
    public static int ClearActivity = CODE_INC++;
    public static int SendLocation = CODE_INC++;
    public static int CloseGroupActivity = CODE_INC++;
    
    /**
     * The five Down_ codes are declared together, so they form a run of consecutive values in the
     * order shown.
     */
    public static int Down_LevelHasAddToDownList = CODE_INC++;
    public static int Down_DownLevelFail = CODE_INC++;
    public static int Down_DownLevelSuccess = CODE_INC++;
    public static int Down_LevelContentNoexit = CODE_INC++;
    public static int Down_percentChanged = CODE_INC++;
    //--------------------Push 来的通知-------------------------
    public static int IMPush_CircleAction = CODE_INC++;
    /**
     * IMPush_CircleAction, just above, starts this run, and the six push codes count up from it.
     */
    public static int IMPush_CircleNew = CODE_INC++;
    public static int IMPush_WorkAnswer = CODE_INC++;
    public static int IMPush_ListenWork = CODE_INC++;
    public static int IMPush_NewGrade = CODE_INC++;
    public static int IMPush_Praised = CODE_INC++;
    //------------------人工智能返回结果-------------------------
    public static int AIEnginRecordResult_HS= CODE_INC++;
    
    
    //---------------------IM---------------------------------
    public static int GetBlackMember_IM = CODE_INC++;
    /**
     * The IM blacklist and group checks draw from the same counter as the HTTP and DB codes, so
     * within this class their values never collide with those below.
     */
    public static int CheckeIdInBlack_IM = CODE_INC++;
    public static int AddIdToBlack_IM = CODE_INC++;
    public static int DeleteIdFromBlack_IM = CODE_INC++;
    public static int CheckedIdInGroup_IM = CODE_INC++;
    
    //---------------------HTTP-------------------------------
    public static final int HTTP_Login = CODE_INC++;
    /**
     * From HTTP_Login onward the fields are static final, but CODE_INC++ is not a constant
     * expression. They are therefore not compile-time constants: they cannot be switch case labels
     * and are read at run time rather than inlined.
     */
    public static final int HTTP_GetVerify = CODE_INC++;
    public static final int HTTP_SetPassWord = CODE_INC++;
    public static final int HTTP_GetGrade = CODE_INC++;
    public static final int HTTP_Reg = CODE_INC++;
    public static final int HTTP_CheckUpdate = CODE_INC++;
    public static final int HTTP_GetUserInfor = CODE_INC++;
    
    public static final int HTTP_GetProblem = CODE_INC++;
    public static final int HTTP_ProblemDetail = CODE_INC++;
    public static final int HTTP_ProblemKnow = CODE_INC++;
    public static final int HTTP_ProblemPost = CODE_INC++;
    public static final int HTTP_ProblemDel = CODE_INC++;
    public static final int HTTP_GetTellBook = CODE_INC++;
    public static final int HTTP_GetTNoticeList = CODE_INC++;
    public static final int HTTP_WorkList = CODE_INC++;
    public static final int HTTP_WorkDetail = CODE_INC++;
    public static final int HTTP_WorkMoreCom = CODE_INC++;
    public static final int HTTP_WorkCom = CODE_INC++;
    public static final int HTTP_WorkDel = CODE_INC++;
    public static final int HTTP_WorkSave = CODE_INC++;
    public static final int HTTP_WorkTip = CODE_INC++;
    public static final int HTTP_WorkKnow = CODE_INC++;
    public static final int HTTP_WorkPost = CODE_INC++;
    public static final int HTTP_GetNoticeData = CODE_INC++;
    public static final int HTTP_GetUserList = CODE_INC++;
    public static final int HTTP_GetOrganizelist = CODE_INC++;
    public static final int HTTP_SearchUser = CODE_INC++;
    public static final int HTTP_ChangeUserInfo = CODE_INC++;
    public static final int HTTP_GetCircle = CODE_INC++;
    public static final int HTTP_GetHomePage = CODE_INC++;
    public static final int HTTP_PostMoments = CODE_INC++;
    public static final int HTTP_PraiseMoments = CODE_INC++;
    public static final int HTTP_GetMessages = CODE_INC++;
    public static final int HTTP_GetMoodDetails = CODE_INC++;
    public static final int HTTP_DeleteMood =  CODE_INC++;
    public static final int HTTP_MoodReview = CODE_INC++;
    
    public static final int HTTP_GetVideoCourseware = CODE_INC++;
    public static final int HTTP_GetVideoCoursewareMore = CODE_INC++;
    public static final int HTTP_GetVideoCoursewareFavorites = CODE_INC++;
    public static final int HTTP_GetVideoCourseDetail = CODE_INC++;
    public static final int HTTP_CollectionVideoCourse = CODE_INC++;
    //录音作业
    public static final int HTTP_GetListenWork = CODE_INC++;
    public static final int HTTP_GetListenWorkDetail =CODE_INC++;
    public static final int HTTP_DownAudio =CODE_INC++;
    
    public static final int HTTP_GetBlackList = CODE_INC++;
    public static final int HTTP_BindPhone = CODE_INC++;
    
    public static final int HTTP_ChangePwd = CODE_INC++;
    
    public static final int HTTP_GetCollections = CODE_INC++;
    //积分
    public static final int HTTP_ScoreHistory = CODE_INC++;
    public static final int HTTP_ScoreDetail  = CODE_INC++;
    public static final int HTTP_ScoreRank    = CODE_INC++;
    public static final int HTTP_UploadListenWorkWav = CODE_INC++;
    public static final int HTTP_PostListenScore = CODE_INC++;
    
    public static final int HTTP_GetListenCourse = CODE_INC++;
    public static final int HTTP_AddCollect = CODE_INC++;
    public static final int HTTP_DeleteCollect = CODE_INC++;

    public static final int HTTP_FeedBack = CODE_INC++;
    public static final int HTTP_GetAllCourse = CODE_INC++;
    
    public static final int HTTP_AddCourse = CODE_INC++;
    public static final int HTTP_GetLevelList = CODE_INC++;
    public static final int HTTP_DownLevel = CODE_INC++;
    public static final int HTTP_GetRanking = CODE_INC++;
    public static final int HTTP_PraiseLevel = CODE_INC++;
    
    /**
     * DB_ codes follow straight after HTTP_PraiseLevel. HTTP_ codes resume after the DB run, so
     * the prefix does not map to one numeric range.
     */
    public static final int DB_SaveCourse = CODE_INC++;
    public static final int DB_ReadCourse = CODE_INC++;
    public static final int DB_SaveLevel = CODE_INC++;
    public static final int DB_ReadLevel = CODE_INC++;
    public static final int DB_JudgeLevelDown = CODE_INC++;
    public static final int DB_DeleteLevel = CODE_INC++;

    /**
     * PostComplete, and PostPerChange further down, have no HTTP_ prefix but sit among HTTP_
     * codes, because position follows declaration order, not naming.
     */
    public static final int PostComplete = CODE_INC++;
    public static final int HTTP_GetOrganizeinfo = CODE_INC++;

    public static final int HTTP_LevelPost = CODE_INC++;
    public static final int HTTP_HelpInfo = CODE_INC++;

    public static final int HTTP_GETNEW = CODE_INC++;

    public static final int VoicePlay = CODE_INC++;

    public static final int PostPerChange = CODE_INC++;
    public static final int HTTP_GetChildSet = CODE_INC++;

    public static final int HTTP_SearchVideoCourseWareMore = CODE_INC++;

    public static final int HTTP_GetProvincelist = CODE_INC++;

    public static final int HTTP_GetCitylist = CODE_INC++;

    public static final int HTTP_GetArealist = CODE_INC++;

    public static final int HTTP_GetClass = CODE_INC++;

    public static final int HTTP_GetGreement = CODE_INC++;

    public static final int HTTP_GetWorkType = CODE_INC++;

    public static final int HTTP_ChackRFillInfor = CODE_INC++;

    public static final int HTTP_GetSchool = CODE_INC++;

    public static final int HTTP_GetBeginImg = CODE_INC++;

    public static final int HTTP_GetQiPaoImg = CODE_INC++;

    public static final int HTTP_GetQiPaoFind = CODE_INC++;

    public static final int HTTP_Commendlist = CODE_INC++;

    /**
     * HTTP_GetWorkType_v2 gets its own value, distinct from HTTP_GetWorkType above, so the two
     * compare unequal.
     */
    public static final int HTTP_GetWorkType_v2 = CODE_INC++;

    public static final int HTTP_SetPass = CODE_INC++;

    public static final int HTTP_GetBangCircle = CODE_INC++;

    public static final int HTTP_TopicParticulars = CODE_INC++;

    public static final int HTTP_GetLike = CODE_INC++;

    public static final int HTTP_GetVideoDetail = CODE_INC++;

    public static final int HTTP_GetVideoCourse = CODE_INC++;

    public static final int HTTP_VideoLike = CODE_INC++;

    /**
     * HTTP_ChangeUserInfoi is a separate code from HTTP_ChangeUserInfo; the names differ by one
     * trailing letter.
     */
    public static final int HTTP_ChangeUserInfoi = CODE_INC++;

    public static final int HTTP_PraiseList = CODE_INC++;

    /**
     * This is the last draw from the counter here: once it runs, CODE_INC equals this field plus
     * one, and any later increment elsewhere continues from there.
     */
    public static final int HTTP_UploadError = CODE_INC++;
    
    
    
    
}
