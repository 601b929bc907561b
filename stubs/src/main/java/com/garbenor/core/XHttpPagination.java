// Stand-in for the maker's framework interface com.garbenor.core.XHttpPagination, written from the app's calls.
// A page of a paged HTTP answer.
package com.garbenor.core;

public interface XHttpPagination {

	boolean hasMore();
}
