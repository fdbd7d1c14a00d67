/*
 * Screen that lists name and telephone records from the tradetelinfo table and lets the user add,
 * edit, import or otherwise act on them. onCreate builds the empty scaffold; onResume adds the
 * toolbars once, redraws the header and calls refreshList, which reloads every row from the
 * database. Row taps, the add button and the menu key open item dialogs whose choices go to
 * listener classes constructed with this activity. Those listeners share state through this
 * activity's fields: records, the selected row, the current edit dialog's fields and the contact
 * import arrays.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.List;

public class TradeTelActivity extends BaseActivity implements OnClickListener, OnTouchListener {
	private TableLayout titleLayout;
	private TableLayout listLayout;
	/**
	 * titleParams is shared by both header cells; rowParams is a single instance reused by every
	 * list cell and row. The margins of both are set in onResume.
	 */
	private final TableRow.LayoutParams titleParams=new TableRow.LayoutParams(
			LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

	private final TableRow.LayoutParams rowParams=new TableRow.LayoutParams(
			LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

	/**
	 * Raw list of String[]{tradetelid, name, tel}, rebuilt by refreshList and null until the first
	 * refresh; its size drives the 10-record limit in handleMenuChoice.
	 */
	List records;
	Resources textResources;
	/**
	 * Row currently drawn with the selected background: set to the first row on each refresh and
	 * moved on each row tap.
	 */
	private TableRow selectedRow;
	/**
	 * Last tapped row; its second cell's view id is that record's tradetelid.
	 */
	public TableRow clickedRow;
	/**
	 * Edit fields of the most recent showEditDialog call; nameEdit's view id holds the record id,
	 * which is -1 for a new record.
	 */
	public EditText nameEdit;
	public EditText telEdit;
	/**
	 * Error line of that dialog, created with visibility GONE.
	 */
	public TextView errorView;
    /**
     * Parallel arrays for contact import: entry i is "name:number", and checkedItems[i] is its
     * tick state in the multi-choice dialog.
     */
    public String[] contactNames;
    public boolean[] checkedItems;
	public Handler handler = new TradeTelHandler(this);
	
	/**
	 * Clears the list table and rebuilds it from every tradetelinfo row in query order; an empty
	 * or null cursor leaves records as an empty list and draws no rows.
	 */
	final void refreshList(){
		listLayout.removeAllViews();
		
		
		DatabaseHelperUtil dbUtil=new DatabaseHelperUtil(this);
		String host=MarketConfig.serverName;
		if(MarketConfig.serverName==null){host="";}
    	String sql="select tradetelid,name,tel from tradetelinfo";
		
    	Cursor cursor=DatabaseHelperUtil.rawQuery(sql);
		// moveToNext on a fresh cursor lands on the first row, so the do-while starts from there.
		if(cursor!=null&&cursor.moveToNext()){
		records  =new ArrayList();
		do{
			// The integer id is stored as text so that all three fields fit in one String[].
			String[] row={String.valueOf(cursor.getInt(0)),cursor.getString(1),cursor.getString(2)};
			records.add(row);
		}while(cursor.moveToNext());
		}else{
			records=new ArrayList();
		}
		if(cursor!=null){cursor.close();}
		
		if(records!=null){
			int size=records.size();
			for(int i=0;i<size;i++){
				String[] obj=(String[])records.get(i);
				TableRow row=new TableRow(TradeTelActivity.this);
				row.setId(i+1);
				// The first row starts highlighted, so whenever the list is non-empty, selectedRow
				// points at a row of the current list.
				if( i==0){
					row.setBackgroundResource(MarketConfig.getResourceId(resources, "selectedbackground","drawable"));
					selectedRow=row;
				}else row.setBackgroundColor(Color.BLACK);
				TextView column1 = new TextView(TradeTelActivity.this);
				Paint paint=column1.getPaint();
				FontMetrics fm=paint.getFontMetrics();
				// Vertical padding is half the text height. Example: descent 5.2 and top -17.6
				// give ceil(22.8)=23, and shifting right once gives 11 px above and below.
				int xpadding=(int)Math.ceil(fm.descent-fm.top);
				xpadding=xpadding>>1;
				// Each column's width is the measured width of nine "T" glyphs plus 2, the same
				// formula onResume uses for the header, so the columns line up.
				int ypadding=(int)paint.measureText("TTTTTTTTT");
				column1.setText(obj[1]);
				column1.setTextColor(getResources().getColor(
						MarketConfig.getResourceId(resources, "white", "color")));
				column1.setPadding(0, xpadding, 0, xpadding);
				column1.setWidth(ypadding+2);
				row.addView(column1, rowParams);
				TextView column2 = new TextView(TradeTelActivity.this);
				column2.setText(obj[2]);
				column2.setTextColor(getResources().getColor(
						MarketConfig.getResourceId(resources, "white", "color")));
				column2.setPadding(0, xpadding, 2, xpadding);
				column2.setWidth(ypadding+2);
				// The number cell's view id is the record's tradetelid parsed back to int, so a
				// tapped row carries its database key.
				column2.setId(Integer.valueOf(obj[0]));
				row.addView(column2, rowParams);
				row.setOnClickListener(this);
				listLayout.addView(row, rowParams);
				
				
				// A 1 px gray separator follows each row, so listLayout holds two children per
				// record.
				View horizontalLine = new View(TradeTelActivity.this);
				horizontalLine.setBackgroundColor(Color.parseColor("#666666"));
				horizontalLine.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
				listLayout.addView(horizontalLine);
			}
		}
	
	}

	/**
	 * Handles the add menu: 1 imports phone contacts, 2 opens the service screen,
	 * 3 shows an empty edit dialog. At most 10 records may exist, except for choice 4.
	 */
	static void handleMenuChoice(TradeTelActivity activity, int choice){
		// Example: with 10 records, choices 1 to 3 only show the limit toast. Choice 4 passes this
		// check but reaches default, which does nothing.
		if(activity.records!=null&&activity.records.size()>=10&&choice!=4){
			Toast.makeText(activity, MarketConfig.getResourceId(activity.resources, "trade_tel_clew_info", "string"), Toast.LENGTH_LONG).show();
		}else{
			switch(choice){
			case 1:{
				// Walks every contact. For each one whose has_phone_number is above 0, it queries
				// phones by contact id and takes only the first number found.
				Cursor cursor=activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				String contacts="";
				String[] empty=new String[0];
				if(cursor.moveToFirst()){
					int idIndex=cursor.getColumnIndex("_id");
					int nameIndex=cursor.getColumnIndex("display_name");
					do{
						String contactId=cursor.getString(idIndex);
						String displayName=cursor.getString(nameIndex);
						if(cursor.getInt(cursor.getColumnIndex("has_phone_number"))>0){
							Cursor phones=activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									"contact_id = "+contactId, null, null);
							if(phones.moveToFirst()){
								String number=phones.getString(phones.getColumnIndex("data1"));
								// Each hit appends a comma-led piece. Two contacts give
								// ",A:1,B:2", which the substring(1).split below turns into
								// {"A:1","B:2"}.
								contacts=contacts+","+displayName+":"+number;
							}
							phones.close();
						}
					}while(cursor.moveToNext());
				}else{
					contacts="";
				}
				cursor.close();
				// entries are "name:number", joined with a leading comma
				activity.contactNames=!"".equals(contacts)?contacts.substring(1).split(","):empty;
				if(activity.contactNames.length>0){
					// A fresh all-false array sized to contactNames. It is stored on the activity
					// next to the names, where the two dialog listeners constructed with the
					// activity can reach it.
					activity.checkedItems=new boolean[activity.contactNames.length];
					new AlertDialog.Builder(activity)
					.setTitle(MarketConfig.getResourceId(activity.resources, "trade_tel_contact_select", "string"))
					.setMultiChoiceItems(activity.contactNames, activity.checkedItems, new ContactCheckListener(activity))
					.setPositiveButton(MarketConfig.getResourceId(activity.resources, "key_ok", "string"), new ContactImportListener(activity))
					.setNegativeButton(MarketConfig.getResourceId(activity.resources, "key_cancel", "string"), null)
					.show();
					// This break skips the toast below. The toast is reached only when there were
					// no contacts or none had a phone number.
					break;
				}
				Toast.makeText(activity, MarketConfig.getResourceId(activity.resources, "trade_tel_contact_isnull", "string"), Toast.LENGTH_LONG).show();
				break;
			}
			case 2:{
				Intent intent=new Intent(activity, ServiceActivity.class);
				intent.putExtra("isAdd", true);
				activity.startActivity(intent);
				break;
			}
			case 3:
				// An id of -1 with empty strings opens the dialog in add mode; saveRecord treats
				// -1 as an insert.
				activity.showEditDialog(-1, "", "");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a two-row name/number form with a hidden error line and save/cancel buttons, shows it
	 * and keeps it in dialog. Each call replaces nameEdit, telEdit, errorView and dialog, so only
	 * the latest dialog's fields can be reached.
	 */
	final void showEditDialog(int id,String name,String tel){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int resId=MarketConfig.getResourceId(resources, "trade_tel", "string");
		builder.setTitle(resId);
		TableLayout tableLayout = new TableLayout(this);
		// Column 1, which holds the edit boxes, stretches to fill the width the labels leave.
		tableLayout.setColumnStretchable(1, true);
		TableRow row=new TableRow(this);
		
		TextView nameTitle=new TextView(this);
		nameTitle.setTextSize(20);
		int nameIdd=MarketConfig.getResourceId(resources, "trade_tel_label", "string");
		String nameTitleStr=getResources().getString(nameIdd);
		nameTitle.setText(nameTitleStr+":");
		nameTitle.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		row.addView(nameTitle, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
		nameEdit=new EditText(this);
		// The record id is carried as nameEdit's view id; -1 marks a new record.
		nameEdit.setId(id);
		nameEdit.setText(name);
		nameEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		row.addView(nameEdit, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		tableLayout.addView(row);
	
		TableRow row2=new TableRow(this);
		TextView telTitle=new TextView(this);
		telTitle.setTextSize(20);
		int telIdd=MarketConfig.getResourceId(resources, "trade_tel_number", "string");
		String telTitleStr=getResources().getString(telIdd);
		telTitle.setText(telTitleStr+":");
		telTitle.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		row2.addView(telTitle,new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		telEdit=new EditText(this);
		// The number field uses the phone keypad input type.
		telEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		telEdit.setText(tel);
		telEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		row2.addView(telEdit, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		tableLayout.addView(row2);
		tableLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		LinearLayout linerLayout=new LinearLayout(this);
		linerLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		linerLayout.setOrientation(LinearLayout.VERTICAL);
		linerLayout.addView(tableLayout);
		
		
		errorView=new TextView(this);
		int idd=MarketConfig.getResourceId(resources, "trade_tel_clew_error", "string");
		errorView.setText(idd);
		errorView.setTextColor(Color.RED);
		errorView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		errorView.setGravity(Gravity.CENTER);
		// Starts GONE, so the error line takes no space until it is made visible.
		errorView.setVisibility(android.view.View.GONE);
		
		
		linerLayout.addView(errorView);
		LinearLayout buttonsLayout=new LinearLayout(this);
		buttonsLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		Button saveButton=new Button(this);
		// The button label follows the mode: add for -1, update for any other id.
		if(id==-1){
			saveButton.setText(MarketConfig.getResourceId(resources, "trade_tel_handle_add", "string"));
		}else{
			saveButton.setText(MarketConfig.getResourceId(resources, "trade_tel_handle_update", "string"));
		}
		saveButton.setOnClickListener(new SaveClickListener(this));
		// Weight 1 on both buttons splits the button row evenly.
		saveButton.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
		buttonsLayout.addView(saveButton);
		
		Button cancelButton=new Button(this);
		cancelButton.setText(MarketConfig.getResourceId(resources, "key_cancel", "string"));
		cancelButton.setOnClickListener(new TradeTelCancelClickListener(this));
		cancelButton.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
		buttonsLayout.addView(cancelButton);
		buttonsLayout.setGravity(Gravity.CENTER);
		linerLayout.addView(buttonsLayout);
		linerLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		builder.setView(linerLayout);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Latest dialog created by showEditDialog; null before the first call.
	 */
	public AlertDialog dialog;
	 /**
	  * Writes one record as a SQL string. recordID -1 builds an insert of name and tel; any other
	  * value updates the row whose tradetelid matches. Nothing here redraws the list.
	  */
	 public final void saveRecord(int recordID,String name,String tel){
		DatabaseHelperUtil dbUtil=new DatabaseHelperUtil(this);
		String host=MarketConfig.serverName;
		if(MarketConfig.serverName==null||"".equals(MarketConfig.serverName))host="";
		String sql=null;
		if(recordID==-1){
			sql="insert into  tradetelinfo(name,tel) values('"+escapeSql(name)+"','"+escapeSql(tel)+"');";
		}else{
			sql="update tradetelinfo set name='"+escapeSql(name)+"',tel='"+escapeSql(tel)+"' where tradetelid="+recordID;
		}
		DatabaseHelperUtil.execSql(sql);
	    
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value){
		// Example: it's becomes it''s; null is returned as null.
		return value==null?null:value.replace("'", "''");
	}
	
	@Override
	public void onClick(View v) {
		
		
	// The title_right id opens the four-item add menu handled by MenuActionListener. A list row
	// tap opens the four-item row menu handled by RowActionListener. Other views are ignored.
	if(v.getId()==MarketConfig.getResourceId(resources, "title_right", "id")){
			
			Builder itemsDialog = new AlertDialog.Builder(TradeTelActivity.this);
			itemsDialog.setTitle(MarketConfig.getResourceId(resources, "trade_tel_handle_clew", "string"))
			.setItems( new CharSequence[]{
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_guestservices", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_selectcontact", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_add", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_cancel", "string"))	
        }, new MenuActionListener(this))
			.show();
		} else if(v instanceof TableRow){
			clickedRow = (TableRow)v;
			// Moves the highlight: the previously selected row goes back to black before the
			// tapped row gets the selected drawable.
			selectedRow.setBackgroundColor(Color.BLACK);
			clickedRow.setBackgroundResource(MarketConfig.getResourceId(resources, "selectedbackground","drawable"));
			selectedRow=clickedRow;
			Builder itemsDialog = new AlertDialog.Builder(TradeTelActivity.this);
			itemsDialog.setTitle(MarketConfig.getResourceId(resources, "trade_tel_handle_clew", "string"))
			.setItems( new String[]{
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_handle_ophone", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_handle_update", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_handle_delete", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_handle_cancel", "string"))	
        }, new RowActionListener(this))
			.show();
		}
				
	
			
		}
	
	
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android only accepts window feature requests
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stored first because every getResourceId lookup below passes this field.
		resources = getResources();
		setContentView(MarketConfig.getResourceId(resources, "market_tradetel", "layout"));
		textResources=this.getResources();
		// Builds a vertical container holding a red hint text, the header table and a scroll view
		// around the list table, then appends it into tradetellinearLayout from the inflated
		// layout. Both tables start empty and are filled in onResume.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			listLayout=new TableLayout(this);
			listLayout.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			scrollView.addView(listLayout);
			LinearLayout linerLayout=new LinearLayout(this);
			linerLayout.setOrientation(LinearLayout.VERTICAL);
			linerLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			TextView clewText =new TextView(this);
			clewText.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			clewText.setText(MarketConfig.getResourceId(resources, "trade_tel_clew", "string"));
			clewText.setGravity(Gravity.CENTER);
			clewText.setTextSize(15);
			clewText.setTextColor(Color.RED);
			linerLayout.addView(clewText);
			titleLayout=new TableLayout(this);
			titleLayout.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			linerLayout.addView(titleLayout);
			linerLayout.addView(scrollView);

			LinearLayout outerLinearLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "tradetellinearLayout", "id")); 
			outerLinearLayout.addView(linerLayout);
    }
	
	 /**
     * 响应菜单按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The menu key shows the same four items as the title button but sends the choice to
    	// KeyMenuListener. The event still goes to super, so default key handling also runs.
    	if(keyCode == KeyEvent.KEYCODE_MENU){
    		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "trade_tel_handle_clew", "string"))
    		.setItems( new CharSequence[]{
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_guestservices", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_selectcontact", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_add", "string")),
					textResources.getString(MarketConfig.getResourceId(resources, "trade_tel_cancel", "string"))	
			}, new KeyMenuListener(this)).show();
    	}
		return super.onKeyDown(keyCode, event);
    }
    

    
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
		
		super.onOptionsMenuClosed(menu);

	} 
	
	@Override
	protected void onResume(){
		super.onResume();
		LinearLayout topLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "topLinearLayout", "id")); 
		// The top and bottom toolbars are added only when their containers are empty, so repeated
		// resumes don't stack duplicate bars.
		if(topLayout.getChildCount()==0){
		ToolBar toolbar = new ToolBar(this, 0, null);
		
		toolbar.setTitleResId(MarketConfig.getResourceId(resources,"trade_tel", "string"));
		toolbar.setActionResId(MarketConfig.getResourceId(resources,"trade_tel_handle_add", "string"));
		toolbar.setListener(new TopBarListener(this));
		topLayout.addView(toolbar);
		};
		LinearLayout bottomLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id")); 
		if(bottomLayout.getChildCount()==0){
		ToolBar toolbar1 = new ToolBar(this, 1, null);
		bottomLayout.addView(toolbar1);
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_choice", "string"),MarketConfig.getResourceId(resources, "menu_zixuan1", "drawable"),MarketConfig.getResourceId(resources, "menu_zixuan2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_rank", "string"),MarketConfig.getResourceId(resources, "menu_paihangbang1", "drawable"),MarketConfig.getResourceId(resources,"menu_paihangbang2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_index", "string"),MarketConfig.getResourceId(resources, "menu_zhishu1", "drawable"),MarketConfig.getResourceId(resources, "menu_zhishu2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_inquiry", "string"),MarketConfig.getResourceId(resources, "menu_geguziliao1", "drawable"),MarketConfig.getResourceId(resources, "menu_geguziliao2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_back", "string"),MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
		toolbar1.setListener(new TradeTelBottomBarListener(this));
		}
		
		// The header and list are cleared and redrawn on every resume, so the list is reloaded
		// from the database whenever the screen returns.
		listLayout.setBackgroundColor(Color.parseColor("#3c3c3c"));
		listLayout.setStretchAllColumns(true);
		listLayout.removeAllViews();
		titleLayout.setBackgroundColor(Color.parseColor("#3c3c3c"));
		titleLayout.setStretchAllColumns(true);
		titleLayout.removeAllViews();
		TableRow row=new TableRow(this);
		TextView textView =new TextView(this);
		Paint paint=textView.getPaint();
		FontMetrics fm=paint.getFontMetrics();
		int xpadding=(int)Math.ceil(fm.descent-fm.top);
		xpadding=xpadding>>1;
		int ypadding=(int)paint.measureText("TTTTTTTTT");
		// These margins are set before refreshList runs because every list cell and row reuses
		// rowParams: 1 px bottom gap for list cells and rows, and 1 px left, top and bottom for
		// header cells.
		titleParams.setMargins(1, 1, 0, 1);
		rowParams.setMargins(0, 0, 0, 1);
		int idName=MarketConfig.getResourceId(resources, "trade_tel_label", "string");
		TextView nameTextView=new TextView(this);
		nameTextView.setText(idName);
		nameTextView.setTextColor(getResources().getColor(
				MarketConfig.getResourceId(resources, "white", "color")));
		nameTextView.setPadding(0, xpadding, 0, xpadding);
		nameTextView.setWidth(ypadding+2);
		nameTextView.setBackgroundResource(MarketConfig.getResourceId(resources, "titlebackground", "drawable"));
		row.addView(nameTextView, titleParams);
		int idTel=MarketConfig.getResourceId(resources, "trade_tel_number", "string");
		TextView tellNumberTextView=new TextView(this);
		tellNumberTextView.setText(idTel);
		tellNumberTextView.setTextColor(getResources().getColor(
				MarketConfig.getResourceId(resources, "white", "color")));
		tellNumberTextView.setPadding(0, xpadding, 1, xpadding);
		tellNumberTextView.setWidth(ypadding+2);
		tellNumberTextView.setBackgroundResource(MarketConfig.getResourceId(resources,  "titlebackground", "drawable"));
		row.addView(tellNumberTextView, titleParams);
		
		titleLayout.addView(row);
		this.refreshList();
		super.setupOverlays(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
        // Shows a short toast and returns true, which consumes the touch.
        Toast toast = Toast.makeText(TradeTelActivity.this, "Touch ! ", Toast.LENGTH_SHORT);
		toast.show();
		return true;
	}

}
