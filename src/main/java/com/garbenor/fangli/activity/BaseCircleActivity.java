/*
 * Shows a feed of mood posts in a bottom-loading list whose header holds one user's avatar, name,
 * intro, cover picture and new-message bar. Each row is filled by ContentAdapter's ViewHolder,
 * which tags its views with the row's CircleMood or Praise so that the activity's onClick and
 * onItemClick can act on the right post. A long press on post text or a photo stores the text to
 * copy and a collection item in activity fields, then opens a menu that copies or pushes a collect
 * event, whose result comes back through onEventRunEnd. Deleting stores the post id first and then
 * asks for confirmation before pushing the delete event. Subclasses supply the shown user's id
 * through getUserId_2.
 */
package com.garbenor.fangli.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.adapter.CirclePhotoAdapter;
import com.garbenor.fangli.modle.AddCollection;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fangli.modle.CircleUser;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fangli.view.CircleScrollBottomListView;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCircleActivity extends BottomLoadActivity implements View.OnClickListener {

    /**
     * The fields below are protected state for subclasses; within this class, showName is only
     * written, by setShowName.
     */
    protected boolean runable = false;
    protected boolean showName = false;
    protected int size = 20;
    protected CircleScrollBottomListView mListView;
    protected ContentAdapter mContentAdapter;
    protected boolean isChangeBack = false; // 判断是否改变背景图

    /**
     * Text that the Copy menu entry puts on the clipboard, written by the last long press on post
     * text or a photo before showDialog runs.
     */
    private String CopyContent;
    /**
     * Collection item sent by the Collect menu entry; it is built at the same moment as
     * CopyContent, so the two always come from the same long press.
     */
    private AddCollection mAddCollection;
    /**
     * Id of the post whose Delete was tapped, kept until the confirm dialog's button pushes the
     * delete event.
     */
    private String moment_id;
    /**
     * Flag passed to the post details screen, true only when the tapped post has type "4".
     */
    private boolean boll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ACTIVITY", getClass().getName());
        // The cast runs after super.onCreate so the base list view exists; that list must be a
        // CircleScrollBottomListView or a ClassCastException is thrown.
        mListView = (CircleScrollBottomListView) super.mListView;
        mContentAdapter = new ContentAdapter();
        mListView.setAdapter(mContentAdapter);
    }

    /**
     * Fills the list header from one user; clicks on the avatar, cover and message bar are sent to
     * this activity's onClick.
     */
    protected void setTopValue(CircleUser circleUser) {
        mListView.avtarImageView.setOnClickListener(this);
        XApplication.setBitmapEx(mListView.avtarImageView, circleUser.getAvatar_thumb(),
                R.drawable.default_user_icon);
        mListView.nameTextView.setText(circleUser.getNickname());
        mListView.signTextView.setText(circleUser.getIntro());

        mListView.backgroundImage.setOnClickListener(this);
        XApplication.setBitmapEx(mListView.backgroundImage, circleUser.getCover(),
                R.drawable.default_circle_covers);
        // With, say, 3 new messages the bar shows the msg_tv string formatted with 3 and the
        // sender's picture; with 0 it is made INVISIBLE, which keeps its space in the header.
        if (circleUser.getNewmsg() > 0) {
            mListView.msgLayout.setVisibility(View.VISIBLE);
            mListView.msgTextView.setText(getString(R.string.msg_tv, circleUser.getNewmsg()));
            XApplication.setBitmapEx(mListView.msgAvatarImageView, circleUser.getUpic(),
                    R.drawable.default_user_icon);
            mListView.msgLayout.setOnClickListener(this);
        } else {
            mListView.msgLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Row adapter for CircleMood items; being an inner class, it reads and writes the activity's
     * CopyContent and mAddCollection through its holders.
     */
    protected class ContentAdapter extends SetBaseAdapter<CircleMood> {
        /**
         * Holds one row's views and is reused when the list recycles rows, so setValue must reset
         * every view it might have changed for an earlier post.
         */
        protected class ViewHolder implements Runnable, View.OnClickListener, View.OnLongClickListener,
                AdapterView.OnItemLongClickListener {
            /**
             * True while the long text is collapsed and the toggle reads "all text"; false once
             * the user has expanded it.
             */
            private boolean flag = true;
            protected CircleImageView mImageViewAvatar;
            protected ImageView mImageViewRole;
            protected TextView mTextViewName;
            protected TextView mTextViewContent;
            protected TextView mTextViewAllText;
            protected TextView mTextViewAllContent;
            protected GridView mGridViewPhotos;
            protected TextView mTextViewTime;
            protected TextView mTextViewPraise;
            protected TextView mTextViewComment;
            protected TextView mTextViewDelete;
            protected TextView grade_Name;
            protected TextView grade_course;
            private LinearLayout Praise;
            private TextView tex_prices;
            private CircleImageView img_praise_1;
            private CircleImageView img_praise_2;
            private CircleImageView img_praise_3;
            private CircleImageView img_praise_4;
            private CircleImageView img_praise_5;
            private CircleImageView img_praise_6;

            public ViewHolder(View view) {
                init(view);
            }

            /**
             * Line counts are 0 until the full text has been laid out, so the holder re-posts
             * itself until a count exists; only then is the toggle decided and the row switched to
             * the short text view.
             */
            @Override
            public void run() {
                if (mTextViewAllContent.getLineCount() > 0) {
                    // The toggle appears only for text longer than six lines: 8 lines shows it, 4
                    // lines hides it.
                    mTextViewAllText
                            .setVisibility(mTextViewAllContent.getLineCount() > 6 ? View.VISIBLE
                                    : View.GONE);
                    mTextViewAllContent.setVisibility(View.GONE);
                    mTextViewContent.setVisibility(View.VISIBLE);
                } else {
                    mTextViewAllContent.post(this);
                }
            }

            /**
             * Swaps between the full and short text views each time the toggle is tapped, and
             * flips its label to match.
             */
            @Override
            public void onClick(View v) {
                if (v == mTextViewAllText) {
                    if (flag) {
                        mTextViewAllText.setText(R.string.retract_text);
                        mTextViewAllContent.setVisibility(View.VISIBLE);
                        mTextViewContent.setVisibility(View.GONE);
                        flag = false;
                    } else {
                        mTextViewAllText.setText(R.string.all_text);
                        mTextViewAllContent.setVisibility(View.GONE);
                        mTextViewContent.setVisibility(View.VISIBLE);
                        flag = true;
                    }
                }
            }

            /**
             * The mood comes from the tag that setValue put on both text views. Copy only reads
             * CopyContent, which is set here or, for a photo, by onItemLongClick. Returning false
             * leaves the long-press unconsumed.
             */
            @Override
            public boolean onLongClick(View v) {
                if (v == mTextViewAllContent || v == mTextViewContent) {
                    CircleMood circleMood = (CircleMood) v.getTag();
                    // The text item built here is what the Collect menu entry will send.
                    mAddCollection = new AddCollection(1);
                    mAddCollection.setChatText(circleMood.getContent(), circleMood.getUser_id());
                    CopyContent = circleMood.getContent();
                    showDialog();
                }
                return false;
            }

            /**
             * The grid's tag, set by setCirclePhotoAdapter, supplies the post that owns the photo;
             * the full picture URL becomes the copy text.
             */
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3) {
                Object obj = parent.getItemAtPosition(position);
                if (obj != null && obj instanceof CircleMood.Photo) {
                    CircleMood.Photo photo = (CircleMood.Photo) obj;
                    CircleMood circleMood = (CircleMood) parent.getTag();
                    mAddCollection = new AddCollection(2);
                    mAddCollection.setPicture(photo.getPicUrl(), photo.getThumb_pic(),
                            circleMood.getUser_id());
                    CopyContent = photo.getPicUrl();
                    showDialog();
                }
                // Returns true even when the item is not a photo, so any long press on the grid
                // counts as handled.
                return true;
            }

            /**
             * Binds one post to the row. The tags set here are what the activity's onClick reads
             * to find the post behind a tapped view.
             */
            private void setValue(CircleMood circleMood) {
                XApplication.setBitmapEx(mImageViewAvatar, circleMood.getAvatar_thumb(),
                        R.drawable.default_user_icon);
                mImageViewAvatar.setTag(circleMood);
                mTextViewPraise.setTag(circleMood);
                mTextViewComment.setTag(circleMood);
                tex_prices.setTag(circleMood);
                mTextViewName.setText(
                        circleMood.getNickname() == null ? "" : circleMood.getNickname());
                // "2" picks the woman icon and any other non-null value picks the man icon. A null
                // gender clears the icon.
                if (circleMood.getGender() != null) {
                    if ("2".equals(circleMood.getGender())) {
                        mTextViewName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getResources().getDrawable(R.drawable.woman), null);
                    } else {
                        mTextViewName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getResources().getDrawable(R.drawable.man), null);
                    }
                } else {
                    mTextViewName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // For type "4" with a course name, grade and course get their own line and the
                // time line shows only the time. Otherwise the grade is put before the time. Both
                // branches only write when province and grade are non-null, and if either is null
                // the views show only the time.
                grade_course.setVisibility(View.GONE);
                grade_Name.setText("");
                mTextViewTime.setText(FLUtils.getTimeShow(circleMood.getTime(), false));
                if ("4".equals(circleMood.getType())
                        && !TextUtils.isEmpty(circleMood.getCourse_name())) {
                    if (circleMood.getProvince_abbr() != null
                            && circleMood.getSchool_grade() != null) {
                        grade_course.setVisibility(View.VISIBLE);
                        grade_course.setText(circleMood.getSchool_grade() + "  "
                                + circleMood.getCourse_name() + "  ");

                        String gradename = circleMood.getProvince_abbr();
                        grade_Name.setText(getString(R.string.laizi) + " " + gradename);
                        mTextViewTime.setText(FLUtils.getTimeShow(circleMood.getTime(), false));
                    }
                } else {
                    if (circleMood.getProvince_abbr() != null
                            && circleMood.getSchool_grade() != null) {
                        grade_course.setVisibility(View.GONE);
                        String gradename = circleMood.getProvince_abbr();
                        grade_Name.setText(getString(R.string.laizi) + " " + gradename);
                        mTextViewTime.setText(circleMood.getSchool_grade() + "  "
                                + FLUtils.getTimeShow(circleMood.getTime(), false));
                    }
                }
                // Both text views get the same content with expressions turned into spans; a null
                // content shows as empty.
                mTextViewContent
                        .setText(ExpressionCoding.spanMessage(BaseCircleActivity.this,
                                circleMood.getContent() == null ? "" : circleMood.getContent(),
                                0.6f, 0));
                mTextViewAllContent
                        .setText(ExpressionCoding.spanMessage(BaseCircleActivity.this,
                                circleMood.getContent() == null ? "" : circleMood.getContent(),
                                0.6f, 0));
                // The row starts with the full text visible so that its line count can be
                // measured; run then picks the toggle and collapses to the short view.
                mTextViewContent.setVisibility(View.GONE);
                mTextViewContent.setTag(circleMood);
                mTextViewAllContent.setTag(circleMood);
                mTextViewAllContent.setVisibility(View.VISIBLE);
                mTextViewAllText.setText(R.string.all_text);
                // Resetting flag and the label keeps a recycled row that was expanded for an
                // earlier post from starting expanded here.
                flag = true;
                mTextViewAllContent.post(this);

                // The Delete view is shown and tagged only on the local user's own posts, so the
                // activity's delete case only ever sees those rows.
                if (IMKernel.isLocalUser(circleMood.getUser_id())) {
                    mTextViewDelete.setVisibility(View.VISIBLE);
                    mTextViewDelete.setTag(circleMood);
                } else {
                    mTextViewDelete.setVisibility(View.GONE);
                }
                // The praise button's icon and label show whether the current user has already
                // praised this post.
                if (circleMood.isIspraise()) {
                    mTextViewPraise.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.praise_ed), null, null, null);
                    mTextViewPraise.setText(R.string.praise_ed);
                } else {
                    mTextViewPraise.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.praise), null, null, null);
                    mTextViewPraise.setText(R.string.praise);
                }
                // The praise count view is also tagged with the post, and tapping it opens the
                // list of users who praised it.
                tex_prices.setText(String.valueOf(circleMood.getPraise_num()));
                if (circleMood.getComm_num() > 0) {
                    mTextViewComment.setText(String.valueOf(circleMood.getComm_num()));
                }
                setCirclemPraiseAdapter(circleMood);
                setCirclePhotoAdapter(circleMood);
            }

            /**
             * Shows up to six avatars of users who praised the post, each tagged with its Praise
             * so a tap can open that user's home page.
             */
            private void setCirclemPraiseAdapter(CircleMood circleMood) {

                // All six are hidden first because the row may be recycled from a post with more
                // praises; with 3 praises only the first three are shown again.
                if (circleMood.getPraises() != null && circleMood.getPraises().size() > 0) {
                    tex_prices.setVisibility(View.VISIBLE);
                    img_praise_1.setVisibility(View.GONE);
                    img_praise_2.setVisibility(View.GONE);
                    img_praise_3.setVisibility(View.GONE);
                    img_praise_4.setVisibility(View.GONE);
                    img_praise_5.setVisibility(View.GONE);
                    img_praise_6.setVisibility(View.GONE);
                    // With 8 praises, indices 0 to 5 fill the six avatars and the loop stops at
                    // index 6, so extra praises are never drawn.
                    for (int j = 0; j < circleMood.getPraises().size(); j++) {

                        CircleMood.Praise praise = (CircleMood.Praise) circleMood.getPraises().get(j);

                        if (j == 0) {
                            img_praise_1.setVisibility(View.VISIBLE);
                            FLApplication.setBitmapEx(img_praise_1,
                                    praise.getAvatar_thumb().toString(),
                                    R.drawable.default_user_icon);
                            img_praise_1.setTag(praise);
                        }

                        if (j == 1) {
                            img_praise_2.setVisibility(View.VISIBLE);
                            FLApplication.setBitmapEx(img_praise_2,
                                    praise.getAvatar_thumb().toString(),
                                    R.drawable.default_user_icon);
                            img_praise_2.setTag(praise);
                        }

                        if (j == 2) {
                            img_praise_3.setVisibility(View.VISIBLE);
                            FLApplication.setBitmapEx(img_praise_3,
                                    praise.getAvatar_thumb().toString(),
                                    R.drawable.default_user_icon);
                            img_praise_3.setTag(praise);
                        }

                        if (j == 3) {
                            img_praise_4.setVisibility(View.VISIBLE);
                            FLApplication.setBitmapEx(img_praise_4,
                                    praise.getAvatar_thumb().toString(),
                                    R.drawable.default_user_icon);
                            img_praise_4.setTag(praise);
                        }

                        if (j == 4) {
                            img_praise_5.setVisibility(View.VISIBLE);
                            FLApplication.setBitmapEx(img_praise_5,
                                    praise.getAvatar_thumb().toString(),
                                    R.drawable.default_user_icon);
                            img_praise_5.setTag(praise);
                        }

                        if (j == 5) {
                            img_praise_6.setVisibility(View.VISIBLE);
                            FLApplication.setBitmapEx(img_praise_6,
                                    praise.getAvatar_thumb().toString(),
                                    R.drawable.default_user_icon);
                            img_praise_6.setTag(praise);
                        }
                        if (j > 5) {
                            break;
                        }
                    }
                } else {
                    // With no praise list or an empty one, the count and all six avatars are
                    // hidden.
                    tex_prices.setVisibility(View.GONE);
                    img_praise_1.setVisibility(View.GONE);
                    img_praise_2.setVisibility(View.GONE);
                    img_praise_3.setVisibility(View.GONE);
                    img_praise_4.setVisibility(View.GONE);
                    img_praise_5.setVisibility(View.GONE);
                    img_praise_6.setVisibility(View.GONE);
                }
            }

            /**
             * Looks up the row views once per inflated layout. Most clicks go to the activity,
             * while the text toggle and the long presses go to this holder.
             */
            private void init(View view) {
                mImageViewAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
                mImageViewRole = (ImageView) view.findViewById(R.id.ivRole);
                mTextViewName = (TextView) view.findViewById(R.id.tvName);
                grade_Name = (TextView) view.findViewById(R.id.grade_Name);
                mTextViewContent = (TextView) view.findViewById(R.id.tvContent);
                mTextViewAllText = (TextView) view.findViewById(R.id.tvAllText);
                mTextViewAllContent = (TextView) view.findViewById(R.id.tvAllContent);
                grade_course = (TextView) view.findViewById(R.id.grade_course);

                mGridViewPhotos = (GridView) view.findViewById(R.id.gvPhotos);
                img_praise_1 = (CircleImageView) view.findViewById(R.id.img_praise_1);
                img_praise_2 = (CircleImageView) view.findViewById(R.id.img_praise_2);
                img_praise_3 = (CircleImageView) view.findViewById(R.id.img_praise_3);
                img_praise_4 = (CircleImageView) view.findViewById(R.id.img_praise_4);
                img_praise_5 = (CircleImageView) view.findViewById(R.id.img_praise_5);
                img_praise_6 = (CircleImageView) view.findViewById(R.id.img_praise_6);
                mTextViewTime = (TextView) view.findViewById(R.id.tvTime);
                Praise = (LinearLayout) view.findViewById(R.id.Praise);
                tex_prices = (TextView) view.findViewById(R.id.tex_prices);
                mTextViewPraise = (TextView) view.findViewById(R.id.tvPraise);
                mTextViewComment = (TextView) view.findViewById(R.id.tvComment);
                mTextViewDelete = (TextView) view.findViewById(R.id.tvDelete);
                // The toggle stays hidden until run has measured the text.
                mTextViewAllText.setVisibility(View.GONE);
                mGridViewPhotos.setOnItemClickListener(BaseCircleActivity.this);
                mTextViewDelete.setOnClickListener(BaseCircleActivity.this);
                mTextViewAllText.setOnClickListener(this);
                mImageViewAvatar.setOnClickListener(BaseCircleActivity.this);
                mTextViewPraise.setOnClickListener(BaseCircleActivity.this);
                mTextViewComment.setOnClickListener(BaseCircleActivity.this);
                tex_prices.setOnClickListener(BaseCircleActivity.this);
                img_praise_1.setOnClickListener(BaseCircleActivity.this);
                img_praise_2.setOnClickListener(BaseCircleActivity.this);
                img_praise_3.setOnClickListener(BaseCircleActivity.this);
                img_praise_4.setOnClickListener(BaseCircleActivity.this);
                img_praise_5.setOnClickListener(BaseCircleActivity.this);
                img_praise_6.setOnClickListener(BaseCircleActivity.this);
                mTextViewContent.setOnLongClickListener(this);
                mTextViewAllContent.setOnLongClickListener(this);
                mGridViewPhotos.setOnItemLongClickListener(this);
            }

            /**
             * A new photo adapter is made on each bind, so a recycled row never keeps the photo
             * list of its earlier post.
             */
            private void setCirclePhotoAdapter(CircleMood circleMood) {

                if (circleMood.getPhotos().size() > 0) {
                    mGridViewPhotos.setVisibility(View.VISIBLE);
                    CirclePhotoAdapter circlePhotoAdapter = new CirclePhotoAdapter(
                            BaseCircleActivity.this);
                    mGridViewPhotos.setAdapter(circlePhotoAdapter);
                    // The grid's tag lets onItemClick and onItemLongClick find the post when only
                    // the tapped photo is known.
                    mGridViewPhotos.setTag(circleMood);
                    circlePhotoAdapter.replaceAll(circleMood.getPhotos());
                } else {
                    mGridViewPhotos.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Standard row recycling: the holder is kept in the row's tag and is built only when a new
         * row is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // The layout is inflated with no parent, so the list supplies the row's layout
                // parameters.
                convertView = LayoutInflater.from(BaseCircleActivity.this).inflate(
                        R.layout.adapter_basecircle, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CircleMood circleMood = (CircleMood) getItem(position);
            viewHolder.setValue(circleMood);
            return convertView;
        }
    }

    /**
     * Id of the user whose circle is shown; isSelf compares it with the local user.
     */
    protected abstract String getUserId_2();

    protected boolean isSelf() {
        return IMKernel.isLocalUser(getUserId_2());
    }

    /**
     * Confirms deleting the post whose id onClick stored in moment_id; the button labelled "sure"
     * pushes the delete event and the one labelled "cancel" only closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_mood))
                .setNegativeButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                pushEvent(FLEventCode.HTTP_DeleteMood, moment_id);
                            }
                        }).setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Dispatches clicks by view id, reading the CircleMood or Praise that setValue or
     * setCirclemPraiseAdapter tagged onto the view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPraise:
                CircleMood circleMood = (CircleMood) v.getTag();
                // Only pushes the praise event with the post id; the row's praise icon changes
                // only when the row is bound again.
                pushEvent(FLEventCode.HTTP_PraiseMoments, circleMood.getId());
                break;
            case R.id.tvComment:
                CircleMood circleMoodC = (CircleMood) v.getTag();
                CircleMoodDetailsActivity.launch(BaseCircleActivity.this, circleMoodC.getId());
                break;
            case R.id.tvDelete:
                CircleMood circleD = (CircleMood) v.getTag();
                // The id must be stored before the dialog opens, since the dialog's button reads
                // it later.
                moment_id = circleD.getId();
                showDeleteDialog();
                break;
            case R.id.tex_prices://显示赞列表
                CircleMood circleE = (CircleMood) v.getTag();
                CommendlistActivity.launch(BaseCircleActivity.this, circleE.getId());
                break;
            // Each of the six praise avatars opens the praising user's home page and then closes
            // this activity.
            case R.id.img_praise_1://用户个人主页
                CircleMood.Praise circleF = (CircleMood.Praise) v.getTag();
                CircleHomePageActivity.launch(BaseCircleActivity.this, circleF.getId());
                finish();
                break;
            case R.id.img_praise_2://用户个人主页
                CircleMood.Praise circleG = (CircleMood.Praise) v.getTag();
                CircleHomePageActivity.launch(BaseCircleActivity.this, circleG.getId());
                finish();
                break;
            case R.id.img_praise_3://用户个人主页
                CircleMood.Praise circleH = (CircleMood.Praise) v.getTag();
                CircleHomePageActivity.launch(BaseCircleActivity.this, circleH.getId());
                finish();
                break;
            case R.id.img_praise_4://用户个人主页
                CircleMood.Praise circleI = (CircleMood.Praise) v.getTag();
                CircleHomePageActivity.launch(BaseCircleActivity.this, circleI.getId());
                finish();
                break;
            case R.id.img_praise_5://用户个人主页
                CircleMood.Praise circleJ = (CircleMood.Praise) v.getTag();
                CircleHomePageActivity.launch(BaseCircleActivity.this, circleJ.getId());
                finish();
                break;
            case R.id.img_praise_6://用户个人主页
                CircleMood.Praise circleK = (CircleMood.Praise) v.getTag();
                CircleHomePageActivity.launch(BaseCircleActivity.this, circleK.getId());
                finish();
                break;
        }
    }

    /**
     * Serves two kinds of item: photos from a row's grid and whole posts from the main list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Object object = parent.getItemAtPosition(position);
        if (object != null) {
            if (object instanceof CircleMood.Photo) {
                // Tapping, say, the second of three photos opens the viewer at that photo's URL,
                // with all three URLs passed in the post's order.
                CircleMood.Photo photo = (CircleMood.Photo) object;
                CircleMood circleMood = (CircleMood) parent.getTag();
                List<CircleMood.Photo> photos = circleMood.getPhotos();
                ArrayList<String> urlList = new ArrayList<String>();
                for (CircleMood.Photo p : photos) {
                    urlList.add(p.getPicUrl());
                }
                FullViewPictureActivity.launch(this, photo.getPicUrl(), urlList, true);
            } else if (object instanceof CircleMood) {
                CircleMood circleMood = (CircleMood) object;
                // Type "4" posts open the details screen with the extra flag set to true; every
                // other type passes false.
                if ("4".equals(circleMood.getType())) {
                    boll = true;
                } else {
                    boll = false;
                }
                CircleMoodDetailsActivity.launch(BaseCircleActivity.this, circleMood.getId(),
                        boll);
            }
        }
    }

    /**
     * Only the collect event is handled here, with a success toast or the event's failure message.
     */
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int evenid = event.getEventCode();
        if (evenid == FLEventCode.HTTP_AddCollect) {
            if (event.isSuccess()) {
                mToastManager.show(R.string.tab_chat_collectionsuccess);
            } else {
                mToastManager.show(event.getFailMessage());
            }
        }
    }

    /**
     * Asks the crop screen for a 1:1 aspect ratio, so cropped pictures come out square.
     */
    @Override
    protected void onSetCropExtra(Intent intent) {
        super.onSetCropExtra(intent);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
    }

    protected void setShowName(boolean state) {
        showName = state;
    }

    /**
     * Menu positions are fixed: 0 copies CopyContent, 1 pushes the collect event with
     * mAddCollection, and 2 (cancel) does nothing but close the dialog. Both fields are read when
     * an item is tapped, so they hold whatever the last long press stored.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseCircleActivity.this);
        MenuItemAdapter adapter = new MenuItemAdapter(BaseCircleActivity.this);
        adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.copy));
        adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.collection));
        adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.cancle));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    SystemUtils.copyToClipBoard(BaseCircleActivity.this, CopyContent);
                } else if (which == 1) {
                    pushEvent(FLEventCode.HTTP_AddCollect, mAddCollection);
                }
            }
        });

        builder.create().show();

    }

}
