// Stand-in for the maker's chat framework class com.garbenor.im.ui.simpleimpl.SingleChatActivity: the
// one-to-one chat screen (extras "id" = partner, "name").
package com.garbenor.im.ui.simpleimpl;

public class SingleChatActivity extends ChatActivity {
}
