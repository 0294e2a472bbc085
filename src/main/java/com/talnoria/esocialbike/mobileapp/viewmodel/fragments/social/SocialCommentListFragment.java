/*
 * Lists the comments of one content item, identified by ARG_CONTENT_ID, and lets the user write or
 * edit a comment in an insert layout that replaces the list while it is open. Comments are fetched
 * in pages from SocialLogic using offset and pageSize, appended to the comments list, and redrawn
 * through the adapter. Pull-to-refresh clears the list and starts again from the first page, while
 * load-more asks for the next page. Delete, edit, send and undo actions go out to the host's
 * SocialCommentListener. When the host is SocialPostInfoActivity, it calls back in through
 * SocialPostInfoActivityListener to open edit mode, send text or reload the list.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import app.util.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SocialPostInfoActivityListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.interfaces.social.SocialCommentListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialSimpleComment;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.SocialSimpleCommentAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialCommentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialCommentListResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class SocialCommentListFragment extends Fragment implements SocialPostInfoActivityListener {
    /**
     * The {@link SocialCommentListener} interface which should be implemented by the container
     * activity.
     */
    private SocialCommentListener listener;

    /**
     * The {@link SocialSimpleCommentAdapter} Simple Comment item adapter.
     */
    private SocialSimpleCommentAdapter adapter;

    /**
     * The {@link RecyclerView} where all the comments are listed.
     */
    private RecyclerView commentList;

    /**
     * The id of the comment currently being edited.
     */
    private String editCommentId;

    /**
     * The {@link LinearLayout} shown while inserting or editing a comment.
     */
    private LinearLayout insertLayout;
    /**
     * Passed to the adapter in onCreateView. It is then only cleared or appended to, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<SocialSimpleComment> comments;
    /**
     * offset is the 1-based position of the next comment to request and pageSize is sent with it.
     * Both start at 1 and 20 and are updated after each non-empty page.
     */
    private int offset, pageSize;
    private ImageView noResultView;
    private ImageView serverErrorView;

    private ImageView undoButton;

    private EditText commentText;

    private SmartRefreshLayout refreshLayout;

    /**
     * Clears the loaded comments, goes back to offset 1 and reloads. pageSize is only raised to 20
     * when it is lower, so a value of 41 left by earlier paging is kept. Used by pull-to-refresh.
     */
    static void resetAndReload(SocialCommentListFragment fragment) {
        fragment.comments.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.offset = 1;
        if(fragment.pageSize < 20) fragment.pageSize = 20;

        fragment.loadComments();
    }

    public SocialCommentListFragment() {
        this.comments = new ArrayList<>();
        this.offset = 1;
        this.pageSize = 20;
    }

    /**
     * The host must implement SocialCommentListener or attaching throws IllegalArgumentException.
     * Only a SocialPostInfoActivity host also gets this fragment as its post-info listener.
     */
    private void bindListener(Context context) {
        if (context instanceof SocialCommentListener) {
            listener = (SocialCommentListener) context;
            if (context instanceof SocialPostInfoActivity) {
                ((SocialPostInfoActivity) context).addSocialPostInfoActivityListener(this);
            }
        } else {
            throw new IllegalArgumentException("Activity must implement SocialCommentListener.");
        }
    }

    /**
     * Edit mode shows only the insert layout and hides the list and both images. Text is filled in
     * only when toEdit is non-empty, so an empty or null value keeps whatever is already typed.
     * The cursor goes to the end of that text and the stored id is later sent with onSendComment.
     */
    private void enterEditMode(String toEdit, String commentId) {
        insertLayout.setVisibility(View.VISIBLE);

        commentList.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        serverErrorView.setVisibility(View.GONE);
        commentText.requestFocus();
        if (toEdit != null && !toEdit.isEmpty()) {
            commentText.setText(toEdit);
            commentText.setSelection(commentText.getText().length());
        }
        editCommentId = commentId;
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is only requested when a manager is
        // available.
        if (manager != null) manager.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
        if (listener != null)
            listener.onEditModeEnabled();
    }

    public static SocialCommentListFragment newInstance(boolean openComment, String contentId) {
        SocialCommentListFragment fragment = new SocialCommentListFragment();
        Bundle args = new Bundle();

        args.putBoolean("ARG_OPEN_COMMENT", openComment);
        args.putString("ARG_CONTENT_ID", contentId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requests one page for the current offset and pageSize. Results are handled in
     * onResponseParsed, and the empty and error images only appear while nothing is loaded and
     * edit mode is off.
     */
    private void loadComments() {
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            SocialLogic socialLogic = new SocialLogic();
            String contentId = getArguments().getString("ARG_CONTENT_ID");
            socialLogic.getCommentList(AppHelpers.getUserId(), contentId, offset, pageSize, new VolleyResponseListener() {
                @Override
                public void onResponseParsed(String API, Object result) {
                    // The response can arrive after the fragment is detached; in that case the
                    // page is dropped and offset is left unchanged.
                    if (getActivity() == null)
                        return;
                    SocialCommentListResponse commentListResponse = (SocialCommentListResponse) result;
                    if (commentListResponse != null && !commentListResponse.getSocialCommentBeanList().isEmpty()) {
                        for (SocialCommentBean comment : commentListResponse.getSocialCommentBeanList()) {
                            String username = comment.getFirstName();
                            // The surname is appended after a space only when it is present. For
                            // example, first name "A" and surname "B" give "A B", while an empty
                            // surname leaves just "A".
                            if (comment.getSurname() != null && !comment.getSurname().isEmpty())
                                username = username.concat(AppHelpers.newBuilderFrom(" ")
                                        .append(comment.getSurname()).toString());
                            SocialSimpleComment newComment = new SocialSimpleComment(comment.getUserId(),
                                    comment.getCommentId(), comment.getImageLink(), username, comment.getCommentText(), comment.getCreationTimestamp());
                            comments.add(newComment);
                            noResultView.setVisibility(View.GONE);
                            // The list is not made visible while the insert layout is open, so
                            // edit mode keeps the screen to itself.
                            if (insertLayout.getVisibility() != View.VISIBLE) commentList.setVisibility(View.VISIBLE);
                            serverErrorView.setVisibility(View.GONE);
                        }
                        // The next page starts after the comments already held. After a first page
                        // of 20 items, offset becomes 21 and pageSize becomes 41.
                        offset = comments.size() + 1;
                        pageSize = offset + 20;
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page after earlier results keeps the current list. The
                        // no-result image is shown only when nothing has been loaded yet.
                        if (comments.isEmpty() && insertLayout.getVisibility() != View.VISIBLE) {
                            noResultView.setVisibility(View.VISIBLE);
                            commentList.setVisibility(View.GONE);
                            serverErrorView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onResponseSuccess(String API, String result) {
                }

                @Override
                public void onResponseError(String API, int errorCode) {
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                    // Like the offline branch, the error image replaces the screen only when there
                    // is nothing loaded to keep showing.
                    if (comments.isEmpty() && insertLayout.getVisibility() != View.VISIBLE) {
                        noResultView.setVisibility(View.GONE);
                        commentList.setVisibility(View.GONE);
                        serverErrorView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            // When offline with nothing loaded and edit mode off, the server-error image is shown.
            if (comments.isEmpty() && insertLayout.getVisibility() != View.VISIBLE) {
                noResultView.setVisibility(View.GONE);
                commentList.setVisibility(View.GONE);
                serverErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exits from the edit mode of the insert text field.
     */
    private void exitEditMode() {
        // Hides the keyboard and the insert layout, then shows the list, or the no-result image
        // when the list is empty; the server-error image is never shown here. The typed text is
        // cleared and the host is told through onUndoComment.
        if (getActivity() != null) OSUtils.hideKeyboard(getActivity());
        insertLayout.setVisibility(View.GONE);

        if (comments.isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
            serverErrorView.setVisibility(View.GONE);
        } else {
            commentList.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            serverErrorView.setVisibility(View.GONE);
        }
        commentText.setText("");
        if (listener != null)
            listener.onUndoComment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is loaded once the host activity exists.
        loadComments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindListener(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like_list, container, false);

        // Delete and edit taps from comment rows go to the host listener unchanged.
        SocialSimpleCommentAdapter.SocialSimpleCommentListener commentListener = new SocialSimpleCommentAdapter.SocialSimpleCommentListener() {
            @Override
            public void onDeleteComment(String commentId) {
                if (listener != null)
                    listener.onDeleteComment(commentId);
            }

            @Override
            public void onEditComment(String profileImage, String commentId) {
                if (listener != null)
                    listener.onEditComment(profileImage, commentId);
            }
        };
        adapter = new SocialSimpleCommentAdapter(getActivity(), view.getContext(), comments, commentListener);

        commentList = (RecyclerView) view.findViewById(R.id.list);
        commentList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        commentList.setHasFixedSize(true);
        commentList.setAdapter(adapter);

        insertLayout = (LinearLayout) view.findViewById(R.id.insert_layout);
        undoButton = (ImageView) view.findViewById(R.id.undo_comment);
        commentText = (EditText) view.findViewById(R.id.comment_text);
        undoButton.setOnClickListener(view1 -> exitEditMode());

        serverErrorView = (ImageView) view.findViewById(R.id.server_error);

        noResultView = (ImageView) view.findViewById(R.id.no_result_error);
        noResultView.setImageResource(R.drawable.esb_post_nocomment);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(view.getContext()).setShowBezierWave(false));
        // Both gestures are on: pull-to-refresh reloads from the start and load-more fetches the
        // next page.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The load-more indicator is closed after a fixed delay of 1000 ms, set before the
                // request starts, so it does not wait for the response.
                refreshLayout.finishLoadmore(1000);
                loadComments();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the list and reloads from offset 1 before the refresh indicator is closed
                // after its delay.
                resetAndReload(SocialCommentListFragment.this);
                refreshLayout.finishRefresh(1000);
            }
        });

        return view;
    }

    @Override
    public void onDeleteComment(String commentId) {
        if (listener != null)
            listener.onDeleteComment(commentId);
    }

    @Override
    public void onEnterInEditMode(String toEdit, String commentId) {
        enterEditMode(toEdit, commentId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the fragment was opened to write a comment, edit mode is entered again on every
        // resume. The id being edited is kept only if the insert layout is already open; otherwise
        // it becomes null. The empty text leaves any typed text in place.
        if (getArguments().getBoolean("ARG_OPEN_COMMENT", false)) {
            enterEditMode("", insertLayout.getVisibility() == View.VISIBLE ? editCommentId : null);
        }
    }

    @Override
    public void onSendComment() {
        // Sends the current text and editCommentId to the host.
        if (listener != null)
            listener.onSendComment(commentText.getText().toString(), editCommentId);
    }

    @Override
    public void onUpdateList() {
        // Leaving edit mode first hides the insert layout, so the reload below can show the empty
        // or error image if needed. The steps match resetAndReload.
        exitEditMode();
        comments.clear();
        adapter.notifyDataSetChanged();
        offset = 1;
        if(pageSize < 20) pageSize = 20;
        loadComments();
    }
}
