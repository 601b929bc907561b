// Stand-in for the maker's framework class com.garbenor.core.EventCode, written from the app's calls.
// Codes are numbered from CODE_INC, which subclasses (FLEventCode) keep counting after the framework's own.
package com.garbenor.core;

public class EventCode {

	public static int CODE_INC = 1;

	public static int HTTP_PostFile = CODE_INC++;
	public static int HTTP_DownloadBitmap = CODE_INC++;
	public static int LoginActivityLaunched = CODE_INC++;
	public static int UnreadMessageCountChanged = CODE_INC++;

	public static int IM_LoadVCard = CODE_INC++;
	public static int IM_AddFriendApply = CODE_INC++;
	public static int IM_AddFriendConfirm = CODE_INC++;
	public static int IM_AddFriendVerify = CODE_INC++;
	public static int IM_DeleteFriend = CODE_INC++;
	public static int IM_GetVerifyType = CODE_INC++;
	public static int IM_SetVerifyType = CODE_INC++;
	public static int IM_GetGroupChatList = CODE_INC++;
	public static int IM_GroupChatListChanged = CODE_INC++;
	public static int IM_GetGroup = CODE_INC++;
	public static int IM_CreateGroupChat = CODE_INC++;
	public static int IM_AddGroupChatMember = CODE_INC++;
	public static int IM_DeleteGroupChatMember = CODE_INC++;
	public static int IM_ChangeGroupChatName = CODE_INC++;
	public static int IM_QuitGroupChat = CODE_INC++;
	public static int IM_DeleteGroupChat = CODE_INC++;

	public static int DB_SaveMessage = CODE_INC++;
	public static int DB_DeleteMessage = CODE_INC++;
	public static int DB_ReadMessage = CODE_INC++;
	public static int DB_ReadMessageCount = CODE_INC++;
}
