/*
 * Sets up the Android application process. onCreate registers the app's own module classes with
 * the IM kernel and initializes it. It then binds HTTP and local-database runners to event codes,
 * configures chat UI lookup tables and globals, and finally starts an automatic IM login from
 * saved settings. The static helpers share the "user", "pwd" and "httpuser" settings. imLogin
 * writes all three, imStart and isCanLogin read "user" and "pwd", and imStop deletes only "pwd".
 * The result is that after loginOut the next launch does not log in on its own. destroy separately
 * removes an embedded activity from an ActivityGroup's LocalActivityManager, including its private
 * bookkeeping.
 */
package com.garbenor.fangli;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.text.TextUtils;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseUIProvider;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.activity.FLGroupChatActivity;
import com.garbenor.fangli.activity.FLOrganizeChatActivity;
import com.garbenor.fangli.activity.FLSingleChatActivity;
import com.garbenor.fangli.activity.FriendNotifyActivity;
import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.NotifyActivity;
import com.garbenor.fangli.activity.UserDetailinfoActivity;
import com.garbenor.fangli.db.DeleteLevel;
import com.garbenor.fangli.db.JudgeLevelDown;
import com.garbenor.fangli.db.ReadCourse;
import com.garbenor.fangli.db.ReadLevel;
import com.garbenor.fangli.db.SaveCourse;
import com.garbenor.fangli.db.SaveLevel;
import com.garbenor.fangli.httprunner.AddCollect;
import com.garbenor.fangli.httprunner.AddCourse;
import com.garbenor.fangli.httprunner.BindPhoneRunner;
import com.garbenor.fangli.httprunner.ChackRFillInforRunner;
import com.garbenor.fangli.httprunner.ChangePwdRunner;
import com.garbenor.fangli.httprunner.ChangeUserInfo;
import com.garbenor.fangli.httprunner.ChangeUserInfoRunnren;
import com.garbenor.fangli.httprunner.CheckUpdateRunner;
import com.garbenor.fangli.httprunner.CollectionVideoCourseRunner;
import com.garbenor.fangli.httprunner.DeleteCollectRunner;
import com.garbenor.fangli.httprunner.DeleteMoodRunner;
import com.garbenor.fangli.httprunner.DownAudio;
import com.garbenor.fangli.httprunner.DownLevel;
import com.garbenor.fangli.httprunner.FeedBackRunner;
import com.garbenor.fangli.httprunner.GETNEW;
import com.garbenor.fangli.httprunner.GetAllCourse;
import com.garbenor.fangli.httprunner.GetArealistRunner;
import com.garbenor.fangli.httprunner.GetBeginImg;
import com.garbenor.fangli.httprunner.GetBlackList;
import com.garbenor.fangli.httprunner.GetChildSet;
import com.garbenor.fangli.httprunner.GetCircleHomePageRunner;
import com.garbenor.fangli.httprunner.GetCircleMessagesRunner;
import com.garbenor.fangli.httprunner.GetCitylistRunner;
import com.garbenor.fangli.httprunner.GetClassRunner;
import com.garbenor.fangli.httprunner.GetCollectionsRunner;
import com.garbenor.fangli.httprunner.GetCommendlistRunner;
import com.garbenor.fangli.httprunner.GetFindBangRunner;
import com.garbenor.fangli.httprunner.GetFindNewRunner;
import com.garbenor.fangli.httprunner.GetFindQiPao;
import com.garbenor.fangli.httprunner.GetGradeRunner;
import com.garbenor.fangli.httprunner.GetHelpInfo;
import com.garbenor.fangli.httprunner.GetLevelList;
import com.garbenor.fangli.httprunner.GetListenCourse;
import com.garbenor.fangli.httprunner.GetListenWork;
import com.garbenor.fangli.httprunner.GetListenWorkDetail;
import com.garbenor.fangli.httprunner.GetMoodDetailsRunner;
import com.garbenor.fangli.httprunner.GetNoticeData;
import com.garbenor.fangli.httprunner.GetNotifyList;
import com.garbenor.fangli.httprunner.GetOrganizeinfo;
import com.garbenor.fangli.httprunner.GetOrganizelist;
import com.garbenor.fangli.httprunner.GetProvincelistRunner;
import com.garbenor.fangli.httprunner.GetQipaoImg;
import com.garbenor.fangli.httprunner.GetRanking;
import com.garbenor.fangli.httprunner.GetSchoolRunner;
import com.garbenor.fangli.httprunner.GetTellBook;
import com.garbenor.fangli.httprunner.GetTopicListRunner1;
import com.garbenor.fangli.httprunner.GetUserGreementRunner;
import com.garbenor.fangli.httprunner.GetUserInfor;
import com.garbenor.fangli.httprunner.GetUserList;
import com.garbenor.fangli.httprunner.GetVerifyRunner;
import com.garbenor.fangli.httprunner.GetVideoCourseDetailRunner;
import com.garbenor.fangli.httprunner.GetVideoCourseFavoritesRunner;
import com.garbenor.fangli.httprunner.GetVideoCourseRunner;
import com.garbenor.fangli.httprunner.GetVideoCoursewareMoreRunner;
import com.garbenor.fangli.httprunner.GetVideoCoursewareRunner;
import com.garbenor.fangli.httprunner.GetVideoDetail;
import com.garbenor.fangli.httprunner.GetWorkTypeRunner;
import com.garbenor.fangli.httprunner.HTTP_GetWorkType_v2;
import com.garbenor.fangli.httprunner.LevelPost;
import com.garbenor.fangli.httprunner.LoginRunner;
import com.garbenor.fangli.httprunner.MoodReviewRunner;
import com.garbenor.fangli.httprunner.PostListenScore;
import com.garbenor.fangli.httprunner.PostMomentsRunner;
import com.garbenor.fangli.httprunner.PraiseLevel;
import com.garbenor.fangli.httprunner.PraiseListRuner;
import com.garbenor.fangli.httprunner.PraiseMomentsRunner;
import com.garbenor.fangli.httprunner.ProblemOperationRunner;
import com.garbenor.fangli.httprunner.RegRunner;
import com.garbenor.fangli.httprunner.SearchUser;
import com.garbenor.fangli.httprunner.SearchVideoCoursewareMoreRunner;
import com.garbenor.fangli.httprunner.SetPassWordRunner;
import com.garbenor.fangli.httprunner.SetTopicLike;
import com.garbenor.fangli.httprunner.SetVideoLike;
import com.garbenor.fangli.httprunner.UpLoadFile;
import com.garbenor.fangli.httprunner.UploadErrorMsgRunner;
import com.garbenor.fangli.httprunner.UploadListenWorkWav;
import com.garbenor.fangli.httprunner.WorkOperationRunner;
import com.garbenor.fangli.httprunner.setPassRunner;
import com.garbenor.fangli.im.FLIMMessage;
import com.garbenor.fangli.im.FLIMMessageViewProviderFactory;
import com.garbenor.fangli.im.FLIMSystem;
import com.garbenor.fangli.im.FLMessageFactory;
import com.garbenor.fangli.im.FLMessageRecentChatProvider;
import com.garbenor.fangli.im.FLPhotoMessageUploadProcessor;
import com.garbenor.fangli.im.FLVideoMessageUploadProcessor;
import com.garbenor.fangli.im.FLVoiceMessageUploadProcessor;
import com.garbenor.fangli.im.LocationSendPlugin;
import com.garbenor.fangli.modle.User;
import com.garbenor.fangli.view.FLBaseUIFactory;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.EditViewQQExpressionProvider;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.ui.StatusBarManager;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.ChatFaceDongTaiUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class FLApplication extends XApplication
{

	/**
	 * PORT, IP and SEVER are read only by createLoginInfo, so every IM login built here targets
	 * this one fixed endpoint.
	 */
	public static final int PORT = 45004;
	public static final String IP = "203.0.113.10";
	public static final String SEVER = "chat.example";
	/**
	 * Static and process-wide. It is public and non-final, so any code may assign it; within this
	 * class only setUserID writes it.
	 */
	public static String userID;//登录后的用户ID

	public static void setUserID(String userID) {
		FLApplication.userID = userID;
	}

	@Override
	public void onCreate()
	{
		// Base XApplication setup runs before anything else here. The static getApplication() used
		// by the thread and by the settings helpers below is inherited from that base class.
		super.onCreate();
		// Reads the chat-face file text on a background thread. onCreate neither joins nor waits
		// for it, so the rest of startup continues while the read is in progress.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ChatFaceDongTaiUtil.getInstace().getFileText(FLApplication.getApplication());
			}
		}).start();

		// Each registerModule call maps a framework type name to this app's implementation class.
		// FLDownLevelHelper is registered under its own name. All of these registrations, and
		// registerIMSystem, happen before kernel.initial(this) is called.
		IMKernel kernel = IMKernel.getInstance();
		kernel.registerModule(VCardProvider.class.getName(),
				FLVCardProvider.class, false);
		kernel.registerModule(VoiceMessageUploadProcessor.class.getName(),
				FLVoiceMessageUploadProcessor.class, false);
		kernel.registerModule(PhotoMessageUploadProcessor.class.getName(),
				FLPhotoMessageUploadProcessor.class, false);
		kernel.registerModule(VideoMessageUploadProcessor.class.getName(),
				FLVideoMessageUploadProcessor.class, false);
		kernel.registerModule(StatusBarManager.class.getName(),
				MyStatusBarManager.class, false);
		kernel.registerModule(FLDownLevelHelper.class.getName(),
				FLDownLevelHelper.class, false);
		kernel.registerIMSystem(FLIMSystem.class);
		kernel.initial(this);
		// HTTP and database runners are registered after kernel initialization but before imStart.
		// This way they are already bound when the automatic login at the end of onCreate is
		// started.
		initHttpRunner();
		// Configures the status-bar notification: the class opened when it is tapped, and the icon
		// it shows.
		StatusBarManager.getInstance().setJumpActivityClass(MainActivity.class);
		StatusBarManager.getInstance().setIconResId(R.drawable.icon_about);

		IMMessageViewProvider
				.setIMMessageViewProviderFactory(new FLIMMessageViewProviderFactory());
		// The recent-chat provider is keyed by the FLIMMessage class name, so it is looked up for
		// messages of that class.
		RecentChatManager.getInstance().registerRecentChatProvider(
				FLIMMessage.class.getName(), new FLMessageRecentChatProvider());
		BaseUIProvider.setBaseUIFactoryClass(FLBaseUIFactory.class);
		// Maps numeric activity-type codes to activity class names. Several codes share a target:
		// 6 and 7 both resolve to UserDetailinfoActivity, and 21 and 23 both resolve to
		// LoginActivity.
		ActivityType.registerActivityClassName(1,
				FLSingleChatActivity.class.getName());
		ActivityType.registerActivityClassName(2,
				FLGroupChatActivity.class.getName());
		ActivityType.registerActivityClassName(3,
				FLOrganizeChatActivity.class.getName());
		ActivityType.registerActivityClassName(4,
				FriendNotifyActivity.class.getName());
		ActivityType.registerActivityClassName(31,
				NotifyActivity.class.getName());
		ActivityType.registerActivityClassName(7,
				UserDetailinfoActivity.class.getName());
		ActivityType.registerActivityClassName(6,
				UserDetailinfoActivity.class.getName());
		ActivityType.registerActivityClassName(21,
				LoginActivity.class.getName());
		ActivityType.registerActivityClassName(23,
				LoginActivity.class.getName());
		// Registers the drawables shown for local avatar codes 3 and 1.
		LocalAvatar.registerAvatarResId(3, R.drawable.avatar_add);
		LocalAvatar.registerAvatarResId(1, R.drawable.icon_group);
		IMGlobalSetting.msgReSendDialog = true;
		IMGlobalSetting.editViewExpProviders
				.add(EditViewQQExpressionProvider.class);
		// Each chat edit-view button id is tied to the plugin that runs when the button is
		// pressed. The photo and shoot buttons share TypeSendPlugin with different constructor
		// arguments, while the location button has its own plugin class.
		IMGlobalSetting.mapEditViewBtnIdToSendPlugin.put(
				R.id.btnPhoto, new TypeSendPlugin(1));
		IMGlobalSetting.mapEditViewBtnIdToSendPlugin.put(
				R.id.btnpaishe, new TypeSendPlugin(4));
		IMGlobalSetting.mapEditViewBtnIdToSendPlugin.put(
				R.id.btnLocation, new LocationSendPlugin());
		IMGlobalSetting.viewPictureActivityShowTitle = true;
		// The app's message factory is installed before imStart, so it is already in place when
		// the automatic login is started.
		IMGlobalSetting.msgFactory = new FLMessageFactory();
		// Logs in only when both a saved user and a saved password exist. Otherwise startup
		// finishes without any login attempt.
		imStart();
		// Turns on automatic speaker switching for the voice-message player returned by
		// getInstance_2.
		VoicePlayProcessor.getInstance_2().setAutoSwitchSpeaker(true);
	}

	/**
	 * Binds each event code to one runner instance on the shared AndroidEventManager. Callers then
	 * trigger the work with runEvent(code), as loginOut does below. HTTP and DB_ runners use the
	 * same mechanism, so local-database work is requested exactly like a network call.
	 */
	private void initHttpRunner() {
		// HTTP
		AndroidEventManager instance = AndroidEventManager.getInstance();
		instance.registerEventRunner(FLEventCode.HTTP_Login, new LoginRunner());// 登录
		instance.registerEventRunner(FLEventCode.HTTP_GetVerify,
				new GetVerifyRunner());// 验证码
		instance.registerEventRunner(FLEventCode.HTTP_SetPassWord,
				new SetPassWordRunner());// 快速登录
		instance.registerEventRunner(FLEventCode.HTTP_GetGrade,
				new GetGradeRunner());// 获取年级
		instance.registerEventRunner(FLEventCode.HTTP_Reg, new RegRunner());// 注册
		instance.registerEventRunner(FLEventCode.HTTP_GetUserInfor,
				new GetUserInfor());// 获取个人信息
		// A second, separate GetUserInfor instance serves the IM kernel's vCard-load event, so
		// IM-side profile loads and app-side profile requests use the same runner class.
		instance.registerEventRunner(EventCode.IM_LoadVCard,
				new GetUserInfor());
		// File upload is bound to a core EventCode rather than to FLEventCode, like the vCard
		// event above.
		instance.registerEventRunner(EventCode.HTTP_PostFile, new UpLoadFile());
		instance.registerEventRunner(FLEventCode.HTTP_GetTellBook,
				new GetTellBook());// 通讯录
		instance.registerEventRunner(FLEventCode.HTTP_GetTNoticeList,
				new GetNotifyList());// 通知列表
		instance.registerEventRunner(FLEventCode.HTTP_GetNoticeData,
				new GetNoticeData());// 通知详情
		instance.registerEventRunner(FLEventCode.HTTP_SearchUser,
				new SearchUser());// 搜索用户
		instance.registerEventRunner(FLEventCode.HTTP_GetOrganizelist,
				new GetOrganizelist());// 组织
		instance.registerEventRunner(FLEventCode.HTTP_GetUserList,
				new GetUserList());// 组织下的成员列表
		instance.registerEventRunner(FLEventCode.HTTP_ChangeUserInfo,
				new ChangeUserInfo());// 设置头像．性别
		// HTTP_ChangeUserInfoi is a distinct code from HTTP_ChangeUserInfo, and it is served by a
		// different runner class.
		instance.registerEventRunner(FLEventCode.HTTP_ChangeUserInfoi,
				new ChangeUserInfoRunnren());
		instance.registerEventRunner(FLEventCode.HTTP_GetCircle,
				new GetFindNewRunner());// 发现
		instance.registerEventRunner(FLEventCode.HTTP_GetBangCircle,
				new GetFindBangRunner());// 发现排行榜
		instance.registerEventRunner(FLEventCode.HTTP_WorkPost,
				new WorkOperationRunner());// 作业记录（收藏.删除）
		instance.registerEventRunner(FLEventCode.HTTP_ProblemPost,
				new ProblemOperationRunner());// 问题讨论（收藏.删除）
		instance.registerEventRunner(FLEventCode.HTTP_GetListenWork,
				new GetListenWork());// 听作业列表
		instance.registerEventRunner(FLEventCode.HTTP_GetListenWorkDetail,
				new GetListenWorkDetail());// 听作业详情
		instance.registerEventRunner(FLEventCode.HTTP_DownAudio,
				new DownAudio());// 听作业录音下载
		instance.registerEventRunner(FLEventCode.HTTP_PostMoments,
				new PostMomentsRunner());// 发表说说(班级圈)
		instance.registerEventRunner(FLEventCode.HTTP_GetBlackList,
				new GetBlackList());// 黑名单列表
		instance.registerEventRunner(FLEventCode.HTTP_GetHomePage,
				new GetCircleHomePageRunner());// 班级圈首页
		instance.registerEventRunner(FLEventCode.HTTP_PraiseMoments,
				new PraiseMomentsRunner());// 朋友圈点赞
		instance.registerEventRunner(FLEventCode.HTTP_GetMessages,
				new GetCircleMessagesRunner());// 消息(班级圈)
		instance.registerEventRunner(FLEventCode.HTTP_BindPhone,
				new BindPhoneRunner());// 手机号绑定与变更
		instance.registerEventRunner(FLEventCode.HTTP_ChangePwd,
				new ChangePwdRunner());// 修改密码
		instance.registerEventRunner(FLEventCode.HTTP_UploadListenWorkWav,
				new UploadListenWorkWav());// 上传听作业作业录音与截屏
		instance.registerEventRunner(FLEventCode.HTTP_PostListenScore,
				new PostListenScore());// 评价听作业成绩与评语与状态
		instance.registerEventRunner(FLEventCode.HTTP_GetListenCourse,
				new GetListenCourse());// 听课列表
		instance.registerEventRunner(FLEventCode.HTTP_AddCollect,
				new AddCollect());// 收藏听课录音列表
		instance.registerEventRunner(FLEventCode.HTTP_GetMoodDetails,
				new GetMoodDetailsRunner());// 获取说说详情
		instance.registerEventRunner(FLEventCode.HTTP_DeleteMood,
				new DeleteMoodRunner());// 删除说说
		instance.registerEventRunner(FLEventCode.HTTP_GetAllCourse,
				new GetAllCourse());// 获取所有课程列表
		instance.registerEventRunner(FLEventCode.HTTP_GetCollections,
				new GetCollectionsRunner());// 获取收藏列表
		instance.registerEventRunner(FLEventCode.HTTP_DeleteCollect,
				new DeleteCollectRunner());// 删除收藏
		instance.registerEventRunner(FLEventCode.HTTP_AddCourse,
				new AddCourse());// 添加课程到收藏
		instance.registerEventRunner(FLEventCode.HTTP_GetLevelList,
				new GetLevelList());// 获取乐考列表
		instance.registerEventRunner(FLEventCode.HTTP_DownLevel,
				new DownLevel());// 下载乐考
		instance.registerEventRunner(FLEventCode.HTTP_GetRanking,
				new GetRanking());// 获取排行榜
		// The DB_ codes run local storage work, and the course and level save/read pairs use
		// separate codes for writing and reading.
		instance.registerEventRunner(FLEventCode.DB_SaveCourse,
				new SaveCourse());// 存储课程
		instance.registerEventRunner(FLEventCode.DB_ReadCourse,
				new ReadCourse());// 读取课程
		instance.registerEventRunner(FLEventCode.HTTP_MoodReview,
				new MoodReviewRunner());// 评论说说
		instance.registerEventRunner(FLEventCode.HTTP_GetVideoCourseware,
				new GetVideoCoursewareRunner());// 获取视频课程列表（已购买未学习／已学习未购买／全部学习／新课／热门）
		instance.registerEventRunner(FLEventCode.DB_SaveLevel,
				new SaveLevel());// 存储本地乐考
		instance.registerEventRunner(FLEventCode.DB_ReadLevel,
				new ReadLevel());// 读取本地乐考
		instance.registerEventRunner(FLEventCode.DB_JudgeLevelDown,
				new JudgeLevelDown());// 判断乐考是否已下载过
		instance.registerEventRunner(FLEventCode.DB_DeleteLevel,
				new DeleteLevel());// 删除乐考
		instance.registerEventRunner(FLEventCode.HTTP_GetVideoCoursewareMore,
				new GetVideoCoursewareMoreRunner());// 视频课程更多课程列表[热门加载更多][获取作者带来更多课程]
		instance.registerEventRunner(FLEventCode.HTTP_PraiseLevel,
				new PraiseLevel());// 乐考点赞
		instance.registerEventRunner(FLEventCode.HTTP_GetVideoCoursewareFavorites,
				new GetVideoCourseFavoritesRunner());// 获取课程收藏列表
		instance.registerEventRunner(FLEventCode.HTTP_GetVideoCourseDetail,
				new GetVideoCourseDetailRunner());// 获取课程详情
		instance.registerEventRunner(FLEventCode.HTTP_CollectionVideoCourse,
				new CollectionVideoCourseRunner());// 收藏视频课程
		instance.registerEventRunner(FLEventCode.HTTP_FeedBack,
				new FeedBackRunner());// 意见反馈
		instance.registerEventRunner(FLEventCode.HTTP_GetOrganizeinfo,
				new GetOrganizeinfo());// 获取组织详情
		instance.registerEventRunner(FLEventCode.HTTP_LevelPost,
				new LevelPost());// 收藏／删除乐考
		instance.registerEventRunner(FLEventCode.HTTP_HelpInfo,
				new GetHelpInfo());// 获取帮助信息
		instance.registerEventRunner(FLEventCode.HTTP_GETNEW,
				new GETNEW());
		instance.registerEventRunner(FLEventCode.HTTP_CheckUpdate,
				new CheckUpdateRunner());// 检测更新
		instance.registerEventRunner(FLEventCode.HTTP_GetChildSet,
				new GetChildSet());//设置下级
		instance.registerEventRunner(FLEventCode.HTTP_SearchVideoCourseWareMore,
				new SearchVideoCoursewareMoreRunner());// 搜索视频课程更多课程
		instance.registerEventRunner(FLEventCode.HTTP_GetProvincelist,
				new GetProvincelistRunner());// 获取省
		instance.registerEventRunner(FLEventCode.HTTP_GetCitylist,
				new GetCitylistRunner());// 获取市
		instance.registerEventRunner(FLEventCode.HTTP_GetArealist,
				new GetArealistRunner());// 获取区
		instance.registerEventRunner(FLEventCode.HTTP_GetClass,
				new GetClassRunner());// 学校班级列表
		instance.registerEventRunner(FLEventCode.HTTP_GetGreement,
				new GetUserGreementRunner());// 获取用户协议
		instance.registerEventRunner(FLEventCode.HTTP_GetWorkType,
				new GetWorkTypeRunner());// 获取作业类型
		instance.registerEventRunner(FLEventCode.HTTP_ChackRFillInfor,
				new ChackRFillInforRunner());// 注册／快捷登陆填写邀请码
		instance.registerEventRunner(FLEventCode.HTTP_GetSchool,
				new GetSchoolRunner());// 学校
		instance.registerEventRunner(FLEventCode.HTTP_GetBeginImg,
				new GetBeginImg());// 开机图
		instance.registerEventRunner(FLEventCode.HTTP_GetQiPaoImg,
				new GetQipaoImg());// 气泡图
		instance.registerEventRunner(FLEventCode.HTTP_GetQiPaoFind,
				new GetFindQiPao());// 发现界面的气泡
		instance.registerEventRunner(FLEventCode.HTTP_Commendlist,
				new GetCommendlistRunner());// 班级状态
		instance.registerEventRunner(FLEventCode.HTTP_GetWorkType_v2,
				new HTTP_GetWorkType_v2());// 点击布置作业获取作业二级类型
		instance.registerEventRunner(FLEventCode.HTTP_SetPass,
				new setPassRunner());// 判断用户 是否设置密码
		instance.registerEventRunner(FLEventCode.HTTP_TopicParticulars,
				new GetTopicListRunner1());// 班级话题详情
		instance.registerEventRunner(FLEventCode.HTTP_GetLike,
				new SetTopicLike());// 班级话题 点赞
		instance.registerEventRunner(FLEventCode.HTTP_GetVideoDetail,
				new GetVideoDetail());// 视频课程 系列课程
		// HTTP_GetVideoCourse is a separate code from HTTP_GetVideoCourseware, and each has its
		// own runner class.
		instance.registerEventRunner(FLEventCode.HTTP_GetVideoCourse,
				new GetVideoCourseRunner());
		instance.registerEventRunner(FLEventCode.HTTP_VideoLike,
				new SetVideoLike());// 视频 点赞与取消
		instance.registerEventRunner(FLEventCode.HTTP_PraiseList,
				new PraiseListRuner());// 班级话题 点赞列表
		instance.registerEventRunner(FLEventCode.HTTP_UploadError,
				new UploadErrorMsgRunner());// 上传错误信息
		
	}

	// ==============IM
	public static final String adminid = "fangli_admin";
	public static final String KEY_HTTP = "20";

	public static IMLoginInfo createLoginInfo(String imUser, String imPwd) {
		return new IMLoginInfo(imUser, imPwd, SEVER, IP, PORT);
	}

	/**
	 * Builds a per-URL cache directory under the external cache path. The name is the SHA-1 of the
	 * URL, so the same URL always maps to the same folder. A null or empty URL returns the cache
	 * root itself. Both branches end with a separator, so callers can append a file name directly.
	 */
	public static String getOwnFileCachePath(String url) {

		if (TextUtils.isEmpty(url)) {
			return SystemUtils.getExternalCachePath(getApplication())
					+ File.separator;
		}
		return SystemUtils.getExternalCachePath(getApplication())
				+ File.separator + Encrypter.encryptBySHA1(url) + File.separator;
	}

	/**
	 * The three values are saved before the login call, so imStart can repeat the login on a later
	 * launch. "httpuser" is stored here, but none of the methods in this class read it back.
	 */
	public static void imLogin(String httpUser,String imUser, String imPwd) {
		SettingUtil.setSetting_Str(getApplication(), "httpuser", httpUser);
		SettingUtil.setSetting_Str(getApplication(), "user", imUser);
		SettingUtil.setSetting_Str(getApplication(), "pwd", imPwd);
		IMLoginInfo li = createLoginInfo(imUser, imPwd);
		IMKernel.getInstance().loginUserId(li, true);
		
	}

	/**
	 * The password is read once for the emptiness check and again for createLoginInfo. If either
	 * value is null or empty, the method returns without logging in and without reporting
	 * anything.
	 */
	public static void imStart() {
		String imUser = SettingUtil.getSetting_Str(getApplication(), "user",
				null);
		if (!TextUtils.isEmpty(imUser)
				&& !TextUtils.isEmpty(SettingUtil.getSetting_Str(
						getApplication(), "pwd", null)))
			IMKernel.getInstance().loginUserId(
					createLoginInfo(
							imUser,
							SettingUtil.getSetting_Str(getApplication(),
									"pwd", null)), true);
	}

	/**
	 * Only "pwd" is removed; "user" and "httpuser" stay stored. That one removal is enough to make
	 * isCanLogin return false and to stop imStart from logging in. The kernel logout then follows.
	 */
	private static void imStop() {
		SettingUtil.removeSetting(getApplication(), "pwd");
		IMKernel.getInstance().logout();
	}

	/**
	 * Applies the same test as imStart, a non-empty saved user and password, but never starts a
	 * login. For example, a saved user with no password returns false.
	 */
	public static boolean isCanLogin() {
		String imUser = SettingUtil.getSetting_Str(getApplication(), "user",
				null);
		if (!TextUtils.isEmpty(imUser)) {
	
			String imPwd = SettingUtil.getSetting_Str(getApplication(), "pwd",
					null);
			if (!TextUtils.isEmpty(imPwd)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Credentials are cleared and the kernel logged out before LoginActivityLaunched is fired. Any
	 * handler of that event therefore sees isCanLogin() return false.
	 */
	public static void loginOut() {
		FLApplication.imStop();
		AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
	}

	/**
	 * Looks up the profile for the IM kernel's current local user through the FLVCardProvider
	 * instance from getInstance_2.
	 */
	public static User getLocalUser() {
		return FLVCardProvider.getInstance_2().loadUserInfo(
				IMKernel.getLocalUser(), false, null);
	}

	/**
	 * Returns false only when the group has no LocalActivityManager. Otherwise it returns true
	 * even if the reflective cleanup throws; the exception is printed and then ignored. After
	 * destroyActivity, the id is also removed from the manager's private map and record list, so
	 * no record stays under that id.
	 */
	@SuppressWarnings("unchecked")
	public static boolean destroy(ActivityGroup parent, String id) {
		LocalActivityManager manager = parent.getLocalActivityManager();
		if (manager != null) {
			manager.destroyActivity(id, false);
		} else {
			return false;
		}
		try {
			// 得到本地activity管理类中的mActivities：HashMap<String,ActivityRecord>实例
			Field field1 = LocalActivityManager.class
					.getDeclaredField("mActivities");
			if (field1 != null) {
				field1.setAccessible(true);
				// The map keyed by activity id is cleared first, then the matching record is
				// removed from the ordered record list below.
				Map<String, Object> mActivities = (Map<String, Object>) field1
						.get(manager);
				if (mActivities != null) {
					// 移除该键值对
					mActivities.remove(id);
				}
				Field field2 = LocalActivityManager.class
						.getDeclaredField("mActivityArray");
				if (field2 != null) {
					field2.setAccessible(true);
					ArrayList<Object> records = (ArrayList<Object>) field2
							.get(manager);
					if (records != null) {
						// The record is removed from the list while it is being iterated. The
						// immediate break leaves the loop before the iterator advances again, so
						// only the first record whose id field equals the given id is removed.
						for (Object record : records) {
							Field id_field = record.getClass()
									.getDeclaredField("id");
							if (id_field != null) {
								id_field.setAccessible(true);
								// Each record's private "id" field is read reflectively and cast
								// to String. id.equals(_id) is false when _id is null, so a record
								// without an id is skipped.
								String _id = (String) id_field.get(record);
								if (id.equals(_id)) {
									records.remove(record);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
