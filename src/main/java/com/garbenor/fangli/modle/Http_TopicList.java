package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_TopicList extends HttpUtil_ok_servicetime {
	/*
	 * 获取话题列表返回值说明 {0ok => 1true, hasmore///是否有更多topic_list 1true, offset => 1表示当前页pointer 1-1, 1 页 size => 1表示每页显示条数10, items////话题列表 0array( 0array(topic_id =>
	 * 1话题ID0topic_name1话题名0topic_Url(其实就是围观) => 1话题0topic_title1话题title+描述0topic_ico=>1广场的话题图标 历史评论 ) 历史评论 ) 历史评论
	 * )}
	 */
	public Boolean hasmore;
	/**
	 * hasmore is a Boolean object, so it stays null, not false, when not filled.
	 */
	public int offset;
	public ArrayList<Http_TopicList_Item> items;
}
