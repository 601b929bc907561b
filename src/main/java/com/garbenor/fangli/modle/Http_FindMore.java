/*
 * Paged list of Http_FindNew_Item entries, with hasmore and an integer offset on top of ok and
 * servertime.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_FindMore extends HttpUtil_ok_servicetime {
	public boolean hasmore;
	public int offset;
	public ArrayList<Http_FindNew_Item> items;
}
