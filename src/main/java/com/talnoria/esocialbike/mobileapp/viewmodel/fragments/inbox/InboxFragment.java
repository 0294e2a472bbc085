/*
 * Shows the paginated list of inbox messages and opens a message's comment screen when a row is
 * tapped. getInboxPage asks InboxLogic for page currentPage, 15 items per page. messageHandler
 * records the last page number from the reply and passes the entities to addElementsToAdapter,
 * which maps each type to an icon, a title and a click listener. Scrolling to the last row calls
 * loadNextPage, which shows the bottom progress bar, adds a 40dp margin and requests the next
 * page; the bar's visibility also serves as the in-flight guard. Pull-to-refresh and a return from
 * NewInboxCommentActivity both clear rows and restart at page 1.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.entities.InboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxCommentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.recyclerview.RecyclerViewEmptySupport;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/*
    CLASSE RESPONSABILE DELLA GESTIONE DEI MESSAGGI INBOX INTERNI
    LISTA DI MESSAGGI CON RECYCLE VIEW
 */

public class InboxFragment extends Fragment {
	public static final String TAG = InboxFragment.class.getSimpleName();
	/**
	 * Type strings are compared ignoring case in addElementsToAdapter; OTHER and the four battery
	 * types also mark a message as a ticket when it is opened.
	 */
	public static final String ADVERTISING = "ADVERTISING";		//TIPI MESSAGGI INBOX
	public static final String WARRANTY = "WARRANTY";
	public static final String OTHER = "OTHER";
	/**
	 * Request code for startActivityForResult; onActivityResult reloads the list from page 1 when
	 * this code comes back.
	 */
	public static final int FROM_INBOX_FRAGMENT = 1;
	/**
	 * Stored in place of a drawable resource id for advertising rows.
	 */
	public static final int ADVERTISING_IMAGE_ICON = -1;
	public static final String BATTERY_FAILURE = "BATTERY_FAILURE";
	public static final String POOR_BATTERY_LIFE = "POOR_BATTERY_LIFE";
	public static final String LOW_BATTERY_POWER = "LOW_BATTERY_POWER";
	public static final String HIGH_BATTERY_TEMPERATURE = "HIGH_BATTERY_TEMPERATURE";

	private ProgressBar progressBar;						// PROGRESS BAR
	private RecyclerView.OnScrollListener scrollListener;	// LAZY LOADING RECYCLEVIEW ROUTINES
	private LinearLayoutManager layoutManager; 			    // RESPONSABILITA' GESTIONE PER RECYCLER VIEW
	private InboxRecyclerViewAdapter adapter;  			    // ADAPTER PER INBOX
	/**
	 * Set from getMaxDimension of the last entity in each reply; it stays 0 until the first
	 * non-empty reply arrives.
	 */
	private int lastPage;									// MAX DIMENSION FOR LOAD MORE
	/**
	 * 1-based number of the most recently requested page.
	 */
	private int currentPage = 1;							// NUMERO DI PAGINE INBOX CARICATO
	private RecyclerViewEmptySupport inboxRecyclerView = null;  // RECYCLER VIEW DEI MESSAGGI INBOX
	private RefreshLayout  refreshLayout;
	
	//LISTA ITEM
	private ArrayList<SingleRowInbox> rows = new ArrayList<>();

	////////////////////////////////////////////////////////////////////
	//					HANDLERS
	////////////////////////////////////////////////////////////////////

	private Handler messageHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 // Codes from InboxLogic.getInboxList: 0 carries the entity list in obj, while 503 and
			 // 2 are both treated as server errors.
			 switch (msg.what) {
			 
			 case 0:
				 ArrayList<InboxEntity> list = new ArrayList<>();
				 // Every entity overwrites lastPage, so the last one's value wins; an empty page
				 // leaves it unchanged.
				 for(InboxEntity group : (List<InboxEntity>) msg.obj)
				 {
					 list.add(group);
					 lastPage = group.getMaxDimension();
				 }
			     addElementsToAdapter(list);
			     	
				 break;
			case 503:
			case 2:
				// A failed next-page request rolls currentPage back so the next scroll retries it.
				// Example: if page 3 fails, currentPage goes from 3 back to 2 and the bar hides;
				// reaching the bottom again requests page 3.
				if(currentPage != 1 && progressBar.getVisibility() == View.VISIBLE) {
					currentPage--;
					hideNextPageBar();
				}
				if(getActivity() != null)
					Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
			     break;
			 }
			 // Runs after every reply, success or error, so the pull-to-refresh spinner always
			 // stops.
			 if(refreshLayout.isRefreshing())
			 	refreshLayout.finishRefresh();
		}
	};


	////////////////////////////////////////////////////////////////////
	//					CONSTRUCTOR
	////////////////////////////////////////////////////////////////////
	public static InboxFragment newInstance(Bundle args){
		InboxFragment fragment = new InboxFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	////////////////////////////////////////////////////////////////////
	//					DEFAULT METHODS
	////////////////////////////////////////////////////////////////////
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any return carrying this request code resets the list and reloads page 1, whatever the
		// resultCode.
		switch (requestCode){
			case FROM_INBOX_FRAGMENT:
				//resetto la lista per poter ottenere i nuovi messaggi
				rows.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
				getInboxPage();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		//istanza
		View view = inflater.inflate(R.layout.fragment_inbox, container, false);
		inboxRecyclerView = (RecyclerViewEmptySupport)view.findViewById(R.id.inbox_recycler_view);
		inboxRecyclerView.setEmptyView(view.findViewById(R.id.list_empty));
		adapter = new InboxRecyclerViewAdapter(getActivity(), rows); //aggiunta con listview      	 
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
				
		//impostazione del Recycler Layout
		setupRecyclerView(inboxRecyclerView);

		//PullToRefresh
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new MaterialHeader(view.getContext()).setShowBezierWave(false));
		// The built-in load-more is off; further pages come from the scroll listener in
		// setupRecyclerView.
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setEnableHeaderTranslationContent(false);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout layout) {

				// The list is cleared only when online; offline, the current rows are kept and
				// only the spinner is stopped.
				if(ConnectionHelper.isConnected(getActivity())) {

					//resetto la lista per poter ottenere i nuovi messaggi
					rows.clear();
					adapter.notifyDataSetChanged();
					currentPage = 1;
					getInboxPage();

				} else {

					//Toast di avviso
					Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
					//ferma il refresh
					if(refreshLayout.isRefreshing())
						refreshLayout.finishRefresh();

				}
			}
		});
		
		// The first page is requested when the view is created with no rows loaded yet.
		if(rows.isEmpty())
			getInboxPage();
		
		return view;
	}
	
	public void setupRecyclerView(RecyclerView recyclerView) {
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		
		scrollListener = (new RecyclerView.OnScrollListener() {  			
  			@Override
  			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
  				
  				//LOAD NEW PAGE ON SCROLL
  				int itemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
  	            // Fires when the last row is fully visible. With no rows both sides are -1
  	            // (RecyclerView.NO_POSITION and size - 1), so the check also passes on an empty
  	            // list.
  	            if (itemPosition == rows.size() - 1) {
  	            	
  	            	// A visible bar means a page request is still pending, so it blocks duplicate
  	            	// requests while the user keeps scrolling.
  	            	if(progressBar.getVisibility() != View.VISIBLE)
  	            		loadNextPage(InboxFragment.this);
  	            }  		                  	
  			}
  		});		 
		
		//aggiunta di nuove pagine quando si scorre (lazy loading)
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setAdapter(adapter);
	}
	
	//////////////////////////////////////////////////////////////////
	//				AGGIORNAMENTO PAGINAZIONI
	/////////////////////////////////////////////////////////////////
	static void loadNextPage(InboxFragment inboxFragment) {
		// Stops once currentPage equals lastPage. Example: with lastPage 3 and currentPage 1,
		// scrolling requests page 2, then page 3, and after that nothing more.
		if(inboxFragment.currentPage != inboxFragment.lastPage) 
		{
			inboxFragment.progressBar.setVisibility(View.VISIBLE);
			
			//impostazione del margin inferiore (spazio tra progressbar)
			ViewGroup.MarginLayoutParams layoutParams = 
					(ViewGroup.MarginLayoutParams) inboxFragment.inboxRecyclerView.getLayoutParams();
            // A 40dp bottom margin leaves room for the progress bar below the list;
            // hideNextPageBar sets it back to 0.
            layoutParams.setMargins(0, 0, 0, UserInterfaceHelper.fromDpToPx(inboxFragment.getActivity(), 40));
            inboxFragment.inboxRecyclerView.setLayoutParams(layoutParams);
			
            //richiede prossima pagina
            inboxFragment.currentPage++;
            inboxFragment.getInboxPage();
		}
	}

	/** Hides the next-page bar and removes the 40dp margin that loadNextPage set for it. */
	private void hideNextPageBar() {
		progressBar.setVisibility(View.INVISIBLE);
		ViewGroup.MarginLayoutParams layoutParams =
				(ViewGroup.MarginLayoutParams) inboxRecyclerView.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		inboxRecyclerView.setLayoutParams(layoutParams);
	}
	
	//////////////////////////////////////////////////////////////////
	//				 LOGICA PER OTTENERE ITEM DA AGGIUNGERE
	/////////////////////////////////////////////////////////////////

	public void addElementsToAdapter(List<InboxEntity> addedList) {
		// An empty page adds nothing and leaves the progress bar as it is.
		if(addedList.size() > 0)
		{

			for (final InboxEntity entity : addedList) {

				// Each entity is checked for an attached activity first, because getResources
				// needs one; when detached, the method returns and the rest of the page is not
				// added.
				final SingleRowInbox singleRow = new SingleRowInbox();
				//AGGIUNTA DI ICONA E TITOLO DI CARATTERE GENERALE
				if(getActivity() == null)
					return;
				// The type picks the icon and title, compared ignoring case; an unknown type gets
				// the generic message icon with the entity's own name as its title.
				if(entity.getType().equalsIgnoreCase(OTHER))
				{
					singleRow.setImageIcon(R.drawable.esb_rep_others);
					singleRow.setTitle(getResources().getString(R.string.inbox_other_title));
				}
				else if(entity.getType().equalsIgnoreCase(BATTERY_FAILURE))
				{
					singleRow.setImageIcon(R.drawable.esb_rep_failure);
					singleRow.setTitle(getResources().getString(R.string.inbox_battery_failure_title));
				}
				else if(entity.getType().equalsIgnoreCase(POOR_BATTERY_LIFE))
				{
					singleRow.setImageIcon(R.drawable.esb_rep_poor);
					singleRow.setTitle(getResources().getString(R.string.inbox_poor_battery_life_title));
				}
				else if(entity.getType().equalsIgnoreCase(LOW_BATTERY_POWER))
				{
					singleRow.setImageIcon(R.drawable.esb_rep_low);
					singleRow.setTitle(getResources().getString(R.string.inbox_low_battery_power_title));
				}
				else if(entity.getType().equalsIgnoreCase(HIGH_BATTERY_TEMPERATURE))
				{
					singleRow.setImageIcon(R.drawable.esb_rep_high);
					singleRow.setTitle(getResources().getString(R.string.inbox_high_battery_temperature_title));
				}
				else if(entity.getType().equalsIgnoreCase(ADVERTISING))
				{
					// Only advertising rows get a brand, and they carry the -1 value instead of a
					// drawable id.
					singleRow.setImageIcon(ADVERTISING_IMAGE_ICON);
					singleRow.setBrand(entity.getBrand());
					singleRow.setTitle(getResources().getString(R.string.inbox_advertising_title));
				}
				else if(entity.getType().equalsIgnoreCase(WARRANTY))
				{
					singleRow.setImageIcon(R.drawable.esb_list_cs);
					singleRow.setTitle(getResources().getString(R.string.inbox_warranty_title));
				}
				else{
					singleRow.setImageIcon(R.drawable.esb_list_message);
					singleRow.setTitle(entity.getName());
				}
			
				singleRow.setBody(entity.getMessage());
				singleRow.setCreationDate(entity.getCreationDate());
				
				//VIEW LISTENER
				singleRow.setOnClickListener(new View.OnClickListener() {  
					@Override 
					public void onClick(View view) { 					
						// CONTROLLO CONNESSIONE
						boolean isConnected = ConnectionHelper.isConnected(getActivity());
						if (!isConnected) {
							Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
							return;
						}
						
						Intent intentComment = new Intent(getActivity(), NewInboxCommentActivity.class);

						//imposta parametri
						intentComment.putExtra("code", entity.getId()); 						//CODICE MESSAGGIO
						final int TICKET_OTHER = 0;
						final int TICKET_BATTERY_FAILURE = 1;
						final int TICKET_POOR_BATTERY_LIFE = 2;
						final int TICKET_LOW_BATTERY_POWER = 3;
						final int TICKET_HIGH_BATTERY_TEMPERATURE = 4;
						//Controlla il tipo di messaggio per determinare se sara' un ticket o meno
						int condition_ticket = -1;										//UTILIZZATO NELLO SWITCH-CASE
						// This switch matches type strings exactly, unlike the case-insensitive
						// checks above, so a type that differs only in case gets its icon but not
						// ticket status.
						switch (entity.getType()) {
							case InboxFragment.OTHER:
								condition_ticket = TICKET_OTHER;
								break;
							case InboxFragment.BATTERY_FAILURE:
								condition_ticket = TICKET_BATTERY_FAILURE;
								break;
							case InboxFragment.POOR_BATTERY_LIFE:
								condition_ticket = TICKET_POOR_BATTERY_LIFE;
								break;
							case InboxFragment.LOW_BATTERY_POWER:
								condition_ticket = TICKET_LOW_BATTERY_POWER;
								break;
							case InboxFragment.HIGH_BATTERY_TEMPERATURE:
								condition_ticket = TICKET_HIGH_BATTERY_TEMPERATURE;
							default:
								break;
						}

						// The five report types open as tickets; ADVERTISING, WARRANTY and any
						// other type open as plain messages.
						switch (condition_ticket) {
							case TICKET_OTHER:
							case TICKET_BATTERY_FAILURE:
							case TICKET_POOR_BATTERY_LIFE:
							case TICKET_LOW_BATTERY_POWER:
							case TICKET_HIGH_BATTERY_TEMPERATURE:
								intentComment.putExtra("isTicket", true); 						//GESTIONE TICKET
								break;
							default:
								intentComment.putExtra("isTicket", false); 						//GESTIONE TICKET
								break;
						}
						// These extras use the keys InboxCommentFragment reads from its arguments
						// (code, isTicket, gruppo, type, brand), plus blacklist and the row's
						// title as titleLabel.
						intentComment.putExtra("gruppo", entity.getGruppo()); 					//ID GRUPPO
						intentComment.putExtra("blacklist", entity.getBlacklist());
						intentComment.putExtra("type", entity.getType());
						intentComment.putExtra("brand", entity.getBrand());
						intentComment.putExtra("titleLabel", singleRow.getTitle());

						// Started for a result so that onActivityResult can reload the list on
						// return.
						InboxFragment.this.startActivityForResult(intentComment, FROM_INBOX_FRAGMENT);
					}  
				}); 
			
			// Rows are added and the adapter is notified one entity at a time.
			rows.add(singleRow);
			adapter.notifyDataSetChanged();
			
			// A visible bar is hidden once any page, page 1 included, adds rows.
			if(progressBar.getVisibility() == View.VISIBLE)
				hideNextPageBar();
		}	
	}
}
		
	/**
	 * Does nothing when no user is logged in; otherwise it requests currentPage with 15 items, and
	 * the reply arrives on messageHandler.
	 */
	public void getInboxPage()
	{
		//per prima cosa controlla che l'utente sia loggato prima di visualizzare il tutto
		if(UserSingleton.get().getUser()!=null)
		{
			InboxLogic inboxlogic = new InboxLogic();
			inboxlogic.getInboxList(AppHelpers.getUserId(), currentPage, 15, messageHandler);
		}
	}

	/**
	 * Row model kept in rows for InboxRecyclerViewAdapter; onClickListener holds the tap behaviour
	 * built in addElementsToAdapter.
	 */
	public class SingleRowInbox {
		private String title;
		private String body;
		/**
		 * A drawable resource id, or ADVERTISING_IMAGE_ICON for advertising rows.
		 */
		private int imageIcon;
		private View.OnClickListener onClickListener;
		private String creationDate;
		private String brand;

		//GETTER E SETTER
		public String getBody() {
			return body;
		}
	
		public String getBrand() {
			return brand;
		}
	
	
		public String getCreationDate() {
			return creationDate;
		}
	
	
		public int getImageIcon() {
			return imageIcon;
		}
	
	
		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}


		public String getTitle() {
			return title;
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
	
		public void setImageIcon(int imageIcon) {
			this.imageIcon = imageIcon;
		}
	
		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	
		public void setTitle(String title) {
			this.title = title;
		}
	}
}
