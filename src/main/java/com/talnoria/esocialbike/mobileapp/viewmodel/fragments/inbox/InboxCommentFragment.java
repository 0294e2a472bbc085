/*
 * Displays the comment thread of one inbox message or ticket and posts new comments to it. On
 * every onResume, when a user is logged in, it clears rows and fills them from one of two sources:
 * a JSON array in the "comments" argument, or an InboxLogic request answered on messageHandler.
 * Both sources end in addElementToAdapter, which turns each CommentEntity into a
 * SingleRowMessageInbox and hides the progress bar. revealCommentLayout swaps the floating button
 * for the expanding input layout. sendComment posts the typed text and appends it locally once the
 * server answers with code 0. The arguments set through newInstance must be present, since most
 * methods read them without a null check.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CommentLikeLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxCommentRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.CommentEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSON;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 GESTIONE COMMENTI IN LIVELLI (MESSAGGI INBOX) INTERNI
 */
public class InboxCommentFragment extends Fragment {
    public static final String TAG = InboxCommentFragment.class.getSimpleName();
    //FAB_STATE per determinare le azioni da compiere durante l'espansione della vista commento
    public static final int FAB_STATE_COLLAPSED = 0;
    public static final int FAB_STATE_EXPANDED = 1;
    /**
     * Static, so every instance of this fragment shares one value; revealCommentLayout sets it to
     * FAB_STATE_EXPANDED and nothing in this fragment sets it back to collapsed.
     */
    public static int FAB_CURRENT_STATE = FAB_STATE_COLLAPSED;
    /**
     * Row type values: sendComment picks COMMENT when the "isTicket" argument is true and MESSAGE
     * otherwise.
     */
    public static final String MESSAGE = "MESSAGE";	//MESSAGGI RISERVATI AL PROPRIO UTENTE
    public static final String COMMENT = "COMMENT"; //COMMENTI PUBBLICATI

    private FloatingActionButton openCommentButton;			//FAB CHE ESPANDE LA VISTA COMMENTO
    LinearLayout recyclerViewContainer;					    //LINEAR LAYOUT CHE COMPRENDE LA RECYCER VIEW COMMENTI
    EditText commentEditText; 								//CAMPO DI TESTO X INSERIRE UN COMMENTO
    private LinearLayout morphLayout;					    //LAYOUT ESPANDIBILE DEL COMMENTO
    private RecyclerView messagesRecyclerView; 				//RECYCLER VIEW COMMENTI INBOX
    private ImageView sendButton;							//PULSANTE PER INVIARE UN COMMENTO
    private ProgressBar progressBar;						//PROGRESS BAR CARICAMENTO PAGINA COMMENTI
    private InboxCommentRecyclerViewAdapter adapter;	    //ADAPTER PER RECYCLER VIEW DEI COMMENTI
    private LinearLayoutManager layoutManager;			    //RESPONSABILITA' GESTIONE PER RECYCLER VIEW

    /**
     * Replaced as a whole by messageHandler on each reply; the rows actually shown are kept in
     * rows, not here.
     */
    private List<CommentEntity> comments = new ArrayList<>(); 	    //LISTA DEI COMMENTI
    /**
     * Handed to the adapter in onCreateView; onResume clears it and addElementToAdapter appends to
     * it, followed by notifyDataSetChanged.
     */
    private List<SingleRowMessageInbox> rows = new ArrayList<>();   //LISTA DI ELEMENTI RESPONSABILI DELLA GENERAZIONE DELLA RECYCLERVIEW


    /**
     * Factory that attaches the argument bundle; the fragment later reads "code", "isTicket",
     * "gruppo", "type", "brand" and optionally "comments" from it.
     */
    public static InboxCommentFragment newInstance(Bundle args){
        InboxCommentFragment instance = new InboxCommentFragment();
        instance.setArguments(args);
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          HANDLERS
    ///////////////////////////////////////////////////////////////////////////
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Result codes from InboxLogic.getMessageTicketDetails: 0 carries the comment list in
            // obj, 2 means a server error, 3 means an empty thread; any other code is ignored and
            // leaves the progress bar showing.
            switch (msg.what) {
                case 0:
                    comments = (List<CommentEntity>) msg.obj;
                    // A null list is skipped, so the progress bar stays visible in that case.
                    if(comments != null)
                        addElementToAdapter(comments);

                    break;
                case 2:
                    // The reply can arrive after the fragment is detached, when getString has no
                    // context to read from.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Passing an empty list still runs addElementToAdapter, so the adapter
                    // refreshes and the progress bar is hidden.
                    comments = new ArrayList<CommentEntity>(); // azzera la lista dell'inbox interna
                    addElementToAdapter(comments);
                    break;
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    //                          LIFECYCLE
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_inbox_comment, container, false);
            openCommentButton = (FloatingActionButton) view.findViewById(R.id.openComment);
            commentEditText = (EditText) view.findViewById(R.id.edit_comment);
            sendButton = (ImageView) view.findViewById(R.id.send_button);
            morphLayout = (LinearLayout)view.findViewById(R.id.morph_layout_inner);
            messagesRecyclerView = (RecyclerView) view.findViewById(R.id.messages_recycler_view);
            recyclerViewContainer = (LinearLayout)view.findViewById(R.id.recycler_view_container);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            adapter = new InboxCommentRecyclerViewAdapter(getActivity(), rows);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        //Impostazione del recycler view
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Items stack from the bottom, so a short thread sits next to the input and newly appended
        // comments appear at the end nearest it.
        layoutManager.setStackFromEnd(true);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setAdapter(adapter);

        // The expand listener is attached only while the fragment has an activity.
        if(getActivity() != null)
            openCommentButton.setOnClickListener(new ExpandCommentListener(this));

        return view;
    }

    /**
     * Appends rather than replaces, so a caller that reloads must clear rows first, as onResume
     * does. Title is never set; type and brand come from the arguments, so every row of one thread
     * shares them.
     */
    public void addElementToAdapter(List<CommentEntity> addedList) {
        for (final CommentEntity commentEntity : addedList) {
            SingleRowMessageInbox singleRow = new SingleRowMessageInbox();
            singleRow.setBody(commentEntity.getBody());
            singleRow.setCreationDate(commentEntity.getData());
            singleRow.setUrl(commentEntity.getUrl());
            singleRow.setType(getArguments().getString("type")); //TIPO: COMMENT O MESSAGE
            singleRow.setBrand(getArguments().getString("brand")); //MARCA BICI
            rows.add(singleRow);
        }

        adapter.notifyDataSetChanged();
        // Hides the loading bar after any append, including an empty one.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        //per prima cosa controlla che l'utente sia loggato prima di visualizzare il tutto
        if(UserSingleton.get().getUser()!=null)
        {
            // The bar is shown while rows are being reloaded; addElementToAdapter hides it again.
            if(progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);
            // Cleared on every resume, so coming back to the fragment does not duplicate rows
            // already shown.
            rows.clear();

            // Without a preloaded "comments" JSON the thread is fetched, and the reply reaches
            // messageHandler asynchronously.
            if(getArguments().getString("comments")==null)
            {
                InboxLogic inboxLogic = new InboxLogic();
                inboxLogic.getMessageTicketDetails(AppHelpers.getUserId(),
                        getArguments().getInt("code"),							//ID MESSAGGIO
                        getArguments().getBoolean("isTicket"),					//BOOLEAN ISTICKET
                        messageHandler);
            }
            else
            {
                // Preloaded path: the JSON array becomes entities and is shown at once, with no
                // network call and no change to the comments field.
                CommentEntity[] commentJSON = JSON.deserialize(getArguments().getString("comments"), CommentEntity[].class);
                ArrayList<CommentEntity> deserializedComments = new ArrayList<>();
                for(CommentEntity entity : commentJSON){
                    deserializedComments.add(entity);
                }

                addElementToAdapter(deserializedComments);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                  INETRNAL LOGIC
    ///////////////////////////////////////////////////////////////////////////

    static void revealCommentLayout(InboxCommentFragment inboxCommentFragment)
    {
        // centro dell'animazione: angolo in alto a destra del layout
        int cx = inboxCommentFragment.morphLayout.getRight();
        int cy = inboxCommentFragment.morphLayout.getTop();

        // Radius from the centre to the farthest corner, so the circle ends up covering the whole
        // layout. Example: with left and top at 0, width 300 and height 72, cx = 300 and cy = 0,
        // so the radius is hypot(max(300, 0), max(0, 72)) = hypot(300, 72) ≈ 308.5.
        float finalRadius = (float) Math.hypot(
                Math.max(cx, inboxCommentFragment.morphLayout.getWidth() - cx),
                Math.max(cy, inboxCommentFragment.morphLayout.getHeight() - cy));

        // create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(inboxCommentFragment.morphLayout, cx, cy, 0, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        // The height is fixed to 72dp, converted to pixels through the activity, before the
        // reveal, and the width is kept; this step is skipped when the fragment is detached.
        if(inboxCommentFragment.getActivity()!=null)
            inboxCommentFragment.morphLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                        inboxCommentFragment.morphLayout.getWidth(),
                                        UserInterfaceHelper.fromDpToPx(inboxCommentFragment.getActivity(), 72))
                                        );
        // make the view visible and start the animation
        inboxCommentFragment.morphLayout.setVisibility(View.VISIBLE);

        // The button is hidden and the shared state is flagged expanded before the animation
        // starts.
        inboxCommentFragment.openCommentButton.setVisibility(View.GONE);
        FAB_CURRENT_STATE = FAB_STATE_EXPANDED;
        anim.start();

        anim.addListener(new RevealAnimatorListener(inboxCommentFragment));
    }

    public void sendComment()
    {
        // The connection is checked first, so no request is built while offline.
        if(!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())){
            // Toast di avvisto
            Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            return;
        }

        // Recupero testo dal campo del commento
        String text = commentEditText.getText().toString();

        // Only an empty string or a single space is rejected here. Longer blank text such as two
        // spaces is still posted, and the success handler then skips adding it locally because its
        // trimmed form is empty.
        if("".equalsIgnoreCase(text) || " ".equalsIgnoreCase(text) ) {
            return;
        }

        // Tickets get COMMENT and ordinary messages get MESSAGE; the same boolean is also sent as
        // isTicket.
        String messageType = (getArguments().getBoolean("isTicket")) ? COMMENT : MESSAGE;

        //////// AZIONI IN CASO DI SUCCESSO DEL SERVER ////////
        InboxLogic inboxLogic = new InboxLogic();
        // A new handler is created for each send. Only code 0 is handled, so a failed post shows
        // nothing and keeps the typed text in the field.
        Handler callbackHandler = new Handler(){
            @Override
            public void handleMessage(Message message)
            {
                super.handleMessage(message);
                switch (message.what){
                    case 0:
                        if(!text.trim().equalsIgnoreCase("")) {
                            ArrayList<CommentEntity> list = new ArrayList<CommentEntity>();
                            // The row shown locally is built from the sent text rather than from
                            // the server's reply, and the field is cleared only on success.
                            list.add(CommentLikeLogic.fromTextToComment(text));
                            addElementToAdapter(list);
                            commentEditText.setText("");
                        }
                        break;
                }
            }
        };
        //////// END ////////

        inboxLogic.postNewInboxComment(AppHelpers.getUserId(),
                getArguments().getInt("code"),							//ID MESSAGG
                DateHelper.fromDateToUnixTimestamp(new Date()), 			//TIMESTAMP
                text, 													//COMMENTO
                messageType,							//MESSAGE O COMMENT
                getArguments().getString("gruppo"),						//ID GRUPPO
                getArguments().getBoolean("isTicket"),					//ISTICKET
                callbackHandler
        );
    }

    /**
     * Row model kept in rows for the adapter. As a non-static inner class, each instance keeps a
     * reference to the fragment; nothing in this fragment sets its title.
     */
    public class SingleRowMessageInbox {
        private String title;
        private String body;
        private String creationDate;
        private String url;
        private String type;
        private String brand;

        public String getBody() {
            return body;
        }

        public String getBrand() {
            return brand;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
